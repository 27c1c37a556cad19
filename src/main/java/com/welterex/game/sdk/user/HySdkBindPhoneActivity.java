/*
 * Shows one screen in two modes for the user's phone binding. When AppConfig.isBindPhone is set,
 * it shows the bound number masked and offers a way to change it; otherwise it collects a phone
 * number and SMS code and submits a first binding. refreshViewInfo records the mode in curViewType
 * and reshapes the shared views, and onClick branches on the clicked view id and on that mode. A
 * 60-second CountDownTimer locks the code-request button between requests. Server replies reach
 * WebThreadListener callbacks that read code and msg from a JSONObject, with code 1 meaning
 * success.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HySdkBindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HyUserCenterActivity";

    private TextView activity_title, phone_desc, verify_code_desc;
    private Button btn_req_captcha_code, cfm_btn, cancel_btn;
    private EditText edit_captcha_code, edit_phone_num;
    private ImageView close_btn;
    /**
     * Shared by the request handler, the failure callbacks and the lifecycle methods; calling
     * onFinish directly restores the button at once instead of waiting out the minute.
     */
    private CountDownTimer cdTimer;
    /**
     * Set only by refreshViewInfo; it decides what cfm_btn does and whether a code request is sent
     * to the server.
     */
    private BindPhoneViewType curViewType;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_bind_phone_activity", "layout"));
        init();
    }

    private void init() {
        Log.d(TAG, "init()");
        activity_title = (TextView) findViewById(AppConfig.resourceId(this, "activity_title", "id"));
        phone_desc = (TextView) findViewById(AppConfig.resourceId(this, "phone_desc", "id"));
        verify_code_desc = (TextView) findViewById(AppConfig.resourceId(this, "verify_code_desc", "id"));
        btn_req_captcha_code = (Button) findViewById(AppConfig.resourceId(this, "btn_req_captcha_code", "id"));
        cfm_btn = (Button) findViewById(AppConfig.resourceId(this, "cfm_btn", "id"));
        cancel_btn = (Button) findViewById(AppConfig.resourceId(this, "cancel_btn", "id"));

        edit_captcha_code = (EditText) findViewById(AppConfig.resourceId(this, "edit_captcha_code", "id"));
        edit_phone_num = (EditText) findViewById(AppConfig.resourceId(this, "edit_phone_num", "id"));

        btn_req_captcha_code.setOnClickListener(this);
        cfm_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        // Runs 60000 ms with a tick each 1000 ms; integer division shows whole seconds, so 59500
        // ms left displays as "59 秒".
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


        // The mode comes from global state at creation, so a binding made elsewhere shows only
        // after the screen is created again.
        if (AppConfig.isBindPhone) {
            refreshViewInfo(BindPhoneViewType.SHOW_BIND_PHONE_TYPE);
        } else {
            refreshViewInfo(BindPhoneViewType.never_bind_phone_type);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click, matching the names init looked up.
        if (v.getId() == AppConfig.resourceId(this, "cancel_btn", "id")) {
            finish();
        } else if (v.getId() == AppConfig.resourceId(this, "cfm_btn", "id")) {
            // In show mode cfm_btn is labelled for rebinding and hands off to the change screen
            // instead of sending anything.
            if (curViewType == BindPhoneViewType.SHOW_BIND_PHONE_TYPE) {
                /**
                 * 当前页面是显示已绑定手机信息
                 * 点击更换手机按钮，则需要进入重置绑定界面
                 * */


                Intent intent = new Intent(this, HySdkChangeBindPhoneActivity.class);
                // The bundle is empty, so the change screen receives no extras from here.
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);

                // Finishing here means back navigation from the change screen skips this screen.
                finish();
            } else if (curViewType == BindPhoneViewType.never_bind_phone_type) {
                /**
                 * 当前页面是首次绑定手机
                 * 点击绑定按钮，即可等待回调
                 * */
                final String curPhoneStr = edit_phone_num.getText().toString();
                // Both fields are checked locally before any request; a failed check shows a toast
                // and leaves the form as typed.
                if (!Utils.isMobile(curPhoneStr)) {
                    Utils.showToast("请填写正确的手机号码");
                    return;
                }
                String captchaCode = edit_captcha_code.getText().toString();

                // The code only has to pass Utils.isNumeric here; the server decides whether it
                // matches the SMS.
                if (!Utils.isNumeric(captchaCode)) {
                    Utils.showToast("请填写正确的验证码");
                    return;
                }

                // These callbacks run on the request's own thread; their views and toasts are
                // posted to the UI thread.
                WebManager.onReqBindPhone(this, curPhoneStr, captchaCode, new WebThreadListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        JSONObject jsonObject = (JSONObject) obj;

                        try {
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");

                            // Any code other than 1 shows the server's msg and keeps the screen
                            // open so the user can retry.
                            if (code == 1) {

                                // The toast and the work after it run on the UI thread.
                                runOnUiThread(new Runnable() { @Override public void run() {

                                Utils.showToast(msg);

                                // Updating AppConfig makes the next creation of this screen open
                                // in show mode with this number.
                                AppConfig.isBindPhone = true;
                                AppConfig.bindPhoneNum = curPhoneStr;

                                finish();

                                }});
                            } else {
                                runOnUiThread(new Runnable() { @Override public void run() {

                                Utils.showToast(msg);

                                }});
                            }
                        } catch (JSONException e) {
                            // A reply without code or msg is only logged; the user sees no toast.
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
            }
        } else if (v.getId() == AppConfig.resourceId(this, "btn_req_captcha_code", "id")) {
            /**
             * 获取验证码接口
             * */
            String phoneNum = edit_phone_num.getText().toString();

            if (!Utils.isMobile(phoneNum)) {
                Utils.showToast("请填写正确的手机号码");
                return;
            }

            // The button is locked and the countdown started before sending, so extra taps during
            // the request cannot send another SMS.
            btn_req_captcha_code.setClickable(false);
            cdTimer.start();

            // Only first-binding mode sends the bind SMS; in show mode the request button is
            // hidden, but the countdown above still starts.
            if (curViewType == BindPhoneViewType.never_bind_phone_type) {
                WebManager.onReqSrv2SendBindSms(this, phoneNum, new WebThreadListener() {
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

                                // Already on the UI thread, so this Runnable runs straight away.
                                // On a refusal, onFinish restores the label and clickability, and
                                // cancel stops later ticks that would lock the button again.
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
                        // A network failure unlocks the button the same way as a refusal, but
                        // without a toast.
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

            }

        } else if (v.getId() == AppConfig.resourceId(this, "close_btn", "id")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches every shared view between the two modes and stores the mode, so onClick reads the
     * same mode the user sees.
     */
    public void refreshViewInfo(BindPhoneViewType viewTypeEnum) {
        curViewType = viewTypeEnum;
        switch (viewTypeEnum) {
            case SHOW_BIND_PHONE_TYPE:
                activity_title.setText("已绑手机");
                verify_code_desc.setVisibility(View.INVISIBLE);
                edit_captcha_code.setVisibility(View.INVISIBLE);
                btn_req_captcha_code.setVisibility(View.INVISIBLE);

                cfm_btn.setText("改绑");
                phone_desc.setText("当前绑定手机:");
                // Masks the fourth to seventh characters: "13812345678" becomes "138" + "****" +
                // "5678".
                String maskedPhone = AppConfig.bindPhoneNum.substring(0, 3) + "****" + AppConfig.bindPhoneNum.substring(7);
                edit_phone_num.setText(maskedPhone);

                // onFinish is called only to reset the button's label and clickability.
                cdTimer.onFinish();
                btn_req_captcha_code.setEnabled(true);
                btn_req_captcha_code.setText("获取验证码");
                // The field holds masked text in this mode, so it is locked against editing.
                edit_phone_num.setEnabled(false);
                break;

            case never_bind_phone_type:
                activity_title.setText("绑定手机");
                verify_code_desc.setVisibility(View.VISIBLE);
                edit_captcha_code.setVisibility(View.VISIBLE);
                btn_req_captcha_code.setVisibility(View.VISIBLE);

                cfm_btn.setText("绑定");
                phone_desc.setText("手机号");
                // Cleared so no leftover number is submitted in first-binding mode.
                edit_phone_num.setText("");


                cdTimer.onFinish();

                btn_req_captcha_code.setEnabled(true);
                btn_req_captcha_code.setText("获取验证码");

                edit_phone_num.setEnabled(true);
                break;
        }
    }

    /**
     * The two screen modes that refreshViewInfo sets up and onClick switches on.
     */
    enum BindPhoneViewType {
        never_bind_phone_type, SHOW_BIND_PHONE_TYPE, ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops ticks from touching the button of a destroyed screen.
        cdTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the screen ends the countdown: onFinish resets the button, cancel drops the ticks.
        cdTimer.onFinish();
        cdTimer.cancel();
    }
}
