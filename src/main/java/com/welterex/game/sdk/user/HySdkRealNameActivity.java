/*
 * The real-name screen, opened by HYSdkManager.showRealName with the extras isForce and msg. It
 * shows msg, takes a name and an ID number and sends them to the server. On success it stores
 * isCertified, userAge, card_name and card_id in AppConfig, restarts the heartbeat when the
 * screen was forced, and closes; a refusal shows the server's msg. A forced screen has no close
 * button and ignores Back.
 */
package com.welterex.game.sdk.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HySdkRealNameActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_real_name_msg;
	private EditText edit_real_name, edit_id_card;
	private Button btn_real_name_cfm;
	private ImageView iv_real_name_close;
	//强制实名时不可关闭
	private boolean isForce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.resourceId(this, "hysdk_real_name_activity", "layout"));
		isForce = getIntent().getBooleanExtra("isForce", false);
		init(getIntent().getStringExtra("msg"));
	}

	private void init(String msg) {
		tv_real_name_msg = (TextView) findViewById(AppConfig.resourceId(this, "tv_real_name_msg", "id"));
		edit_real_name = (EditText) findViewById(AppConfig.resourceId(this, "edit_real_name", "id"));
		edit_id_card = (EditText) findViewById(AppConfig.resourceId(this, "edit_id_card", "id"));
		btn_real_name_cfm = (Button) findViewById(AppConfig.resourceId(this, "btn_real_name_cfm", "id"));
		iv_real_name_close = (ImageView) findViewById(AppConfig.resourceId(this, "iv_real_name_close", "id"));

		// showRealName(false, "") passes no message, so a general one is shown instead.
		if (msg == null || msg.length() == 0) {
			msg = "根据国家相关规定，游戏用户需要进行实名认证";
		}
		tv_real_name_msg.setText(msg);

		btn_real_name_cfm.setOnClickListener(this);
		if (isForce) {
			iv_real_name_close.setVisibility(View.GONE);
		} else {
			iv_real_name_close.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppConfig.resourceId(this, "btn_real_name_cfm", "id")) {
			final String realName = edit_real_name.getText().toString().trim();
			final String idCard = edit_id_card.getText().toString().trim();
			// The name is checked first, then the ID number. An empty one sends nothing.
			if (realName.length() == 0) {
				showMsg("请输入真实姓名");
				return;
			}
			if (idCard.length() == 0) {
				showMsg("请输入身份证号码");
				return;
			}

			// The callbacks run on the request's own thread, which has no Looper; the toasts and
			// the work after them are posted to the UI thread.
			WebManager.sendRealNameReq(this, realName, idCard, new WebThreadListener() {
				@Override
				public void onSuccess(Object obj) {
					JSONObject jsonObject = (JSONObject) obj;
					try {
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");
						if (code == 1) {
							JSONObject data = jsonObject.getJSONObject("data");
							AppConfig.isCertified = 1;
							AppConfig.userAge = data.getInt("age");
							AppConfig.card_name = realName;
							AppConfig.card_id = idCard;
							// A forced screen came from a login or heartbeat that demanded
							// real-name, so the heartbeat is started again now.
							if (isForce) {
								HYSdkManager.startHeartbeat();
							}
							runOnUiThread(new Runnable() { @Override public void run() {
							showMsg("实名认证成功");
							finish();
							}});
						} else {
							runOnUiThread(new Runnable() { @Override public void run() {
							showMsg(msg);
							}});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int statusCode) {
					runOnUiThread(new Runnable() { @Override public void run() {
					showMsg("网络连接失败，请检查您的网络连接");
					}});
				}
			});
		} else if (v.getId() == AppConfig.resourceId(this, "iv_real_name_close", "id")) {
			// Only reachable when not forced: the forced screen hides this view.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (isForce) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isForce && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
