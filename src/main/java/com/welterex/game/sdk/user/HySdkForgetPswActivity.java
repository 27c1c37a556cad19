/*
 * Password-reset screen where the user enters a phone number, requests an SMS code, and submits
 * that code with a new password. The captcha button validates the number, disables itself and
 * starts a 60-second CountDownTimer before asking WebManager to send the SMS. A failed send, or
 * onStop, resets the button by calling the timer's onFinish and then cancel. The confirm button
 * checks the phone, the code and the password in that order before submitting. On a response with
 * code 1, it stores the phone and new password as a NORMAL login record in HySdkLocalCache and
 * returns to LoginActivity; cancel returns there without saving anything.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HySdkForgetPswActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "HySdkForgetPswActivity";

    private Button btn_req_captcha_code;
    private Button cfm_btn,cancel_btn;
    private ImageView password_show;
    private EditText edit_captcha_code, edit_phone_num,edit_pwd;

    /**
     * Flipped on each eye-icon click, and the branch depends on the value before the click: false
     * switches the field to visible text and the show icon, true switches it to masked text and
     * the hide icon.
     */
    private boolean eye_ischeck = true;
    /**
     * Created once in init and shared by the captcha click handler, its failure callbacks, onStop
     * and onDestroy, so init must run before any of them.
     */
    private CountDownTimer cdTimer;

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime through AppConfig.resourceId, so
        // the resource names here must exist in the host package.
        setContentView(AppConfig.resourceId(this,"hysdk_forget_psw_activity","layout"));
        init();
    }
    private void init(){
        Log.d(TAG, "init()");
        btn_req_captcha_code= (Button) findViewById(AppConfig.resourceId(this,"btn_req_captcha_code","id"));
        cfm_btn = (Button) findViewById(AppConfig.resourceId(this,"cfm_btn","id"));
        cancel_btn = (Button) findViewById(AppConfig.resourceId(this,"cancel_btn","id"));
        password_show = (ImageView) findViewById(AppConfig.resourceId(this,"password_show","id"));
        edit_captcha_code = (EditText) findViewById(AppConfig.resourceId(this,"edit_captcha_code","id"));
        edit_phone_num = (EditText) findViewById(AppConfig.resourceId(this,"edit_phone_num","id"));
        edit_pwd = (EditText) findViewById(AppConfig.resourceId(this,"edit_pwd","id"));

        btn_req_captcha_code.setOnClickListener(this);
        cfm_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        password_show.setOnClickListener(this);

        /* 验证码按钮倒计时 */
        cdTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_req_captcha_code.setClickable(false);
                btn_req_captcha_code.setText(String.format("%d 秒", millisUntilFinished / 1000));
            }
            @Override
            public void onFinish() {
                btn_req_captcha_code.setClickable(true);
                btn_req_captcha_code.setText("获取验证码");
            }
        };

        // The field starts masked, whatever eye_ischeck holds.
        edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime instead of compile-time constants, so the branches
        // are an if/else chain rather than a switch.
        if (v.getId() == AppConfig.resourceId(this, "cancel_btn", "id")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        } else
        if(v.getId() == AppConfig.resourceId(this,"password_show","id")){
            if (!eye_ischeck) {
                eye_ischeck = true;
                edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_show", "drawable", this.getPackageName()));
            } else {
                eye_ischeck = false;
                edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_hide", "drawable", this.getPackageName()));
            }
        } else if(v.getId() == AppConfig.resourceId(this, "cfm_btn", "id")){
            // Each check toasts and returns on failure, so no request is sent until the phone, the
            // numeric code and the password all pass.
            final String curPhoneStr = edit_phone_num.getText().toString();
            if(!Utils.isMobile(curPhoneStr)){
                Utils.showToast("请填写正确的手机号码");
                return;
            }
            String captchaCode = edit_captcha_code.getText().toString();
            if(!Utils.isNumeric(captchaCode)){
                Utils.showToast("请填写正确的验证码");
                return;
            }
            final String newPswStr = edit_pwd.getText().toString();
            // No toast here; any message for a rejected password has to come from Utils.verifyPsw
            // itself.
            if(!Utils.verifyPsw(newPswStr))
                return;

            WebManager.onReqFindPsw(this,curPhoneStr, captchaCode, newPswStr, new WebThreadListener() {
                @Override
                public void onSuccess(Object obj) {
                    JSONObject temp = (JSONObject) obj;
                    try{
                        final int code = temp.getInt("code");
                        final String resultMsg = temp.getString("msg");
                        if (code == 1) {
                            // The data parsing runs inside the UI runnable, after the outer try
                            // has already returned, so it needs its own JSONException catch.
                            runOnUiThread(new Runnable() { @Override public void run() { try {
                            JSONObject data = temp.getJSONObject("data");
                            final String uid = data.getString("uid");

                            Utils.showToast(resultMsg);

                            // Epoch seconds as a string, e.g. 1,234,567,890,123 ms becomes
                            // "1234567890".
                            String register_time = Long.toString(System.currentTimeMillis() / 1000);
                            HySdkLocalCache.saveLastLoginType(HySdkLoginType.NORMAL);
                            // Stores the uid, the new password and the phone number; the phone
                            // number is passed twice, and the four fields in between are empty.
                            HySdkLocalCache.savePreferenceData(uid+"",newPswStr,curPhoneStr,"","","","",register_time,curPhoneStr);

                            Intent intent = new Intent(HySdkForgetPswActivity.this,LoginActivity.class);
                            Bundle bundle = new Bundle();
                            // The bundle is empty, so LoginActivity receives no extras from this
                            // screen.
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            } catch (JSONException e) { e.printStackTrace(); } }});
                        }else {
                            runOnUiThread(new Runnable() { @Override public void run() {
                            Utils.showToast(resultMsg);
                            }});
                        }
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(int statusCode) {
                    runOnUiThread(new Runnable() { @Override public void run() {
                    Utils.showToast("网络连接失败，请检查您的网络连接");
                    }});
                }
            });
        }else if(v.getId() == AppConfig.resourceId(this, "btn_req_captcha_code", "id")) {
            String phoneNum = edit_phone_num.getText().toString();
            if(!Utils.isMobile(phoneNum)){
                Utils.showToast("请填写正确的手机号码");
                return;
            }
            // The button is disabled before the first tick arrives, so a quick second tap cannot
            // send a second SMS request.
            btn_req_captcha_code.setClickable(false);
            // The countdown starts before any reply, so it runs while the request is still
            // pending.
            cdTimer.start();
            WebManager.onReqSrv2SendForgetPswSms(this, phoneNum, new WebThreadListener() {
                @Override
                public void onSuccess(Object obj) {
                    JSONObject temp = (JSONObject) obj;
                    try {
                        int code = temp.getInt("code");
                        String resultMsg = temp.getString("msg");
                        if (code == 1) {
                            runOnUiThread(new Runnable() { @Override public void run() {
                            Utils.showToast("服务器正在向您的手机发送验证码，请稍后");
                            }});
                        } else {
                            runOnUiThread(new Runnable() { @Override public void run() {
                            Utils.showToast(resultMsg);
                            HySdkForgetPswActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    btn_req_captcha_code.setClickable(true);
                                    // Calling onFinish directly restores the label and
                                    // clickability at once, and cancel then stops the pending
                                    // ticks so they cannot overwrite the label again.
                                    cdTimer.onFinish();
                                    cdTimer.cancel();
                                }
                            });
                            }});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int statusCode) {
                    // A network failure resets the button in the same way, so the user can request
                    // a code again immediately.
                    HySdkForgetPswActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            btn_req_captcha_code.setClickable(true);
                            cdTimer.onFinish();
                            cdTimer.cancel();
                        }
                    });
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks so they do not update views of a destroyed activity.
        cdTimer.cancel();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen resets the button, so on return the user can request a new code
        // without waiting out the countdown.
        cdTimer.onFinish();
        cdTimer.cancel();
    }
}
