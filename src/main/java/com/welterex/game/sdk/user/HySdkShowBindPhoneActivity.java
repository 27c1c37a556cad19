/*
 * Shows the bound phone number with its middle four digits masked and offers two exits. Confirm
 * opens HySdkChangeBindPhoneActivity and closes this screen, while cancel only closes it. The
 * layout and every view id are looked up by name through AppConfig.resourceId, so the layout must
 * define them under those names.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.config.AppConfig;

public class HySdkShowBindPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "HySdkShowBindPhoneActivity";
	private TextView phone_num_label;
	private Button cfm_btn;
	private Button cancel_btn;

	enum BindPhoneViewType {
		never_bind_phone_type, SHOW_BIND_PHONE_TYPE,
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppConfig.resourceId(this,
				"hysdk_show_bind_phone_activity", "layout"));
		init();
	}

	private void init() {
		phone_num_label = (TextView) findViewById(AppConfig.resourceId(this,
				"phone_num_label", "id"));
		cfm_btn = (Button) findViewById(AppConfig.resourceId(this, "cfm_btn",
				"id"));
		cancel_btn = (Button) findViewById(AppConfig.resourceId(this,
				"cancel_btn", "id"));
		cfm_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);

		// show the bound phone number with its middle digits masked
		String phone = AppConfig.bindPhoneNum;
		// AppConfig.bindPhoneNum must be non-null and at least 7 characters long, or substring
		// throws. For example, "13812345678" becomes "138****5678".
		phone = phone.substring(0, 3) + "****" + phone.substring(7);
		phone_num_label.setText(phone);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// View ids are resolved by name on each click and compared with the clicked view's id.
		if (v.getId() == AppConfig
				.resourceId(this, "cancel_btn", "id")) {
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "cfm_btn", "id")) {
			intent = new Intent(this, HySdkChangeBindPhoneActivity.class);
			// The bundle is empty, so the change screen receives no extras from here.
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing means Back from the change screen does not return to this one.
			finish();
		} else if (v.getId() == AppConfig
				.resourceId(this, "close_btn", "id")) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
