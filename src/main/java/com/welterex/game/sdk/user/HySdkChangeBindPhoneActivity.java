/*
 * Replaces the bound phone with a new one. The user proves ownership of the current number and the
 * new number with one SMS code each, and a single request submits all four values. Two separate
 * 60-second timers lock the two code-request buttons; both buttons call onReqSrv2SendUnbindSms,
 * told apart by the argument 1 or 2. On success the callback updates AppConfig (bound flag, number
 * and token) and rewrites the cached login record that matches the last login type. Later logins
 * then use the new number and token. Replies carry code and msg, with code 1 meaning success.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HySdkChangeBindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HySdkChangeBindPhoneActivity";

    private TextView activity_title, phone_desc, verify_code_desc;
    private Button btn_req_captcha_code, btn_req_new_captcha_code, cfm_btn, cancel_btn;
    private EditText edit_captcha_code, edit_phone_num, edit_new_phone, edit_new_captcha_code;

    /**
     * cdTimer locks the current number's request button and newCdTimer locks the new number's, so
     * each can count down while the other is idle.
     */
    private CountDownTimer cdTimer, newCdTimer;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_change_bind_phone_activity", "layout"));
        init();
    }

    private void init() {
        activity_title = (TextView) findViewById(AppConfig.resourceId(this, "activity_title", "id"));
        phone_desc = (TextView) findViewById(AppConfig.resourceId(this, "phone_desc", "id"));
        verify_code_desc = (TextView) findViewById(AppConfig.resourceId(this, "verify_code_desc", "id"));
        btn_req_new_captcha_code = (Button) findViewById(AppConfig.resourceId(this, "btn_req_new_captcha_code", "id"));
        btn_req_captcha_code = (Button) findViewById(AppConfig.resourceId(this, "btn_req_captcha_code", "id"));
        cfm_btn = (Button) findViewById(AppConfig.resourceId(this, "cfm_btn", "id"));
        cancel_btn = (Button) findViewById(AppConfig.resourceId(this, "cancel_btn", "id"));

        edit_new_captcha_code = (EditText) findViewById(AppConfig.resourceId(this, "edit_new_captcha_code", "id"));
        edit_new_phone = (EditText) findViewById(AppConfig.resourceId(this, "edit_new_phone", "id"));

        edit_captcha_code = (EditText) findViewById(AppConfig.resourceId(this, "edit_captcha_code", "id"));
        edit_phone_num = (EditText) findViewById(AppConfig.resourceId(this, "edit_phone_num", "id"));

        btn_req_new_captcha_code.setOnClickListener(this);
        btn_req_captcha_code.setOnClickListener(this);
        cfm_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        // Runs 60000 ms with a tick each second; 42300 ms left displays as "42 秒" because the
        // division drops the fraction.
        cdTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                btn_req_captcha_code.setClickable(false);
                btn_req_captcha_code.setText(String.format("%d 秒", millisUntilFinished / 1000));
            }

            public void onFinish() {
                btn_req_captcha_code.setClickable(true);
                btn_req_captcha_code.setText("获取验证码");
            }

        };

        // Same countdown as above, but it drives only btn_req_new_captcha_code.
        newCdTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                btn_req_new_captcha_code.setClickable(false);
                btn_req_new_captcha_code.setText(String.format("%d 秒", millisUntilFinished / 1000));
            }

            public void onFinish() {
                btn_req_new_captcha_code.setClickable(true);
                btn_req_new_captcha_code.setText("获取验证码");
            }
        };

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppConfig.resourceId(this, "cancel_btn", "id")) {
            finish();
        } else if (v.getId() == AppConfig.resourceId(this, "cfm_btn", "id")) {
            // Fields are checked in form order: current number, its code, new number, its code.
            // The first failure shows its own toast and stops before any request.
            final String newPhoneStr = edit_new_phone.getText().toString();
            final String phoneNum = edit_phone_num.getText().toString();
            if (!Utils.isMobile(phoneNum)) {
                Utils.showToast("原手机号码不正确");
                return;
            }

            final String captchaCode = edit_captcha_code.getText().toString();

            if (!Utils.isNumeric(captchaCode)) {
                Utils.showToast("原手机的验证码不正确");
                return;
            }

            if (!Utils.isMobile(newPhoneStr)) {
                Utils.showToast("新手机号码不正确");
                return;
            }

            final String newCaptchaCode = edit_new_captcha_code.getText().toString();
            if (!Utils.isNumeric(newCaptchaCode)) {
                Utils.showToast("新手机对应的验证码不正确");
                return;
            }

            // Callbacks run on the request's thread, so every view or toast change below is posted
            // with runOnUiThread.
            WebManager.onReqUnbindPhone(this, phoneNum, captchaCode, newPhoneStr, newCaptchaCode, new WebThreadListener() {

                @Override
                public void onSuccess(Object obj) {
                    JSONObject jsonObject = (JSONObject) obj;

                    try {
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        if (code == 1) {
                            // data is read before posting, so a success reply without it throws
                            // here and is caught below with only a stack trace.
                            JSONObject tmpObj = jsonObject.getJSONObject("data");


                            // Steps run in order: the toast and the AppConfig flag and number are
                            // set before the token is read. If the token is missing, the
                            // JSONException skips the token, the cache update and finish, but the
                            // first two changes stay.
                            runOnUiThread(new Runnable() { @Override public void run() { try {

                            Utils.showToast(msg);

                            AppConfig.isBindPhone = true;
                            AppConfig.bindPhoneNum = newPhoneStr;
                            String tmpToken = tmpObj.getString("token");
                            AppConfig.token = tmpToken;

                            // The cached record to rewrite is chosen by the last login type; any
                            // other type updates only AppConfig.
                            int curLoginType = HySdkLocalCache.getLastLoginType();

                            if (curLoginType == HySdkLoginType.NORMAL) {
                                HashMap<String, Object> localUserInfo = HySdkLocalCache.getUserInfo(AppConfig.uid);
                                String account = localUserInfo.get("account").toString();
                                String pwd = localUserInfo.get("pwd").toString();
                                String username = localUserInfo.get("userName").toString();
                                // Timestamp in whole seconds, for example 12345678 ms becomes
                                // "12345".
                                String timestamp = Long.toString(System.currentTimeMillis() / 1000);
                                String loginType = localUserInfo.get("loginType").toString();
                                String mnickName = localUserInfo.get("mnickName").toString();
                                String loginAcctName = localUserInfo.get("loginAcctName").toString();
                                // The stored account is rewritten only when its saved login name
                                // is itself a phone number. newPhoneStr goes into two argument
                                // positions, alongside the fresh tmpToken and the other fields
                                // copied from the old record.
                                if (Utils.isMobile(loginAcctName)) {
                                    HySdkLocalCache.savePreferenceData(account,
                                            pwd,
                                            newPhoneStr,
                                            tmpToken,
                                            username,
                                            loginType,
                                            mnickName, timestamp,
                                            newPhoneStr);
                                }
                            } else if (curLoginType == HySdkLoginType.PHONE) {
                                //处理手机登录改绑
                                if (HySdkLocalCache.getPhoneAccountList(false) != null) {
                                    // Only the first entry of the phone account list is rewritten;
                                    // the null check above guards only the list itself.
                                    String phoneUserNum = HySdkLocalCache.getPhoneAccountList(true).get(0).toString();
                                    HashMap<String, Object> localUserInfo = HySdkLocalCache.getPhoneUserInfo(phoneUserNum);
                                    String account = localUserInfo.get("account").toString();
                                    String pwd = localUserInfo.get("pwd").toString();
                                    String username = localUserInfo.get("userName").toString();
                                    String timestamp = Long.toString(System.currentTimeMillis() / 1000);
                                    String loginType = localUserInfo.get("loginType").toString();
                                    String mnickName = localUserInfo.get("mnickName").toString();

                                    // Saves the phone-login record under the new number with the
                                    // new token, copying the other fields from the old record.
                                    HySdkLocalCache.savePhoneLoginPreferenceData(newPhoneStr,
                                            account,
                                            pwd,
                                            tmpToken,
                                            username,
                                            loginType,
                                            mnickName, timestamp);
                                }
                            }


                            // Reached only when every step above succeeds, so any failure leaves
                            // the screen open.
                            finish();

                            } catch (JSONException e) { e.printStackTrace(); } }});
                        } else {
                            // On a refusal only the server's msg is shown; the entered values stay
                            // for another try.
                            runOnUiThread(new Runnable() { @Override public void run() {

                            Utils.showToast(msg);

                            }});
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int statusCode) {
                    runOnUiThread(new Runnable() { @Override public void run() {
                    // A network failure shows a generic toast and leaves the form and both timers
                    // as they are.
                    Utils.showToast("网络连接失败，请检查您的网络连接");
                    }});
                }
            });

        } else if (v.getId() == AppConfig.resourceId(this, "btn_req_captcha_code", "id")) {
            /**
             * 获取验证码接口
             * */
            String phoneNum = edit_phone_num.getText().toString();

            if (!Utils.isMobile(phoneNum)) {
                Utils.showToast("请填写正确的手机号码");
                return;
            }

            // The button is locked and the timer started before sending, so taps during the
            // request cannot trigger another SMS.
            btn_req_captcha_code.setClickable(false);
            cdTimer.start();

            // The argument 1 marks a code request for the current number.
            WebManager.onReqSrv2SendUnbindSms(this, phoneNum, 1, new WebThreadListener() {

                @Override
                public void onSuccess(Object obj) {
                    JSONObject jsonObject = (JSONObject) obj;

                    try {

                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        if (code == 1) {
                            runOnUiThread(new Runnable() { @Override public void run() {
                            Utils.showToast("服务器正在向您的手机发送验证码，请稍后");
                            }});

                        } else {


                            runOnUiThread(new Runnable() { @Override public void run() {

                            Utils.showToast(msg);

                            // Already on the UI thread, so this runs at once. onFinish restores
                            // the button, and cancel stops ticks that would lock it again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_req_captcha_code.setClickable(true);

                                    cdTimer.onFinish();
                                    cdTimer.cancel();
                                }
                            });

                            }});
                        }

                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onError(int statusCode) {
                    // A network failure unlocks the current number's button without a toast.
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

        } else if (v.getId() == AppConfig.resourceId(this, "btn_req_new_captcha_code", "id")) {

            // The new number is validated here too, so a code is never requested for an invalid
            // target.
            String phoneNum = edit_new_phone.getText().toString();

            if (!Utils.isMobile(phoneNum)) {
                Utils.showToast("请填写正确的手机号码");
                return;
            }

            btn_req_new_captcha_code.setClickable(false);
            newCdTimer.start();

            // The argument 2 marks a code request for the new number; only its own button and
            // newCdTimer are touched.
            WebManager.onReqSrv2SendUnbindSms(this, phoneNum, 2, new WebThreadListener() {

                @Override
                public void onSuccess(Object obj) {
                    JSONObject jsonObject = (JSONObject) obj;

                    try {

                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        if (code == 1) {
                            runOnUiThread(new Runnable() { @Override public void run() {
                            Utils.showToast("服务器正在向您的手机发送验证码，请稍后");

                            }});

                        } else {

                            runOnUiThread(new Runnable() { @Override public void run() {
                            Utils.showToast(msg);
                            // A refusal unlocks only the new number's button; the current number's
                            // countdown keeps running.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_req_new_captcha_code.setClickable(true);

                                    newCdTimer.onFinish();
                                    newCdTimer.cancel();
                                }
                            });
                            }});
                        }

                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onError(int statusCode) {
                    // A network failure resets only newCdTimer and its button.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_req_new_captcha_code.setClickable(true);

                            newCdTimer.onFinish();
                            newCdTimer.cancel();
                        }
                    });
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both timers are cancelled so no tick touches views of a destroyed screen.
        cdTimer.cancel();
        newCdTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the screen ends both countdowns: onFinish resets the buttons, cancel drops the ticks.
        cdTimer.onFinish();
        cdTimer.cancel();
        newCdTimer.onFinish();
        newCdTimer.cancel();
    }
}
