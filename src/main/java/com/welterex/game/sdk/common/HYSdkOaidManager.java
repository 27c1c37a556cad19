/*
 * Holds one lazily created instance whose listener copies each OAID reported by MdidSdkHelper into
 * a static string, normalizing null to "". getOaidStr returns that string and, while it is empty,
 * initializes the library again with this object as listener. The library answers through
 * OnSupport, which passes supplier.getOAID() to the listener, so an early call can return "" and a
 * later one the real value.
 */
package com.welterex.game.sdk.common;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 火羽SDK oaid Manager 单例
 * 用于管理oaid 信息,调用初始化oaid
 */
public class HYSdkOaidManager implements IIdentifierListener {
    private static HYSdkOaidManager _instance;
    private static String _oaidStr = "";
    private HYSdkOaidManager.AppIdsUpdater _listener;
    public static HYSdkOaidManager getInstance(){
        if(_instance == null){
            _instance = new HYSdkOaidManager(new HYSdkOaidManager.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    Log.d("hy-sdk=当前oaid= ", "" + ids);
                    _oaidStr = ids;
                    if(_oaidStr == null) { _oaidStr=""; }
                }
            });
        }
        return _instance;
    }
    public String getOaidStr(Context context){
        if(context==null){ return ""; }
        // Every call made while the value is empty starts another initialization, including after
        // the library has reported an empty OAID.
        if(_oaidStr == "" || _oaidStr == null){
            HYSdkOaidManager.getInstance().getDeviceIds(context);
        }
        return _oaidStr;
    }
    /**
     * 回调接口，用于返回获取到的oaid 信息字符串。
     * */
    public  interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
    /**
     * 构造函数，构建OaidManager对象
     * */
    public HYSdkOaidManager(HYSdkOaidManager.AppIdsUpdater callback) {
        _listener = callback;
    }
    /**
     * 准备上下文数据和注册识别监听器
     * */
    public void getDeviceIds(Context cxt) {
        int nres = initMdidSdk(cxt);
        Log.d("getOaid nres=", String.valueOf(nres));
    }
    /**
     * 初始化MdidSdk，oaid 通过OnSupport 回调返回
     * @return 初始化结果码
     */
    private int initMdidSdk(Context cxt) {
      // The returned code is only logged by getDeviceIds; the OAID arrives through OnSupport.
      return MdidSdkHelper.InitSdk(cxt, true, this);
    }
    /**
     * miitmdid  的回调函数、用于返回oaid
     * */
    @Override
    public void OnSupport(boolean b, IdSupplier supplier) {
        // A null supplier leaves the stored value empty, so the next getOaidStr call retries.
        if (supplier == null) {
            return;
        }
        //OAID
        String oaid = supplier.getOAID();
        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }
}
