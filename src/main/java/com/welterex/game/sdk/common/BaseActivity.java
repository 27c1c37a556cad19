/*
 * Base of every SDK screen: takes the orientation that setInfo stored, shows short messages and
 * checks the account and password fields.
 */
package com.welterex.game.sdk.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.welterex.game.sdk.config.AppConfig;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(AppConfig.ISPORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 账号或密码为空时提示并返回true
	 */
	public boolean verfy(EditText user, EditText psw) {
		if (user.getText().toString().trim().length() == 0) {
			showMsg("账号不能为空");
			return true;
		}
		if (psw.getText().toString().trim().length() == 0) {
			showMsg("密码不能为空");
			return true;
		}
		return false;
	}
}
