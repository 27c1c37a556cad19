/*
 * Static entry point through which a game configures the SDK, starts it, logs in, pays, exits and
 * logs out. All state lives in static fields here and in AppConfig. setInfo should run first: it
 * stores the activity that later screens, dialogs and UI-thread posts are launched from, and it
 * picks the server configuration. initInterface then reads device identifiers and sends the init
 * request, and login routes to a registration, auto-login, phone or account screen.
 * handleLoginSuccess turns a login response into AppConfig state, the "login" callback, the
 * floating button and either a real-name screen or the heartbeat. payment runs a real-name check
 * and an anti-addiction request before realPayment fetches pay settings and opens the pay
 * activity.
 */
package com.welterex.game.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.floatingview.FloatingMagnetView;
import com.welterex.game.sdk.floatingview.FloatingView;
import com.welterex.game.sdk.floatingview.MagnetViewListener;
import com.welterex.game.sdk.pay.HYSdkPayActivity;
import com.welterex.game.sdk.pay.HYSdkPayInfo;
import com.welterex.game.sdk.user.HySdkAutoLoginView;
import com.welterex.game.sdk.user.HySdkLastPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.user.HySdkPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkRealNameActivity;
import com.welterex.game.sdk.user.HyUserCenterActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.user.WechatSdkManager;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.InitData;
import com.welterex.game.sdk.web.WebCfg;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import java.net.URLDecoder;
import java.security.Security;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 火羽SDK管理入口类
 * 包括：初始化、登陆、支付、退出
 * 回调信息：登陆、登出、退出
 */

public class HYSdkManager {

    private static final String TAG = "HYSdkManager";
    /**
     * Callbacks keyed by the strings this class looks up ("login", "logout", "exit"). Both the
     * setter and the getter create the map lazily, so a lookup before any registration returns
     * null instead of failing.
     */
    private static HashMap<String, HyGameSdkCallback> _sdkCallbackMap;
    //初始化入口activity
    private static Activity initcontext;
    //需要使用登陆功能的activity
	public static Activity logincontext;
    //退出使用
    private static HySdkCustomDialog exitdialog;
	//登陆时需要回调
	public static final int LOGIN_RESULT_CODE = 100;
	//支付时需要回调
	public static final int PAY_RESULT_CODE = 101;
	//实名制界面回调码
	public static final int REALNAME_RESULT_CODE = 103;
    /**
     * 是否隐藏 火羽SDK 悬浮按钮
     * */
    public static boolean isHideFloatingBall = false;
    /**
     * 初始化所需入口contex
     * */
	public static void initInterface(Activity context){

        if(AppConfig.isTest){ Log.d("hy-sdk=","cp开始调用initInterface接口"); }

        // The IMEI read, the init request and the WechatSdkManager registration run only while
        // AppConfig.isInitSuccess is false. The sendSdkActionInfo call at the end runs on every
        // call, so calling again reports SDK_INIT again.
        if(!AppConfig.isInitSuccess){
            try{
                // The context is stored before the risky device read, so it is set even when that
                // read throws.
                initcontext = context;
                // TelephonyManager.getDeviceId throws a SecurityException when the phone-state
                // permission is missing. The catch leaves AppConfig.imei unchanged in that case.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                AppConfig.imei = tm.getDeviceId();
            }catch(Exception ea){
                ea.printStackTrace();
            }
            // Covers both a null device ID and the exception path, so AppConfig.imei ends up
            // non-null either way.
            if(AppConfig.imei == null){ AppConfig.imei=""; }
            AppConfig.model = Build.MODEL;
            /**
             *   初始化请求数据
             */
            InitData.sendInitReq();
            //初始化微信信息
            WechatSdkManager.regToWx();
        }
        // On Android 10 and later this can be deferred by 500 ms while the OAID is still
        // unavailable (see sendSdkActionInfo).
        sendSdkActionInfo("SDK_INIT");
	}
    /**
     * 设置微信appId
     * @param   wechatAppId 微信appId。
     * */
    public static void setWechatInfo(String wechatAppId){
        WechatSdkManager.wxAppId = wechatAppId;
    }
    /**
     * 在项目的onCreate方法中 设置游戏信息
     * @param   gameId 游戏id。
     * @param   orientation 应用方向。（1=竖屏，其他=横屏）
     * @param	   isTest 是否是测试模式。
     * */
	public static void setInfo(Activity context,int gameId,int orientation,boolean isTest){
        // Setting the init context here gives getIniContext a value even before initInterface
        // runs.
        initcontext = context;
		// Uses the parameter because AppConfig.isTest is not assigned until further down.
		if(isTest){ Log.d("hy-sdk=","setInfo 完毕");}
		// JVM-wide InetAddress cache settings: successful DNS lookups are kept for 600 seconds (10
		// * 60), failed ones for 10 seconds.
		Security.setProperty("networkaddress.cache.ttl" , Integer.toString(10 * 60) );
		Security.setProperty("networkaddress.cache.negative.ttl" , "10");
		AppConfig.gameId = gameId;
        AppConfig.orientation = orientation;
        // Joins brand, model and OS release with "$_$". For example, brand "brandA", model "X1"
        // and release "12" give "brandA$_$X1$_$12".
        String brand = Build.BRAND + "$_$";
        brand += Build.MODEL + "$_$";
        brand += Build.VERSION.RELEASE;
        AppConfig.deviceInfo = brand;
        // Only orientation 1 counts as portrait; every other value is landscape. AutoSize gets the
        // same magnitude with the sign flipped for landscape.
        if(AppConfig.orientation == 1){
            AppConfig.ISPORTRAIT = true;
            AppConfig.AUTOSIZE = new AutoSize(455.0f,true);
        }else {
            AppConfig.ISPORTRAIT = false;
            AppConfig.AUTOSIZE = new AutoSize(-455.0f,true);
        }
		// Stored before the branch below, so the host choice follows the isTest argument.
		AppConfig.isTest = isTest;
		/**
		 * 初始化网络环境
		 * */
        if(AppConfig.isTest){
            WebCfg.initWebConfiguration(WebCfg.HOST_TEST,WebCfg.WEB_PAY_TEST);
        }else {
            WebCfg.initWebConfiguration(WebCfg.HOST_FORMAL,WebCfg.WEB_PAY_FORMAL);
        }
	}
	/**
     * 调用登陆方法（无需传参）
     * 登陆成功、失败需要回调
     * @param   context 调用login函数所在的activity。
     */
	public static void login(Activity context){

        // A finishing activity is ignored before it can overwrite logincontext.
        if(context.isFinishing()){ return; }

        // Stored even when the request below is only deferred.
        logincontext = context;
        /**
         * 初始化未完成时，记录登录请求后返回
         * */
        if(!AppConfig.initResult && !AppConfig.needLogin){
            // The first call made before init has a result only records needLogin and returns;
            // nothing in this method replays it. A second call while init is still pending skips
            // this block and, because initResult is still false, resends the init request at the
            // bottom.
            AppConfig.needLogin = true;
            return;
        }
        // Rejects a repeat login within 5000 ms of the lastLoginTime set in handleLoginSuccess.
        // For example, a login at T followed by a call at T+3000 shows the toast, while a call at
        // T+6000 goes on to the login screens.
        if(AppConfig.isLogin && System.currentTimeMillis()-AppConfig.lastLoginTime < 5 *1000){
            Utils.showToast("当前已登录，如需登录其他账号，请先执行登出操作");
            return;
        }
        //遇到强制更新，提示用户升级
        if(AppConfig.isForceUpdate){
            Utils.showToast("您的应用版本过低，请升级");
            return;
        }
        /**
         * 初始化完成后，按上次登录方式展示登录界面；否则重新请求初始化
         * */
        if(AppConfig.initResult){
            try{
                // Screen choice, in order: a last login type below 1 opens registration; otherwise
                // an auto-login flag above 0 opens the auto-login view; otherwise PHONE opens the
                // last-phone screen; any other type opens the account LoginActivity. Because
                // registration is checked first, type 0 with auto-login 1 still opens
                // registration.
                int lastLoginTypeFlag = HySdkLocalCache.getLastLoginType();
                //注册界面
                if(lastLoginTypeFlag < 1){
                    Intent intent = new Intent(context, HySdkNormalRegActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }//自动登录
                else if( HySdkLocalCache.getIsAutoLogin()>0 ){
                    Intent intent = new Intent(context, HySdkAutoLoginView.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }//手机号登录
                else if(lastLoginTypeFlag == HySdkLoginType.PHONE){
                    Intent intent = new Intent(context, HySdkLastPhoneLoginActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }//账号登录
                else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }catch(Exception err){ err.printStackTrace(); }
        }else{
            // Reached when init has no result and needLogin was already set, so the init request
            // is sent again.
            InitData.sendInitReq();
        }
	}
    /**
     * 支付方法
     * @param   activity 上下文
     * @param   payInfo 支付实体对象
     * */
    public static void realPayment(final Activity activity,final HYSdkPayInfo payInfo){

        // The server is asked for pay settings using the role level and platform id. Only code 1
        // with iap_ver above 1 opens HYSdkPayActivity, and WebCfg.ACTION_PAY is set before that
        // activity starts. Every other response shows a toast. Network errors do nothing.
        WebManager.sendPaySettingReq(
                        activity,
                        payInfo.getRoleLev(),
                        payInfo.getCpPlatformId(),
                        new WebThreadListener() {
                            @Override
                            public void onSuccess(Object dataObj) {
                                // The listener treats the result as a JSONObject.
                                JSONObject obj = (JSONObject)dataObj;
                                try {
                                    // msg is read first because the failure branch toasts it.
                                    String msg = obj.getString("msg");
                                    if(obj!=null && obj.getInt("code") == 1){
                                        JSONObject data = obj.getJSONObject("data");
                                        /**
                                         * iap_ver >1 表示支付配置可用
                                         * */
                                        int iap_ver = data.getInt("iap_ver");
                                        // The name is URL-decoded as UTF-8, so "a%2Bb" becomes
                                        // "a+b".
                                        String iap_name = URLDecoder.decode(data.getString("iap_name"), "utf-8");
                                        if(iap_ver > 1){
                                            WebCfg.ACTION_PAY = iap_name;
                                            try{
                                                Intent intent = new Intent(activity, HYSdkPayActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("sj_pay_info",payInfo);
                                                intent.putExtras(bundle);
                                                // PAY_RESULT_CODE (101) is the request code, so the
                                                // result comes back to the passed activity's
                                                // onActivityResult.
                                                activity.startActivityForResult(intent,PAY_RESULT_CODE);
                                            }catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }   //支付配置错误
                                        else{
                                            // Toasts are posted to the main looper because this
                                            // listener is not assumed to run on the UI thread.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
                                            Utils.showToast("安卓支付配置错误，请联系客服");
                                            }});
                                        }

                                    }else {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
                                        Utils.showToast(msg);
                                        }});
                                    }
                                }catch (Exception e){

                                }
                            }
                            // Errors give no toast and no callback, so the game receives nothing
                            // on failure.
                            @Override
                            public void onError(int errorCode) {

                            }
                        }
         );
    }
    /**
     * 退出游戏调用
     * 退出成功、失败（取消）需要回调
     * */
    public static void exit(Activity context){
        if(context.isFinishing()){ return; }
        // exit does nothing until setInfo or initInterface has stored the init context, because
        // the dialog is built on that context.
        if(getIniContext()==null){ return; }
        context.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("退出游戏：", "记录数据中...");
                // The dialog is created once and reused. Both listeners are set again on every
                // call, replacing the earlier ones.
                if(exitdialog == null){
                    exitdialog = new HySdkCustomDialog(getIniContext(),"真的要退出游戏吗？");
                }
                //设置开发者确认按钮监听
                exitdialog.setCfmBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                    @Override
                    public void onClick(View view, String msg, String tag) {
                        // Confirm reports onSuccess to the "exit" callback and leaves the dialog
                        // open. Cancel reports onFail and dismisses it.
                        HyGameSdkCallback hyGameSdkCallback = HYSdkManager.getGameSdkCallback("exit");
                        if(hyGameSdkCallback != null){
                            hyGameSdkCallback.onSuccess("success");
                        }
                    }
                });

                exitdialog.setCancelBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                    @Override
                    public void onClick(View view, String msg, String tag) {
                        HyGameSdkCallback hyGameSdkCallback = HYSdkManager.getGameSdkCallback("exit");
                        if(hyGameSdkCallback != null){
                            hyGameSdkCallback.onFail("fail");
                        }
                        exitdialog.dismiss();
                    }
                });
                // Dismissing before showing redisplays the cached dialog whether or not it was
                // still open from an earlier call.
                exitdialog.dismiss();
                exitdialog.show();
            }
        });
    }
    /**
     * 登出接口调用
     * */
    public static void logout(){
        // Clearing the login flag and the auto-login cache means the next login() cannot pick the
        // auto-login view, and the 5-second repeat guard no longer applies.
        AppConfig.isLogin = false;
        HySdkLocalCache.setIsAutoLogin(0);
        HyGameSdkCallback logoutCallback = getGameSdkCallback("logout");
        if(logoutCallback != null){
            // The logout callback receives an empty string.
            logoutCallback.onSuccess("");
        }
        // This is called directly on the caller's thread, unlike hideFloatingView, which posts to
        // the UI thread.
        FloatingView.get().remove();

        // Logging out also stores 0 for the user-agreement flag.
        HySdkLocalCache.saveIsAgreeUserProto(0);
    }
    /**
     * 数据统计
     * */
    public static void logAction(Activity activity, String actionType, JSONObject obj){
        // Passes the action type and JSON payload on to WebManager.logAction.
        WebManager.logAction(actionType,obj);
    }
    //获取火羽SDK内初始化上下文
    public static Activity getIniContext(){
        // Returns null until setInfo or initInterface has run. The show* methods and the UI posts
        // below call methods on this result directly.
        return initcontext;
    }
    /**
     * 支付方法
     * 先进行实名与防沉迷检测，通过后发起支付
     * */
    public static void payment(final Activity activity,final String payOrderId,final String payAmount,final String payItemId,
                        final String payItemName,final String roleLev,final String sign,final String notifyUrl,final String extraInfo,final String platformId){

        //开启实名检测后才检测实名权限
        if(AppConfig.auth_win_open >0){
            //未实名返回
            if(AppConfig.isCertified < 1){
                // When the real-name switch is on (auth_win_open > 0) and the user is not
                // certified (isCertified < 1), the non-forced real-name screen opens. No request
                // is sent and no callback fires.
                Log.e("实名影响=","未实名，无法充值");
                showRealName(false,"");
                return;
            }
        }

        // The anti-addiction request carries role level, amount and uid. Only code 1 with
        // can_recharge equal to 1 goes on to realPayment. Any other response toasts the server
        // message, and errors are silent.
        WebManager.sendIapAntiAddictionReq(
                    activity,
                    roleLev,
                    payAmount,
                    AppConfig.uid,
                    new WebThreadListener() {
                        @Override
                        public void onSuccess(Object dataObj) {
                            JSONObject obj = (JSONObject)dataObj;
                            try {
                                String msg = obj.getString("msg");
                                if(obj!=null && obj.getInt("code") == 1){
                                    JSONObject data = obj.getJSONObject("data");
                                    //防沉迷检测通过才能充值
                                    if( data.getInt("can_recharge") == 1){
                                        // The caller's order id and platform id map to CpOrderId
                                        // and CpPlatformId. realPayment sends the role level and
                                        // platform id from this object.
                                        HYSdkPayInfo payInfo = new HYSdkPayInfo();
                                        payInfo.setAmount(payAmount);
                                        payInfo.setProductId(payItemId);
                                        payInfo.setProductName(payItemName);
                                        payInfo.setSign(sign);
                                        payInfo.setNotifyUrl(notifyUrl);
                                        payInfo.setExtraInfo(extraInfo);
                                        payInfo.setRoleLev(roleLev);
                                        payInfo.setCpOrderId(payOrderId);
                                        payInfo.setCpPlatformId(platformId);
                                        //调用 realPayment 接口
                                        HYSdkManager.realPayment(activity,payInfo);
                                        // The return skips the refusal toast below.
                                        return;
                                    }


                                    // Code 1 with can_recharge other than 1 means the server
                                    // refused the charge; its message is shown.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
                                    Utils.showToast(msg);
                                    }});
                                }else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
                                    Utils.showToast(msg);
                                    }});
                                }
                            }catch (Exception e){

                            }
                        }
                        @Override
                        public void onError(int errorCode) {

                        }
                    }
         );
    }
    /**
     * 实名认证弹窗
     * */
    public static void showRealName(boolean isForce,String msg){
        // Requires a logged-in user. The screen is started from the init context, and isForce is
        // true on the login path where is_customer_out is set and on a heartbeat's demand.
        if(!AppConfig.isLogin){
            Log.d("HYSdkManager","当前未登录，请先登录");return;
        }
        Intent intent = new Intent();
        intent.setClass(getIniContext(),HySdkRealNameActivity.class);
        intent.putExtra("isForce",isForce);
        intent.putExtra("msg",msg);
        getIniContext().startActivity(intent);
    }
    /**
     * 设置回调函数
     * */
    public static void setGameSdkCallback(String type,HyGameSdkCallback callback){
        // put replaces any callback already stored for the same type. A null callback behaves the
        // same as an unregistered one on lookup.
        if(_sdkCallbackMap==null){ _sdkCallbackMap=new HashMap<>(); }
        _sdkCallbackMap.put(type,callback);
    }
    /**
     * 获取回调函数
     * */
    public static HyGameSdkCallback getGameSdkCallback(String type){
        // Creating the map here too keeps a lookup before any registration from failing; unknown
        // types return null.
        if(_sdkCallbackMap==null){ _sdkCallbackMap=new HashMap<>(); }
        return _sdkCallbackMap.get(type);
    }
    //心跳调用
    public static Timer heartbeatTimer = null;
    /**
     * The flag is set on every call, but only one Timer is ever created, and only when
     * heartIntervals is above 0. The first tick comes after 5000 ms, then one every heartIntervals
     * seconds; for example, 60 gives 60000 ms. The tick runs on the Timer's background thread.
     */
    public static void startHeartbeat(){
        AppConfig.isStartHeartbeat = true;
        if(heartbeatTimer==null && AppConfig.heartIntervals > 0){
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SdkHeartbetaData.sendHeartbeatCheckRes();
                }
            }, 5000, AppConfig.heartIntervals*1000);
        }
    }
    public static void stopHeartbeat(){
        // Only the flag is cleared; the Timer keeps its schedule. A later startHeartbeat does not
        // create another Timer because heartbeatTimer is already non-null.
        AppConfig.isStartHeartbeat = false;
    }
    //展示用户协议
    public static void showUserProtoView(){
        // A 6-character random rd_num gives each opening a different query string, so a cached
        // page is not reused.
        String url = "https://cdn.sdk-vendor.example/games/common/agreement/hy_user_proto.html?rd_num="+Utils.getRandomString(6);
        // The page opens in SdkCommlWebView from the init context, with the URL and title passed
        // as extras.
        Intent intent = new Intent(getIniContext(),SdkCommlWebView.class);
        intent.putExtra("webUrl",url);
        intent.putExtra("titleStr","用户协议");
        getIniContext().startActivity(intent);
    }
    //展示隐私协议
    public static void showPrivacyAgreementView(){
        // Same as showUserProtoView, with the privacy page and its title.
        String url = "https://cdn.sdk-vendor.example/games/common/agreement/hy_privacy_agreement.html?rd_num="+Utils.getRandomString(6);
        Intent intent = new Intent(getIniContext(),SdkCommlWebView.class);
        intent.putExtra("webUrl",url);
        intent.putExtra("titleStr","隐私保密协议");
        getIniContext().startActivity(intent);
    }
    //展示注册界面
    public static void showRegView(){
        Intent intent = new Intent(getIniContext(),HySdkNormalRegActivity.class);
        getIniContext().startActivity(intent);
    }
    /**
     * 弹出未成年提醒
     * */
    public static void showUnderAgeTipsView(String content){
        // Each call builds a new confirm-only dialog on the init context.
        HySdkCustomDialog dialog = new HySdkCustomDialog(getIniContext(),content);
        dialog.hideCancelBtn();
        dialog.show();
    }
    /**
     * 获取oaid
     * */
    public static String getOaid(){
        // Always empty on API 28 and below. On newer versions HYSdkOaidManager may still be
        // fetching the OAID, so early calls can return "".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return "";
        }
        if(getIniContext() != null){
            return HYSdkOaidManager.getInstance().getOaidStr(getIniContext());
        }
        return "";
    }
    /**
     * 获取Android Id
     * */
    public static String getAndroidId(){
        // The result is cached in AppConfig. A failure, including a null init context, stores "",
        // so the read is retried on the next call.
        if( AppConfig.androidId == "" || AppConfig.androidId == null ){
            try{
                AppConfig.androidId = Settings.Secure.getString(getIniContext().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }catch(Exception e){
                AppConfig.androidId = "";
            }
        }
        return AppConfig.androidId;
    }
    /**
     * 发送客户端激活信息
     * oaid 尚未取得时延迟500毫秒发送
     * */
    public static void sendSdkActionInfo(final String dataType){
        if(AppConfig.isTest){ Log.d("hy-sdk=","sendSdkActivateInfo ready"); }
        // && binds tighter than ||: the action is sent at once on API 28 and below, or when an
        // OAID is already available. Otherwise it goes through a one-shot timer.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || HYSdkManager.getOaid() !="" && HYSdkManager.getOaid() != null){
            WebManager.sendSdkActionInfo(getIniContext(),dataType);
        } else {
            // A new Timer is created for each deferred send. It fires once after 500 ms and sends
            // whether or not the OAID has arrived by then.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    WebManager.sendSdkActionInfo(getIniContext(),dataType);
                }
            }, 500);
        }
    }
    /**
     * 将悬浮按钮挂载到activity
     * */
    public static void onStart(Activity activity){
        // Pairs with onStop: the floating button is attached to each activity passed here and
        // detached from it there.
        FloatingView.get().attach(activity);
    }
    /**
     * 将悬浮按钮从activity移除
     * */
    public static void onStop(Activity activity){
        FloatingView.get().detach(activity);
    }
    /**
     * 展示悬浮按钮
     * */
    public static void showFloatingView(){

        // Hidden by setIsHideFloatingBall or by this class's public isHideFloatingBall field.
        if(AppConfig.isHideFloatingBall || isHideFloatingBall){
            return;
        }

        // Both the add and the click listener run on the init context's UI thread. The listener is
        // set again on each call, and a click opens the user center from the init context.
        HYSdkManager.getIniContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingView.get().add();
                FloatingView.get().listener(new MagnetViewListener(){
                    @Override
                    public void onRemove(FloatingMagnetView magnetView) {
                    }
                    @Override
                    public void onClick(FloatingMagnetView magnetView) {
                        Intent intent = new Intent(getIniContext(), HyUserCenterActivity.class);
                        getIniContext().startActivity(intent);
                    }
                });
            }
        });
    }
    /**
     * 隐藏悬浮按钮
     * */
    public static void hideFloatingView(){
        HYSdkManager.getIniContext().runOnUiThread(new Runnable() {
            @Override
            public void run() { FloatingView.get().remove(); }
        });
    }
    /**
     * 登录成功的后续处理
     * */
    public static void handleLoginSuccess(JSONObject data,String msg){
        // All required keys are read in order, so a missing key or wrong type throws partway
        // through. The catch then leaves AppConfig partly updated; for example, a missing "mobile"
        // leaves age and uid set but token unset and isLogin false.
        try{
            final String newToken = data.getString("token");
            final String uid = data.getString("uid");
            final String username = data.getString("user_name");

            AppConfig.userAge = data.getInt("age");
            AppConfig.isCertified = data.getInt("is_certified");
            AppConfig.heartIntervals =  data.getInt("heart_intervals");

            AppConfig.uid = uid;
            // Values from a previously logged-in account are reset to "" rather than carried over.
            AppConfig.LoginType = "";
            AppConfig.nickName = "";
            AppConfig.userName = username;

            AppConfig.isBindPhone = data.getBoolean("is_bind_mobile");
            AppConfig.bindPhoneNum = data.getString("mobile");

            AppConfig.token = newToken;
            AppConfig.EXTRA_INFO = "";
            AppConfig.card_id = "";
            AppConfig.card_name = "";
            AppConfig.isLogin = true;
            // Read by login()'s 5-second repeat guard.
            AppConfig.lastLoginTime = System.currentTimeMillis();

            // With a last login type of 1 or more, the next login() will choose the auto-login
            // view.
            HySdkLocalCache.setIsAutoLogin(1);
            final HyGameSdkCallback callbackFunc = getGameSdkCallback("login");
            if(callbackFunc != null) {
                // The game's login callback runs on the UI thread and receives a JSON object with
                // uid, userName and token.
                getIniContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject requestData = new JSONObject();
                            requestData.put("uid",uid);
                            requestData.put("userName",username);
                            requestData.put("token",newToken);
                            callbackFunc.onSuccess(requestData);
                        }catch(JSONException e){
                        }
                    }
                });
            }

            // The tips dialog needs tips_win_open to be present and above 0; "tips" is then
            // required.
            if(data.has("tips_win_open")){
                if(data.getInt("tips_win_open") > 0){
                    final String tips_str = data.getString("tips");
                    //展示弹窗
                    getIniContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUnderAgeTipsView(tips_str);
                        }
                    });
                }
            }
            //展示悬浮按钮
            showFloatingView();

            // When is_customer_out > 0 the heartbeat is never started here. If the real-name
            // switch is on and the user is uncertified, the heartbeat is stopped and the forced
            // real-name screen opens with msg. Otherwise the non-forced screen may open and the
            // heartbeat starts. For example, is_customer_out 1 with is_certified 1 shows no screen
            // and starts no heartbeat.
            int is_customerOut = data.getInt("is_customer_out");
            if(is_customerOut > 0){
                //开启实名且未实名时，停止心跳并强制实名
                if(AppConfig.auth_win_open > 0) {
                    if (AppConfig.isCertified < 1) {
                        stopHeartbeat();
                        showRealName(true, msg);
                    }
                }
            }
            else{

                if(AppConfig.auth_win_open > 0) {
                    if (AppConfig.isCertified < 1) {
                        showRealName(false,"");
                    }
                }
                //开启心跳
                startHeartbeat();
            }

        }catch(JSONException e){

        }
    }
    //跳转展示个人中心 基础
    public static void showUserCenter(){
        // The user center requires a logged-in user; otherwise only a toast appears.
        if(!AppConfig.isLogin){
            Utils.showToast("请登录账号");
            return;
        }
        getIniContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getIniContext(), HyUserCenterActivity.class);
                getIniContext().startActivity(intent);
            }
        });
    }
    //程序被摧毁
    public static void applicationDestroy(Context context){
    }
    //设置是否隐藏 火羽SDK悬浮球
    public static void setIsHideFloatingBall(boolean isHideFloatingBall){
        // This only affects later showFloatingView calls; a button already on screen stays.
        AppConfig.isHideFloatingBall = isHideFloatingBall;
    }
    /**
     * 设置SDK整体ui 类型
     * */
    public static void setSdkThemeType(String type){ AppConfig.hysdk_theme_type = type; }

    /**
     * 展示上一次的登录方式
     * */
    public static void showLastLoginActivity(final Activity activity){

        // Only NORMAL opens the account LoginActivity. Any other value, including no saved type,
        // opens phone login. This differs from login(), which sends non-phone types to account
        // login.
        if( HySdkLocalCache.getLastLoginType() == HySdkLoginType.NORMAL ){
            Intent intent = new Intent(activity, LoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }else {
            Intent intent = new Intent(activity, HySdkPhoneLoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
    /**
     * 展示手机登录界面
     * @param activity
     * */
    public static void showPhoneLoginActivity(Activity activity){
        Intent intent = new Intent(activity, HySdkPhoneLoginActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    /**
     * 获取火羽sdk 自定义 设备id
     * 由设备信息各字段长度拼接而成
     * */
    public static String getHyDeviceId(){
        // Builds "35" followed by 13 digits, each one a Build field's length mod 10, joined by
        // string concatenation; for example, BRAND "brandA" (length 6) adds "6" and a 12-character
        // field adds "2". The result is cached. An exception stores "", so the ID is rebuilt on
        // the next call.
        if( AppConfig.hyDeviceId == null || AppConfig.hyDeviceId == "" ){
            try{
                AppConfig.hyDeviceId = "35"
                        +Build.BOARD.length()%10
                        +Build.BRAND.length()%10
                        +Build.CPU_ABI.length()%10
                        +Build.DEVICE.length()%10
                        +Build.DISPLAY.length()%10
                        +Build.HOST.length()%10
                        +Build.ID.length()%10
                        +Build.MANUFACTURER.length()%10
                        +Build.MODEL.length()%10
                        +Build.PRODUCT.length()%10
                        +Build.TAGS.length()%10
                        +Build.TYPE.length()%10
                        +Build.USER.length()%10;
            }catch(Exception e){
                AppConfig.hyDeviceId = "";
            }
        }
        return AppConfig.hyDeviceId;
    }

}
