/*
 * Sends a heartbeat check to the server only when the SDK is initialised, a user is logged in and
 * heartbeats have started. It then acts on a server demand to log the player out. On such a demand
 * it stops the heartbeat and opens the forced real-name screen when that window is enabled and the
 * user is not certified (the screen restarts the heartbeat once verified).
 * Otherwise it shows a one-button dialog whose confirm button logs out.
 */
package com.welterex.game.sdk.common;

import android.util.Log;
import android.view.View;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import org.json.JSONObject;

public class SdkHeartbetaData {
	/**
	 * One dialog is reused across heartbeats, so repeated logout demands update its text instead
	 * of stacking new dialogs.
	 */
	private static HySdkCustomDialog heartbeatDialog;

	public static void sendHeartbeatCheckRes() {
		if (!AppConfig.isInitSuccess) {
			return;
		}

		if (!AppConfig.isLogin) {
			return;
		}

		if (!AppConfig.isStartHeartbeat) {
			return;
		}

		WebManager.sendHeartbeatCheckRes(new WebThreadListener() {
			@Override
			public void onSuccess(Object object) {
				JSONObject json = (JSONObject) object;
				try {
					final String msg = json.getString("msg");
					if (json.getInt("code") == 1) {
						JSONObject dataObject = json.getJSONObject("data");
						int is_logout = dataObject.getInt("is_logout");
						if (is_logout > 0) {
							Log.e("心跳包结果,sdk服务端判断玩家当前需要下线", json.getString("msg"));
							if (AppConfig.auth_win_open > 0 && AppConfig.isCertified < 1) {
								HYSdkManager.stopHeartbeat();
								HYSdkManager.showRealName(true, msg);
							} else {
								// The dialog is created and shown on the UI thread of the activity
								// returned by getIniContext().
								HYSdkManager.getIniContext().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Log.i("退出游戏：", "记录数据中...");

										// A dialog that is not on screen is built again, for the current ini activity.
										if (heartbeatDialog == null || !heartbeatDialog.isShowing()) {
											heartbeatDialog = new HySdkCustomDialog(HYSdkManager.getIniContext(), msg);
											heartbeatDialog.setCancelable(false);
											heartbeatDialog.hideCancelBtn();
										}
										heartbeatDialog.setDialogtext(msg);
										heartbeatDialog.setCfmBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
											@Override
											public void onClick(View view, String msg, String paramStr) {
												HYSdkManager.logout();
												heartbeatDialog.dismiss();
											}
										});
										// Dismissing first closes a dialog that is already on
										// screen before show(), so only one instance is visible.
										heartbeatDialog.dismiss();
										heartbeatDialog.show();
									}
								});
							}
						}
					} else {
						Log.e("心跳包失败", json.getString("msg"));
					}
				} catch (Exception e) {
					Log.e("heartbeat err =", e.toString());
				}
			}

			@Override
			public void onError(int statusCode) {
			}
		});
	}

}
