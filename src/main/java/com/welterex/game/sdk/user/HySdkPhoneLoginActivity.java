/*
 * Runs the SMS-code phone login screen. onCreate reads an optional phoneNum extra, and init binds
 * the views, prefills the phone field from the phone account cache and restores the agreement
 * checkbox. onClick picks its action from the view id. A code request starts a 60-second countdown
 * on the code button and calls the server. Login needs a non-empty code, a valid mobile number and
 * agreement. Other views open the agreement pages, switch to another login screen or start WeChat
 * login. Server replies arrive in WebThreadListener callbacks, which post UI work with
 * runOnUiThread.
 */
package com.welterex.game.sdk.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkLangs;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;
import com.welterex.game.sdk.web.WebThreadTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own OnClickListener, so one onClick serves every bound view and tells them
 * apart by comparing the view id with ids that AppConfig.resourceId returns for a name.
 */
public class HySdkPhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HySdkPhoneLoginActivity";

    private View view;

    private boolean flag = false;

    /**
     * Agreement state: read from the cache in init, toggled by the checkbox or set by the dialog,
     * and checked before any login request is sent.
     */
    private boolean isagree = false;
    private EditText edit_ph;
    private EditText edit_captcha_code;
    private ImageView chk_is_agree_proto;
    private ImageView act_last_login_tips_img;
    private TextView tv_user_proto;
    private TextView tv_privacy_proto;
    private Button btn_phone_login;
    private Button btn_req_captcha_code;
    /**
     * Countdown shown on the code button; created in init, started on each valid code request, and
     * reset with onFinish followed by cancel on request error and in onStop.
     */
    private CountDownTimer cdTimer;

    private String authcode = "";

    private String userName ="";
    private String password ="";
    private int j = 0;
    private String type = "0";
    /**
     * Phone number from the starting Intent; it may be null, and when it is non-empty it wins over
     * the cached number in init.
     */
    private String extraPhoneNum = "";

    private Button btn_show_last_phone_login_view;
    private Button btn_show_normal_login_view;
    private Button wechat_login_btn;

    private boolean sendSmsSuccess = false;

    private WebThreadTask phTask;
    private WebThreadTask codeTask;

    private TextView tv_show_last_phone_login_view;
    private TextView tv_show_normal_login_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_phone_login", "layout"));
        Intent intent = getIntent();
        extraPhoneNum = intent.getStringExtra("phoneNum");
        // init must run after setContentView, since it finds views in that layout, and after
        // extraPhoneNum is set, since it reads that field.
        init();
    }

    private void init() {
        chk_is_agree_proto = (ImageView) findViewById(AppConfig.resourceId(this, "chk_is_agree_proto", "id"));
    	act_last_login_tips_img = (ImageView) findViewById(AppConfig.resourceId(this, "act_last_login_tips_img", "id"));
    	tv_user_proto = (TextView) findViewById(AppConfig.resourceId(this, "tv_user_proto", "id"));
    	tv_privacy_proto = (TextView) findViewById(AppConfig.resourceId(this, "tv_privacy_proto", "id"));
    	btn_phone_login = (Button) findViewById(AppConfig.resourceId(this, "btn_phone_login", "id"));
    	edit_captcha_code = (EditText) findViewById(AppConfig.resourceId(this, "edit_captcha_code", "id"));
    	edit_ph = (EditText) findViewById(AppConfig.resourceId(this, "edit_phone_num", "id"));
    	btn_req_captcha_code = (Button) findViewById(AppConfig.resourceId(this, "btn_req_captcha_code", "id"));
    	btn_show_last_phone_login_view = (Button) findViewById(AppConfig.resourceId(this, "btn_show_last_phone_login_view", "id"));
    	btn_show_normal_login_view = (Button) findViewById(AppConfig.resourceId(this, "btn_show_normal_login_view", "id"));
    	wechat_login_btn = (Button) findViewById(AppConfig.resourceId(this, "wechat_login_btn", "id"));

        chk_is_agree_proto.setOnClickListener(this);
        tv_user_proto.setOnClickListener(this);
        tv_privacy_proto.setOnClickListener(this);
        btn_phone_login.setOnClickListener(this);
        edit_captcha_code.setOnClickListener(this);
        edit_ph.setOnClickListener(this);
        btn_req_captcha_code.setOnClickListener(this);
        btn_show_last_phone_login_view.setOnClickListener(this);
        btn_show_normal_login_view.setOnClickListener(this);
        wechat_login_btn.setOnClickListener(this);

        // 60 second cooldown before another captcha can be requested
        cdTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The button stays unclickable while ticking and shows whole seconds left by
                // integer division, e.g. 45300 ms shows 45.
                btn_req_captcha_code.setClickable(false);
                btn_req_captcha_code.setText(String.format("%d 秒", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Restores the button; other code also calls it directly so the button resets at
                // once, with cancel then stopping further ticks.
                btn_req_captcha_code.setClickable(true);
                btn_req_captcha_code.setText("获取验证码");
            }
        };

        // The call with false serves only as a presence check. When a list exists, its first entry
        // is the key for getPhoneUserInfo, and that record's phoneNum fills the field unless the
        // Intent supplied a number.
        if(HySdkLocalCache.getPhoneAccountList(false) != null) {
            List<Object> objectList = HySdkLocalCache.getPhoneAccountList(true);
            HashMap hashMap = HySdkLocalCache.getPhoneUserInfo(objectList.get(0).toString());
            String phoneNum = hashMap.get("phoneNum").toString();
            if(extraPhoneNum != null && !extraPhoneNum.equals("")) {
                edit_ph.setText(extraPhoneNum);
            }else {
                edit_ph.setText(phoneNum);
            }


        }else {
            // With no cached phone account, the button leading to the last-phone-login screen is
            // hidden.
            btn_show_last_phone_login_view.setVisibility(View.GONE);
        }

        // A cached value above zero means the agreement was accepted before, so the box starts
        // checked; zero or below leaves isagree false.
        if(HySdkLocalCache.getIsAgreeUserProto() > 0) {
            isagree = true;
            chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppConfig.resourceId(this, "btn_req_captcha_code", "id")) {
            String phoneNum = edit_ph.getText().toString();
            // The number must pass Utils.isMobile before anything else. The button is made
            // unclickable and the countdown started before the request is sent, so taps during the
            // countdown send nothing.
            if(Utils.isMobile(phoneNum)) {
                flag = true;
                btn_req_captcha_code.setClickable(false);
                cdTimer.start();
                WebManager.reqPhoneLoginVerifyCodeSms(this, phoneNum, new WebThreadListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        JSONObject mJsonob = (JSONObject)obj;
                        try {
                            // Code 1 and every other code both just toast the server's msg, and
                            // the countdown keeps running either way; a reply lacking code or msg
                            // lands in the JSONException branch with no toast.
                            int code = mJsonob.getInt("code");
                            String msg = mJsonob.getString("msg");
                            if(code == 1) {
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Utils.showToast(msg);
                                }});
                            }else {
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Utils.showToast(msg);
                                }});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(int errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_req_captcha_code.setClickable(true);
                                cdTimer.onFinish();
                                cdTimer.cancel();
                            }
                        });
                    }
                });

            }else {
                Utils.showToast("请输入正确的手机号码");
            }
        }else if (v.getId() == AppConfig.resourceId(this, "btn_phone_login", "id")) {
        	// Checks run in this order: empty code, then phone format, then agreement; only the
        	// first failing one is reported.
        	String phoneNum = edit_ph.getText().toString();
        	String captchaCode = edit_captcha_code.getText().toString();
        	if(!captchaCode.equals("")) {
        		if(Utils.isMobile(phoneNum)) {

                    if(isagree) {
                        // Acceptance is written to the cache before the request, so init starts
                        // with the box checked next time even if this login fails.
                        HySdkLocalCache.saveIsAgreeUserProto(1);
                        WebManager.startLogon("", "", "", "", edit_ph.getText().toString(), edit_captcha_code.getText().toString(), 2, new WebThreadListener() {

                            @Override
                            public void onSuccess(Object obj) {
                                Log.d(TAG, "login-onSuccess");
                                JSONObject mJson = (JSONObject)obj;
                                try {
                                    // Success needs a non-null reply with code 1 whose data holds
                                    // uid, mobile, user_name and token; if any key is missing, the
                                    // JSONException skips all caching and the screen stays open.
                                    if(mJson != null && mJson.getInt("code") == 1) {
                                        String msg = mJson.getString("msg");
                                        final JSONObject data = mJson.getJSONObject("data");
                                        String uid = data.getString("uid");
                                        String mobile = data.getString("mobile");
                                        String mUserName = data.getString("user_name");
                                        String token = data.getString("token");
                                        // The login time is cached as whole Unix seconds, e.g.
                                        // 1700000000123 ms becomes the string 1700000000.
                                        long timestamp = System.currentTimeMillis() / 1000;
                                        String timeStampStr = Long.toString(timestamp);
                                        // Recording PHONE as the last login type lets
                                        // HySdkResetPswActivity take its account from the phone
                                        // cache.
                                        HySdkLocalCache.saveLastLoginType(HySdkLoginType.PHONE);
                                        HySdkLocalCache.savePhoneLoginPreferenceData(mobile, uid, "", token, mUserName, "", "", timeStampStr);
                                        HYSdkManager.handleLoginSuccess(data, msg);
                                        HYSdkManager.sendSdkActionInfo("SDK_REG_SUC");
                                        finish();
                                    }else {
                                        String msg = mJson.getString("msg");
                                        // A refused login sets the shared AppConfig age and
                                        // certification values to 1 and 0 before the server's msg
                                        // is shown.
                                        AppConfig.userAge = 1;
                                        AppConfig.isCertified = 0;
                                        Log.d(TAG, "错误了错误了错误了");
                                        runOnUiThread(new Runnable() { @Override public void run() {
                                        Utils.showToast(msg);
                                        }});
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(int code) {
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Utils.showToast("网络连接失败，请检查您的网络连接");
                                }});

                            }
                        });
                    }else {
                        Utils.showToast("请认真阅读并同意青松科技条款");


                        // Without agreement, a toast and then a dialog appear. Accepting in the
                        // dialog only saves the choice and checks the box, so the user has to tap
                        // login again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("温馨提示");
                        builder.setMessage("请认真阅读并同意用户协议");


                        builder.setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HySdkLocalCache.saveIsAgreeUserProto(1);
                                isagree = true;
                                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    }
	        	}else {
	        		Utils.showToast("请输入正确的手机号码");
	        	}
        	}else {
        		Utils.showToast("验证码不能为空");
        	}
        }else if (v.getId() == AppConfig.resourceId(this, "tv_user_proto", "id")) {
            HYSdkManager.showUserProtoView();
        }else if (v.getId() == AppConfig.resourceId(this, "tv_privacy_proto", "id")) {
            HYSdkManager.showPrivacyAgreementView();
        }else if (v.getId() == AppConfig.resourceId(this, "chk_is_agree_proto", "id")) {
            // Checking sets only the in-memory flag and the icon; only unchecking writes 0 to the
            // cache here, while acceptance is persisted on login or through the dialog.
            if(!isagree) {
                isagree = true;
                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
            }else {
                isagree = false;
                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_off", "drawable", getPackageName()));
                HySdkLocalCache.saveIsAgreeUserProto(0);
            }
        }else if (v.getId() == AppConfig.resourceId(this, "tv_show_normal_login_view", "id")) {
            // Each switch to another screen also calls finish, so Back does not return to this
            // login screen.
            Intent intent = new Intent(HySdkPhoneLoginActivity.this, LoginActivity.class);
            Bundle data_send = new Bundle();
            intent.putExtras(data_send);
            startActivity(intent);
            finish();
        }else if (v.getId() == AppConfig.resourceId(this, "tv_show_last_phone_login_view", "id")) {
            Intent intent = new Intent(HySdkPhoneLoginActivity.this, HySdkLastPhoneLoginActivity.class);
            Bundle data_send = new Bundle();
            intent.putExtras(data_send);
            startActivity(intent);
            finish();
        }else if (v.getId() == AppConfig.resourceId(this, "btn_show_normal_login_view", "id")) {
            Intent intent = new Intent(HySdkPhoneLoginActivity.this, LoginActivity.class);
            Bundle data_send = new Bundle();
            intent.putExtras(data_send);
            startActivity(intent);
            finish();
        }else if (v.getId() == AppConfig.resourceId(this, "btn_show_last_phone_login_view", "id")) {
            Intent intent = new Intent(HySdkPhoneLoginActivity.this, HySdkLastPhoneLoginActivity.class);
            Bundle data_send = new Bundle();
            intent.putExtras(data_send);
            startActivity(intent);
            finish();
        }else if (v.getId() == AppConfig.resourceId(this, "wechat_login_btn", "id")) {
            // WeChat login goes on only when the callback flag is 1; info is then passed on as the
            // code, and other flags are dropped here.
            WechatSdkManager.wxLogin(new WechatLoginCallbackInterface() {
                @Override
                public void onWechatLoginResult(int flag, String info) {
                    if(flag == 1) {
                        Log.e("LoginActivity", "wxCode received");
                        handleWXLoginSuc(info);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer does not update the button after the activity is
        // destroyed.
        cdTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen resets the code button and stops the countdown, so a new code can be
        // requested as soon as the user returns.
        cdTimer.onFinish();
        cdTimer.cancel();
    }

    /**
     * Sends a WeChat code to the server. On code 1 it records WECHAT as the last login type,
     * caches uid, user_name and token with an empty head image and the time in seconds, passes
     * data to HYSdkManager and closes the screen. Any other code shows the server's msg through
     * showMsg on the UI thread.
     */
    public void handleWXLoginSuc(String code) {
        WebManager.startWechatLogin(code, new WebThreadListener() {

            @Override
            public void onSuccess(Object obj) {
                Log.d("HySdkNormalRegActivity", "HySdkPhoneLoginActivity-login-onSuccess");
                JSONObject mJson = (JSONObject) obj;
                try {
                    int code = mJson.getInt("code");
                    String msg = mJson.getString("msg");
                    if (mJson != null && code == 1) {
                        final JSONObject data = mJson.getJSONObject("data");
                        int lastLoginType = HySdkLoginType.WECHAT;
                        HySdkLocalCache.saveLastLoginType(lastLoginType);
                        String uid = data.getString("uid");
                        String nickName = data.getString("user_name");
                        String headimg = "";
                        String token = data.getString("token");
                        long timestamp = System.currentTimeMillis() / 1000;
                        String timeStampStr = Long.toString(timestamp);

                        HySdkLocalCache.saveWechatLoginInfo(uid, headimg, token, nickName, "", "", timeStampStr);
                        HYSdkManager.handleLoginSuccess(data, msg);
                        finish();
                    } else {
                        AppConfig.userAge = 1;
                        AppConfig.isCertified = 0;
                        Log.d(TAG, "登录出错了");
                        runOnUiThread(new Runnable() { @Override public void run() {
                        Log.d(TAG, "FLAG_FAIL");
                        showMsg(msg);
                        }});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int errorCode) {
                runOnUiThread(new Runnable() { @Override public void run() {
                // A transport failure shows the network error text taken from the string
                // resources.
                showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
                }});

            }
        });
    }
}
