/*
 * The init request: stores the init config the server answers with, tells the game's init_sdk
 * callback, and opens the login screen when login() was called before init finished.
 */
package com.welterex.game.sdk.web;

import android.app.Activity;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HyGameSdkCallback;
import com.welterex.game.sdk.common.SdkCallbackType;
import com.welterex.game.sdk.config.AppConfig;

import org.json.JSONObject;

public class InitData {

	/**
	 * Sends the init request and returns at once. The listener below runs later on the request's
	 * own thread, so the game's callback and the login screen are both posted to a UI thread.
	 */
	public static void sendInitReq() {
		WebManager.sendInitReq(new WebThreadListener() {
			@Override
			public void onSuccess(Object obj) {
				JSONObject json = (JSONObject) obj;
				try {
					// Any code other than 1 is a refusal: its msg goes to the game's onFail, and
					// no config is stored.
					if (json.getInt("code") != 1) {
						tellInit(false, json.getString("msg"));
						return;
					}
					JSONObject data = json.getJSONObject("data");
					AppConfig.auth_win_open = data.getInt("auth_win_open");
					AppConfig.isForceUpdate = data.getInt("is_force_update") > 0;
					// Offset of the device clock from the server, in seconds. A device at 1000100
					// with a server_time of 1000000 gives 100.
					AppConfig.Server_DeltaTime = System.currentTimeMillis() / 1000 - data.getLong("server_time");
					AppConfig.isInitSuccess = true;
					AppConfig.initResult = true;
				} catch (Exception e) {
					tellInit(false, e.toString());
					return;
				}
				tellInit(true, "success");
				//初始化前调用过登录，初始化成功后打开登录界面
				if (AppConfig.needLogin) {
					// Cleared before posting, so a later init success does not open the login
					// screen a second time.
					AppConfig.needLogin = false;
					final Activity activity = HYSdkManager.logincontext;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HYSdkManager.login(activity);
						}
					});
				}
			}

			@Override
			public void onError(int code) {
				tellInit(false, "init error " + code);
			}
		});
	}

	private static void tellInit(final boolean success, final String msg) {
		final HyGameSdkCallback callback = HYSdkManager.getGameSdkCallback(SdkCallbackType.INIT_SDK);
		// With no INIT_SDK callback registered, the outcome is dropped.
		if (callback == null) {
			return;
		}
		HYSdkManager.getIniContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					callback.onSuccess(msg);
				} else {
					callback.onFail(msg);
				}
			}
		});
	}
}
