/*
 * Wraps the WeChat open SDK for authorization login. regToWx creates the API with wxAppId and
 * registers it, so it must run before wxLogin. wxLogin sends an auth request and keeps a single
 * pending callback, which the success handler delivers and the fail handler drops.
 */
package com.welterex.game.sdk.user;

import com.welterex.game.sdk.common.HYSdkManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatSdkManager {
    public static String wxAppId;

    private static IWXAPI wxApi;

    private static WechatLoginCallbackInterface _wechatLoginCallback;

    /**
     * A new call replaces any callback still pending from an earlier request.
     */
    public static void wxLogin(WechatLoginCallbackInterface wechatLoginCallback){

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);

        _wechatLoginCallback=wechatLoginCallback;
    }

    public static void handleWXLoginSuccess(String code){
        if(_wechatLoginCallback!=null){
            _wechatLoginCallback.onWechatLoginResult(1,code);
        }
        // Cleared after one delivery, so each request yields at most one result.
        _wechatLoginCallback=null;
    }

    public static void handleWXLoginFail(){
        _wechatLoginCallback=null;
    }

    //注册微信appId 和相关api 。
    public static void regToWx(){
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(HYSdkManager.getIniContext(), wxAppId, true);
        //将应用的appid注册到微信
        wxApi.registerApp(wxAppId);
    }

    public static IWXAPI getWxApi(){
        return wxApi;
    }


}
