/*
 * Receives WeChat OpenSDK callbacks. The incoming intent is passed to the shared API from
 * WechatSdkManager, which calls back onReq or onResp on this activity, and each callback finishes
 * the activity. For auth responses, a success hands the returned code to WechatSdkManager. A
 * failure shows a toast and notifies WechatSdkManager.
 */
package com.welterex.game.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class HySdkWXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static String TAG = "MicroMsg.WXEntryActivity";

	public static final int GET_TOKEN = 1;
	public static final int CHECK_TOKEN = 2;
	public static final int REFRESH_TOKEN = 3;
	public static final int GET_INFO = 4;
	public static final int GET_IMG = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			Intent intent = getIntent();
			// The API is registered here when none exists yet, so handleIntent has an instance to
			// dispatch through. If anything throws, the stack trace is printed and the activity
			// stays open, because no callback runs to finish it.
			if (WechatSdkManager.getWxApi() == null) {
				WechatSdkManager.regToWx();
			}
			WechatSdkManager.getWxApi().handleIntent(intent, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest launch. Unlike onCreate, this path
		// does not register, so the intent is not handled when no API exists.
		setIntent(intent);
		if (WechatSdkManager.getWxApi() != null) {
			WechatSdkManager.getWxApi().handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// The request type is read but not used, so every request just closes the screen.
		req.getType();
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Only auth (COMMAND_SENDAUTH) responses are cast to SendAuth.Resp and reported as login
			// success or failure. Other types just close the screen.
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				String code = ((SendAuth.Resp) resp).code;
				Log.d(TAG,"微信登录成功");
				WechatSdkManager.handleWXLoginSuccess(code);
			}
		} else {
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				Toast.makeText(this, "微信登录失败=" + resp.errCode, Toast.LENGTH_SHORT).show();
				Log.d(TAG,"微信登录失败=" + resp.errCode);
				WechatSdkManager.handleWXLoginFail();
			}

		}
		// Runs for every response, successful or not, so this activity never stays on screen after
		// a callback.
		finish();
	}
}
