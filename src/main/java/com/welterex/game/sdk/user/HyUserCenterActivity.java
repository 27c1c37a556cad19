/*
 * User-center screen. It shows the current account name, picked from HySdkLocalCache according to
 * the last login type and masked when it looks like a phone number. Its buttons lead to the
 * phone-binding flow, logout through HYSdkManager, account management, or closing. The bind-phone
 * button checks AppConfig.isBindPhone and opens either the bound-number screen or the bind screen,
 * finishing this one. Account management leaves this screen on the back stack.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;

public class HyUserCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "HyUserCenterActivity";
	private TextView accountLabel;
	private Button bingPhoneBtn;
	private Button logoutBtn;
	private Button accountManage;
	private Button closeBtn;

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.resourceId(this, "hysdk_user_center", "layout"));
		init();
	}

	private void init() {
		Log.d(TAG, "init()");

		accountLabel = (TextView) findViewById(AppConfig.resourceId(this,
				"accountLabel", "id"));
		bingPhoneBtn = (Button) findViewById(AppConfig.resourceId(this,
				"bingPhoneBtn", "id"));
		logoutBtn = (Button) findViewById(AppConfig.resourceId(this,
				"logoutBtn", "id"));
		accountManage = (Button) findViewById(AppConfig.resourceId(this,
				"accountManage", "id"));
		closeBtn = (Button) findViewById(AppConfig.resourceId(this,
				"closeBtn", "id"));
		bingPhoneBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		accountManage.setOnClickListener(this);
		closeBtn.setOnClickListener(this);

		// show the current account, masking the middle digits of phone numbers
		int lastLoginType = HySdkLocalCache.getLastLoginType();
		// For a normal login, the name comes from the cached user info for AppConfig.uid. It is
		// masked only when Utils.isMobile accepts it, so "13812345678" shows as "138****5678",
		// while other names appear unchanged.
		if (lastLoginType == HySdkLoginType.NORMAL) {
			String account = HySdkLocalCache.getUserInfo(AppConfig.uid)
					.get("loginAcctName").toString();
			if (Utils.isMobile(account)) {
				account = account.substring(0, 3) + "****"
						+ account.substring(7);
				accountLabel.setText(account);
			} else {
				accountLabel.setText(account);
			}
		} else if (lastLoginType == HySdkLoginType.PHONE) {
			// For a phone login, the first entry of the phone account list is used as the key for
			// the cached phone user info. The null check uses the list fetched with false, but the
			// entry is read from the list fetched with true.
			if (HySdkLocalCache.getPhoneAccountList(false) != null) {
				String phoneNum = HySdkLocalCache.getPhoneUserInfo(
						HySdkLocalCache.getPhoneAccountList(true).get(0).toString())
						.get("phoneNum").toString();
				if (phoneNum == null) {
				} else {
					// Only numbers longer than 10 characters are masked and shown. Shorter ones,
					// like any other login type, leave the label at its layout text.
					if (phoneNum.length() > 10) {
						phoneNum = phoneNum.substring(0, 3) + "****"
								+ phoneNum.substring(7);
						accountLabel.setText(phoneNum);
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == AppConfig.resourceId(this, "bingPhoneBtn", "id")) {
			if (AppConfig.isBindPhone) {// 已绑定手机则进入手机绑定界面
				intent = new Intent(this, HySdkShowBindPhoneActivity.class);
				startActivity(intent);
				finish();
			} else {// 没有绑定手机号，进入绑定手机界面
				intent = new Intent(this, HySdkBindPhoneActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (
				v.getId() == AppConfig.resourceId(this, "logoutBtn", "id")) {
			// Logout is called before finish, so this screen closes after the session is cleared.
			HYSdkManager.logout();
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "accountManage", "id")) {
			intent = new Intent(this, HySdkAccountManageActivity.class);
			// No finish here, so Back from account management returns to this screen.
			startActivity(intent);
		} else if (v.getId() == AppConfig.resourceId(this, "closeBtn", "id")) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


}
