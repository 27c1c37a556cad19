/*
 * Android screen for creating an account with a username and password. On open it fills both
 * fields with random values, and the user can regenerate them, toggle password visibility, tick
 * agreement to the terms, or switch to phone sign-up, the login screen or WeChat login.
 * Registering needs agreement, passes a ten-second throttle kept in the static thisTime and
 * lastTime, validates input, shows a blocking loading view and calls WebManager.startRegister. On
 * code 1 a prompt offers a screenshot; both answers store the credentials in HySdkLocalCache,
 * record the normal login type, report SDK_REG_SUC and open HySdkAutoLoginView. A WeChat code is
 * passed to handleWXLoginSuc, which saves the WeChat session and hands the data to HYSdkManager.
 */
package com.welterex.game.sdk.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.common.LoadingLockView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;
import com.welterex.game.sdk.web.WebThreadTask;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every registered view, telling them apart by comparing ids resolved by name
 * at runtime through AppConfig.resourceId.
 */
public class HySdkNormalRegActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HySdkNormalRegActivity";
    private ImageView iv_reflash;
    /**
     * Static, so the throttle outlives this instance within the process; lastTime starts at 0, so
     * the first attempt passes the ten-second check.
     */
    public static  long thisTime = 0;
    public static  long lastTime = 0;
    private ImageView password_show;
    /**
     * Starts true, so the first tap on the eye switches to the hidden icon and the masked input
     * type.
     */
    private boolean eye_ischeck = true;
    private Button btn_regist;
    private EditText ed_username;
    private EditText ed_pwd;
    private TextView tv_user_proto;
    private ImageView chk_is_agree_proto;
    private TextView tv_privacy_proto;
    /**
     * Loaded from the cached agreement flag in init, then changed by the checkbox, by the consent
     * dialog or by the register button.
     */
    private boolean isagree = false;
    private boolean rf = true;
    private Button  btn_back;
    /**
     * Rebuilt on each register call; its listener cancels registerTask when that field is
     * non-null.
     */
    private LoadingLockView dialog;

    private  Button btn_phone_regist;
    private Button wechat_login_btn;
    private  View view ;
    private String renewuser;

    private WebThreadTask registerTask;
    /**
     * The post-registration save prompt, rebuilt for each successful response.
     */
    private HySdkCustomDialog pdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_normal_reg_activity",
                "layout"));
        // init must run first because rdUserName writes into ed_username and ed_pwd, which stay
        // null until init finds them.
        init();
        rdUserName();
    }

    private void init(){
        iv_reflash = (ImageView) findViewById(AppConfig.resourceId(this, "iv_reflash_frg", "id"));
        password_show= (ImageView) findViewById(AppConfig.resourceId(this, "password_show", "id"));
        btn_regist = (Button) findViewById(AppConfig.resourceId(this, "btn_regist", "id"));
        ed_username = (EditText) findViewById(AppConfig.resourceId(this, "edit_user", "id"));
        ed_pwd = (EditText) findViewById(AppConfig.resourceId(this, "edit_pwd", "id"));
        tv_user_proto = (TextView) findViewById(AppConfig.resourceId(this, "tv_user_proto", "id"));
        tv_privacy_proto = (TextView) findViewById(AppConfig.resourceId(this, "tv_privacy_proto", "id"));
        chk_is_agree_proto = (ImageView) findViewById(AppConfig.resourceId(this, "chk_is_agree_proto", "id"));
        btn_back = (Button) findViewById(AppConfig.resourceId(this, "btn_back", "id"));
        btn_phone_regist = (Button) findViewById(AppConfig.resourceId(this, "btn_phone_regist", "id"));
        wechat_login_btn = (Button) findViewById(AppConfig.resourceId(this, "wechat_login_btn", "id"));

        // Every listener here is this activity, so all taps end up in the onClick dispatch below.
        iv_reflash.setOnClickListener(this);// 刷新
        password_show.setOnClickListener(this);// 眼睛
        btn_regist.setOnClickListener(this);// 注册
        ed_username.setOnClickListener(this);// 用户名
        ed_pwd.setOnClickListener(this);// 密码
        tv_user_proto.setOnClickListener(this);// 用户协议
        tv_privacy_proto.setOnClickListener(this);// 隐私协议
        btn_phone_regist.setOnClickListener(this);//跳转到手机注册
        wechat_login_btn.setOnClickListener(this);//跳转到微信登录
        chk_is_agree_proto.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        // Any value above 0 counts as agreed; this screen writes 1 on agreement and 0 when the box
        // is unticked.
        int isAgree = HySdkLocalCache.getIsAgreeUserProto();
        if (isAgree > 0) {
            isagree = true;
            chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
        }
    }
    /**
     * Each branch resolves its id by name again and compares; the first match handles the tap and
     * the rest are skipped.
     */
    @Override
    public void onClick(View v) {
        //刷新用户名 密码
        if (v.getId() == AppConfig.resourceId(this, "iv_reflash_frg", "id")) {
            rdUserName();
        }
        //显示密码
        else if (v.getId() == AppConfig.resourceId(this, "password_show", "id")) {
            if (!eye_ischeck) {
                eye_ischeck = true;

                 password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_show", "drawable", getPackageName()));
                 // The visible-password variation shows the characters; the other branch masks
                 // them again.
                 ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                eye_ischeck = false;
                password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_hide", "drawable", getPackageName()));
                ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        //注册
        else if (v.getId() == AppConfig.resourceId(this, "btn_regist", "id")) {
            if (isagree) {
                // Pressing register while ticked persists agreement, since ticking the box alone
                // only sets the in-memory flag.
                HySdkLocalCache.saveIsAgreeUserProto(1);
                thisTime = Utils.getCurrentTimeSeconds();
                // Example: lastTime 1000 and thisTime 1008 give 8, which is not above 10, so the
                // attempt is refused; at 1011 the gap is 11 and register runs.
                long betweenTime = thisTime - lastTime;

                if (betweenTime > 10) {
                    register();
                } else {
                    showMsg("你的注册操作过于频繁，请稍后再试。");
                }
            } else {
                // Shows both a message and a dialog; accepting sets agreement but does not start
                // registration, so the user must press register again.
                showMsg("请认真阅读并同意青木科技条款");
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
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
        //协议
        else if (v.getId() == AppConfig.resourceId(this, "tv_user_proto", "id")) {
            HYSdkManager.showUserProtoView();
        }else if (v.getId() == AppConfig.resourceId(this, "tv_privacy_proto", "id")) {
            HYSdkManager.showPrivacyAgreementView();
        }
        else if (v.getId() == AppConfig.resourceId(this, "btn_phone_regist", "id")) {

            HYSdkManager.showPhoneLoginActivity(this);
            // Finishing here keeps the back stack from returning to this screen after phone
            // sign-up.
            finish();

        }else if (v.getId() == AppConfig.resourceId(this, "btn_back", "id")) {

            // Back opens LoginActivity explicitly with empty extras, then closes this screen.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtras(new Bundle());
            startActivity(intent);
            finish();

        }
        else if (v.getId() == AppConfig.resourceId(this, "chk_is_agree_proto", "id")) {
            // Ticking changes only the flag and icon; unticking also writes 0 to the cache at
            // once.
            if (!isagree) {
                isagree = true;
                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
            } else {
                isagree = false;
                HySdkLocalCache.saveIsAgreeUserProto(0);
                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_off", "drawable", getPackageName()));
            }
        }
        //微信登录
        else if (v.getId() == AppConfig.resourceId(this, "wechat_login_btn", "id")) {
            // Only result code 1 leads to the backend WeChat login; other codes are dropped
            // without any message.
            WechatSdkManager.wxLogin(new WechatLoginCallbackInterface(){
                @Override
                public void onWechatLoginResult(int code, String wxCode) {
                    if (code == 1) {
                        Log.e("LoginActivity", "wxCode received");
                        handleWXLoginSuc(wxCode);
                    }
                }
            });
        }
    }

    private void register() {
        // A failed check returns before the loading view is created, so nothing is left to
        // dismiss.
        if (Utils.verifyUserName(ed_username.getText().toString()) == false) {
            return;
        }

        if (Utils.verifyPsw(ed_pwd.getText().toString()) == false) {
            return;
        }

        // The loading view goes up before the request; setCancelable(false) means the back key
        // cannot close it, leaving its own listener as the only way out.
        dialog = new LoadingLockView(this,
                AppConfig.resourceId(this, "Sj_MyDialog", "style"), new LoadingLockView.DialogListener() {

            @Override
            public void onClick() {
                if (registerTask != null) {
                    registerTask.cancel(true);
                }
            }
        });
        dialog.show();
        dialog.setCancelable(false);

        // Read once and captured by the callbacks, so the credentials saved later match the ones
        // sent even if the fields change meanwhile.
        String curUserName = ed_username.getText().toString();
        String curPsw = ed_pwd.getText().toString();

        WebManager.startRegister(this,curUserName,curPsw, new WebThreadListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // Set on any response that reaches onSuccess, including a refused
                        // registration, so even a failure starts the ten-second wait; onError
                        // leaves it unchanged.
                        lastTime = Utils.getCurrentTimeSeconds();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        JSONObject obj = (JSONObject) result;
                        try {
                            // Code 1 means success, and uid comes from the nested data object; the
                            // dialog work is posted through runOnUiThread.
                            if (obj != null && obj.getInt("code") == 1) {
                                final String uid =obj.getJSONObject("data").getString("uid");
                                runOnUiThread(new Runnable() { @Override public void run() {
                                // The prompt is made non-cancelable below, so the user has to pick
                                // save or cancel to move on.
                                pdialog = new HySdkCustomDialog(HySdkNormalRegActivity.this, "是否将账号信息截图保存到系统相册");
                                pdialog.setCancelBtnTitle("取消");
                                pdialog.setCfmBtnTitle("保存");
                                pdialog.setCfmBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                                    @Override
                                    public void onClick(View v, String para, String strChannel) {
                                        //获取当前Activity的截图
                                        GlobalScreenshot globalScreenshot = new GlobalScreenshot(HySdkNormalRegActivity.this);
                                        // The decor view is captured; the first callback does
                                        // nothing, and the second performs the saving and
                                        // navigation.
                                        globalScreenshot.takeScreenshot(getWindow().getDecorView(), new Runnable() {
                                            @Override public void run() { /* Do nothing */ }
                                        }, new Runnable() {
                                            @Override public void run() {
                                                Utils.showToast("注册账号成功");
                                                String nowtime = Long.toString(System.currentTimeMillis() / 1000);
                                                // Arguments are uid, password and username plus the
                                                // time in whole seconds; for example 12345678 ms
                                                // becomes "12345".
                                                HySdkLocalCache.savePreferenceData(uid, curPsw, "", "", curUserName, "", "", nowtime, curUserName);
                                                HySdkLocalCache.saveLastLoginType(HySdkLoginType.NORMAL);
                                                HYSdkManager.sendSdkActionInfo("SDK_REG_SUC");
                                                Intent intent = new Intent(HySdkNormalRegActivity.this, HySdkAutoLoginView.class);
                                                intent.putExtras(new Bundle());
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, true, true);
                                        // The prompt closes right after the screenshot starts,
                                        // without waiting for either screenshot callback.
                                        if (pdialog != null) {
                                            pdialog.dismiss();
                                        }
                                    }
                                });
                                // The cancel path runs the same save, report and navigation steps
                                // without a screenshot, saving before it closes the prompt.
                                pdialog.setCancelBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {

                                    @Override
                                    public void onClick(View v, String para, String strChannel) {
                                        String nowtime = Long.toString(System.currentTimeMillis() / 1000);
                                        HySdkLocalCache.savePreferenceData(uid, curPsw, "", "", curUserName, "", "", nowtime, curUserName);
                                        if (pdialog != null) {
                                            pdialog.dismiss();
                                        }
                                        Utils.showToast("注册账号成功");
                                        HySdkLocalCache.saveLastLoginType(HySdkLoginType.NORMAL);
                                        HYSdkManager.sendSdkActionInfo("SDK_REG_SUC");
                                        Intent intent = new Intent(HySdkNormalRegActivity.this, HySdkAutoLoginView.class);
                                        intent.putExtras(new Bundle());
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                pdialog.setCancelable(false);
                                pdialog.show();
                                }});
                            }else{
                                // An empty message from the server is replaced by a generic retry
                                // text before the toast.
                                String msg = obj.getString("msg");
                                if (msg == null || msg.isEmpty()) {
                                    msg = "注册失败，请重试";
                                }
                                final String failMsg = msg;
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Utils.showToast(failMsg);
                                }});

                            }
                        } catch (JSONException e) {
                            // A missing key, such as data without uid, lands here: the loading
                            // view is already dismissed and the user sees no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code) {
                        // The network error code is ignored; lastTime is untouched, so the user
                        // can retry at once.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        runOnUiThread(new Runnable() { @Override public void run() {
                        Utils.showToast("网络连接失败，请检查您的网络连接");
                        }});
                    }
                });
    }
    /**
     * 随机生成用户名和密码
     */
    public String rdUserName() {
        Random random = new SecureRandom();
        String un = "";
        for (int j = 0; j < 8; j++) {
            String str = null;
            //生成大写字母前面两位
            if(j < 2){
                String pool = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

                int rad = random.nextInt(pool.length());
                // rad is in 0..25, and substring(rad, rad + 1) takes exactly one letter from the
                // pool.
                str = pool.substring(rad, rad + 1);
            }else{
				//生成数字
                String pool1 = "0123456789";
                int rad1 = random.nextInt(pool1.length());
                str = pool1.substring(rad1, rad1 + 1);
            }

            un = un + str;
        }
        // renewuser keeps the last generated username, which is also written into the field.
        this.renewuser = un;
        ed_username.setText(renewuser);
        String renewpsw = "";
        for (int j = 0; j < 6; j++) {
			//生成数字
            int rad = random.nextInt(10);
            renewpsw = renewpsw + rad;
        }
        ed_pwd.setText(renewpsw);
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }



    /**
     * 处理微信登录成功,调用SDK后台服务进行微信登录流程
     *
     * @param wxCode 微信登录认证code
     */


    public void handleWXLoginSuc(String wxCode){
        // The wxCode goes to WebManager.startWechatLogin; success saves the session and closes
        // this screen, failure shows the server message.
        WebManager.startWechatLogin(wxCode,
                new WebThreadListener() {
                    @Override
                    public  void onSuccess(Object result) {
                        Log.d(TAG,TAG + "-login-onSuccess");
                        JSONObject obj = (JSONObject) result;
                        try {
                            // code and msg are read before the success test, so a response without
                            // msg throws JSONException and shows nothing.
                            int code = obj.getInt("code");
                            String msg = obj.getString("msg");
                            if (obj != null && code == 1) {
                                JSONObject data = obj.getJSONObject("data");
                                //把登录用户信息保持在SharePreference
                                HySdkLocalCache.saveLastLoginType(HySdkLoginType.WECHAT);
                                String uid = data.getString("uid");
                                String token = data.getString("token");
                                String uname = data.getString("user_name");
                                long timeStamp = System.currentTimeMillis();//获取当前时间戳
                                String nowtime = Long.toString(timeStamp/1000);
                                // Unused slots are passed as empty strings, and the time is in
                                // seconds, as in the registration path.
                                HySdkLocalCache.saveWechatLoginInfo(uid,"", token,uname,"",
                                        "", nowtime);
                                // HYSdkManager receives the raw data object and the message, then
                                // finish closes the registration screen.
                                HYSdkManager.handleLoginSuccess(data,msg);
                                finish();
                            } else {
                                // On failure, AppConfig.userAge is reset to 1 and isCertified to 0
                                // before the server message is shown.
                                AppConfig.userAge=1;
                                AppConfig.isCertified=0;
                                Log.d(TAG,"登录出错了");
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Log.d(TAG,"FLAG_FAIL");
                                showMsg(msg);
                                }});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(int code) {
                        runOnUiThread(new Runnable() { @Override public void run() {
                        // The text comes from the string resource through HYSdkLangs, unlike the
                        // literal Chinese texts used elsewhere on this screen.
                        showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
                        }});
                    }
                });
    }
}
