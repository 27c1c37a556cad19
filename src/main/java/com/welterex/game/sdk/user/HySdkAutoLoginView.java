/*
 * Runs an automatic login with the last used account after a short countdown, and lets the user
 * cancel it. init binds the views and starts a two-second CountDownTimer. It then shows the cached
 * account name for the last login type, or sends a normal-login user with no saved account
 * straight to LoginActivity. When the countdown ends, realLogin sends the cached token to
 * WebManager.startLogon. On success it saves the new token, reports the login through HYSdkManager
 * and finishes. On failure it restarts the countdown until connect_time passes 3, then opens a
 * manual login screen. The timer and connect_time are shared by the lifecycle methods, the
 * countdown and the login callbacks.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkLangs;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//自动登陆界面

public class HySdkAutoLoginView extends BaseActivity implements
		View.OnClickListener {
	
	private static final	String	TAG = "HySdkAutoLoginView";
	
	// 取消登录
	private Button cancelBtn;
	
	//用户label
	private TextView  user_name_label;
	
	//提示信息label
	private TextView auto_login_tips_label;
	
	//登陆失败倒计时label
	private TextView cd_time_label;
	
	//计时器
	private CountDownTimer cdTimer;
	
	@Override
	 protected void onPause(){
		 super.onPause();
	 }
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(AppConfig.resourceId(this,
				"hysdk_auto_login_activity", "layout"));

		// 初始化界面信息
		this.init();
	};

	private void init() {

		Log.d(TAG, "init()");

		this.cancelBtn = (Button) findViewById(AppConfig.resourceId(this,
				"cancelBtn", "id"));
		this.user_name_label = (TextView) findViewById(AppConfig.resourceId(
				this, "user_name_label", "id"));

		this.auto_login_tips_label = (TextView) findViewById(AppConfig
				.resourceId(this, "auto_login_tips_label", "id"));
		this.cd_time_label = (TextView) findViewById(AppConfig.resourceId(this,
				"cd_time_label", "id"));

		this.cancelBtn.setOnClickListener(this);
		// The countdown runs 2000 ms with a tick every 1000 ms, so the label shows whole seconds
		// left, for example 1999 ms / 1000 = 1. onFinish then triggers the login attempt.
		this.cdTimer = new CountDownTimer(1000 * 2, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				// connect_time counts failed attempts. The retry text appears only from the second
				// failure on, because the first failure leaves it at 1.
				if (HySdkAutoLoginView.this.connect_time > 1) {
					auto_login_tips_label.setText("自动登录重试中: ");
				}
				HySdkAutoLoginView.this.cd_time_label.setText(String.format(
						"%d", millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				realLogin();
			}
		};

		// The timer starts before the login type is checked. The normal-login branch without a
		// saved account must cancel it, or realLogin would still fire after this screen has
		// finished.
		this.cdTimer.start();

		// 登陆方式,1--普通登陆,2--手机登陆,3--微信登陆
		int loginType = HySdkLocalCache.getLastLoginType();

		if (loginType == HySdkLoginType.NORMAL) {
			// 本地帐号保存
			if (HySdkLocalCache.isHaveLocalAccount()) {
				HashMap<String, Object> userInfoMap = HySdkLocalCache
						.getUserInfo(HySdkLocalCache.getAccountList(true).get(
								0).toString());
				this.user_name_label.setText(userInfoMap.get("loginAcctName")
						.toString());
			} else {
				// 不存在本地账号历史记录,直接跳入登陆界面重新登录

				//关闭倒计时器
				cdTimer.cancel();

				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtras(new Bundle());
				startActivity(intent);
				this.finish();
			}
		} else if (loginType == HySdkLoginType.PHONE) {

			// 本地手机登陆
			ArrayList<String> phoneAccountList = HySdkLocalCache
					.getPhoneAccountList(false);

			// With no cached phone accounts the label stays unset. realLogin later sees the same
			// empty cache and opens the phone login screen.
			if (phoneAccountList != null) {
				HashMap<String, Object> phoneUserInfo = HySdkLocalCache
						.getPhoneUserInfo(HySdkLocalCache
								.getPhoneAccountList(true).get(0).toString());
				this.user_name_label.setText(phoneUserInfo.get("phoneNum")
						.toString());
			}

		} else if (loginType == HySdkLoginType.WECHAT) {
			// 本地微信登陆
			this.user_name_label.setText("微信用户");
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == AppConfig.resourceId(this, "cancelBtn", "id")) {

			// 关闭自动登陆计时器
			cdTimer.cancel();

			// Cancelling goes to the account login screen only for normal login. Every other type,
			// wechat included, goes to the phone login screen.
			if (HySdkLocalCache.getLastLoginType() == HySdkLoginType.NORMAL) {

				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtras(new Bundle());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						HySdkPhoneLoginActivity.class);
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
			this.finish();
		}
	}

	@Override
	protected void onResume() {

		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// 关闭自动登陆计时器
		cdTimer.cancel();

	}
	
	@Override
	protected void onStop() {
		// The countdown is stopped while the screen is not visible, so no login starts in the
		// background.
		super.onStop();

		// 关闭自动登陆计时器
		cdTimer.cancel();
		
	}

	@Override
	protected void onRestart() {
		// start() begins a fresh two-second countdown, not the time left when it stopped.
		super.onRestart();
		// The countdown stopped in onStop starts again.
		cdTimer.start();
	}

	/**
	 * Starts at 0 and is only ever increased, so retries across all countdown rounds share one
	 * limit.
	 */
	private int connect_time;
	public void realLogin() {

		// The login type is read again here rather than kept from init. The branch chosen decides
		// which cached record, which type code for startLogon and which save method are used.
		int loginType = HySdkLocalCache.getLastLoginType();

		if (loginType == HySdkLoginType.PHONE) {

			// 本地有帐号
			if (HySdkLocalCache.getPhoneAccountList(false) != null) {

				HashMap<String, Object> userInfoMap = HySdkLocalCache
						.getPhoneUserInfo(HySdkLocalCache
								.getPhoneAccountList(true).get(0).toString());

				final String phoneNum = userInfoMap.get("phoneNum").toString();
				final String token = userInfoMap.get("longinToken").toString();
				final String account = userInfoMap.get("account").toString();
				final String userName = userInfoMap.get("userName").toString();
				// Phone login passes only the cached token and account, with type code 2.
				WebManager.startLogon(token, account, "", "", "", "", 2,
						new WebThreadListener() {

							@Override
							public void onSuccess(Object msgs) {
								JSONObject jsonObject = (JSONObject) msgs;

								try {
									String msg = jsonObject.getString("msg");
									int returnCode = jsonObject.getInt("code");

									// Only code 1 counts as success. Any other code shows the
									// server's msg and returns to the last login screen.
									if (returnCode == 1) {

										JSONObject dataObj = jsonObject
												.getJSONObject("data");

										String loginToken = dataObj
												.getString("token");

										// The login time is stored in seconds: 5500 ms becomes
										// "5".
										String loginTime = Long.toString(System
												.currentTimeMillis() / 1000);

										final String uuid = dataObj
												.getString("uid");

										// The phone record is saved again with the new token and
										// the uid from the response, before the success is
										// reported.
										HySdkLocalCache
												.savePhoneLoginPreferenceData(
														phoneNum, uuid, "",
														loginToken, userName,
														"", "", loginTime);

										HYSdkManager.handleLoginSuccess(dataObj,
												msg);

										HySdkAutoLoginView.this.finish();
									} else {

										runOnUiThread(new Runnable() { @Override public void run() {
										Utils.showToast(msg);

										// 在登陆界面
										HYSdkManager
												.showLastLoginActivity(HySdkAutoLoginView.this);

										HySdkAutoLoginView.this.finish();

										}});
									}

								} catch (JSONException e) {
									// A response that cannot be parsed is only printed, so neither
									// the success path nor the fallback screen runs.
									e.printStackTrace();
								}
							}

							@Override
							public void onError(int errorCode) {
								runOnUiThread(new Runnable() { @Override public void run() {
								
								HySdkAutoLoginView.this.connect_time++;

								// The fourth failure gives up: failures 1 to 3 restart the
								// countdown, and failure 4 makes connect_time 4, which is greater
								// than 3.
								if (HySdkAutoLoginView.this.connect_time > 3) {
									Utils.showToast("网络连接失败，请检查您的网络连接");
                                    Intent intent = new Intent(HySdkAutoLoginView.this, HySdkLastPhoneLoginActivity.class);
                                    intent.putExtras(new Bundle());
                                    startActivity(intent);
									HySdkAutoLoginView.this.finish();
								} else {
									Utils.showToast("自动登录失败，重试="
											+ HySdkAutoLoginView.this.connect_time);
									HySdkAutoLoginView.this.cdTimer.start();
								}
								}});
							}
						});// end startLogon

			} else {

				// 本地没有帐号

				// 进入手机登陆界面
				Intent intent = new Intent(this, HySdkPhoneLoginActivity.class);
				intent.putExtras(new Bundle());
				startActivity(intent);
				this.finish();
			}// end getPhoneAccountList

		} else if (loginType == HySdkLoginType.NORMAL) {
			// 本地有帐号
			if (HySdkLocalCache.getAccountList(false) != null) {

				// The first entry of getAccountList(true) selects the saved account. If
				// getAccountList(false) is null, nothing happens here.
				HashMap<String, Object> userInfoMap = HySdkLocalCache.getUserInfo(HySdkLocalCache.getAccountList(true).get(0).toString());
				final String userName = (String) userInfoMap.get("userName");
				final String pwd = (String) userInfoMap.get("pwd");
				final String account = (String) userInfoMap.get("account");
				final String token = (String) userInfoMap.get("longinToken");
				final String loginAcctName = (String)userInfoMap.get("loginAcctName");

				// Normal login sends the stored user name and password as well as the token, with
				// type code 1.
				WebManager.startLogon(token, account, userName, pwd, "", "", 1,
						new WebThreadListener() {

							@Override
							public void onSuccess(Object msgs) {
								JSONObject jsonObject = (JSONObject) msgs;

								try {
									String msg = jsonObject.getString("msg");
									int returnCode = jsonObject.getInt("code");

									if (returnCode == 1) {

										JSONObject dataObj = jsonObject
												.getJSONObject("data");

										String loginToken = dataObj
												.getString("token");

										String loginTime = Long.toString(System
												.currentTimeMillis() / 1000);

										// The password is copied into AppConfig so the account
										// screen can pass it on to password reset.
										AppConfig.password = pwd;
										HySdkLocalCache.savePreferenceData(
												account, pwd, "", loginToken,
												userName, "", "", loginTime, loginAcctName);
										HYSdkManager.handleLoginSuccess(dataObj,
												msg);
										HySdkAutoLoginView.this.finish();
									} else {

										runOnUiThread(new Runnable() { @Override public void run() {

										Utils.showToast(msg);

										// 在登陆界面
										HYSdkManager
												.showLastLoginActivity(HySdkAutoLoginView.this);

										HySdkAutoLoginView.this.finish();
										}});
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onError(int errorCode) {
								runOnUiThread(new Runnable() { @Override public void run() {

								HySdkAutoLoginView.this.connect_time++;

								// After too many failures, normal login falls back to
								// HYSdkManager.showLastLoginActivity, while the phone and wechat
								// branches open HySdkLastPhoneLoginActivity.
								if (HySdkAutoLoginView.this.connect_time > 3) {
									Utils.showToast("网络连接失败，请检查您的网络连接");
									HYSdkManager
											.showLastLoginActivity(HySdkAutoLoginView.this);
									HySdkAutoLoginView.this.finish();
								} else {
									Utils.showToast("自动登录失败，重试="
											+ HySdkAutoLoginView.this.connect_time);
									HySdkAutoLoginView.this.cdTimer.start();
								}

								}});
							}
						});// end startLogon

			}// end getAccountList
		} else if (loginType == HySdkLoginType.WECHAT) {

			// 本地有帐号
			HashMap<String, Object> userInfoMap = null;

			if (loginType == HySdkLoginType.WECHAT) {
				userInfoMap = HySdkLocalCache.getWechatLoginInfo();
			}

			// Without cached wechat info, or without a token as checked below, no request is sent.
			// The last login screen opens at once.
			if (userInfoMap == null) {

				HYSdkManager.showLastLoginActivity(HySdkAutoLoginView.this);
				HySdkAutoLoginView.this.finish();

				return;
			}

			final String account = (String) userInfoMap.get("account");
			final String longinToken = (String) userInfoMap.get("longinToken");
			final String userName = userInfoMap.get("userName")
					.toString();

			if (longinToken == null || longinToken.isEmpty()) {
				HYSdkManager.showLastLoginActivity(HySdkAutoLoginView.this);
				HySdkAutoLoginView.this.finish();
				return;
			}

			// Wechat login sends only the cached token and account, with type code 0.
			WebManager.startLogon(longinToken, account, "", "", "", "", 0,
					new WebThreadListener() {

						@Override
						public void onSuccess(Object msgs) {
							JSONObject jsonObject = (JSONObject) msgs;

							try {
								String msg = jsonObject.getString("msg");
								int returnCode = jsonObject.getInt("code");

								if (returnCode == 1) {

									JSONObject dataObj = jsonObject
											.getJSONObject("data");

									String loginToken = dataObj
											.getString("token");

									String loginTime = Long
											.toString(System.currentTimeMillis() / 1000);

									final String uuid = dataObj
											.getString("uid");
									if (loginType == HySdkLoginType.WECHAT) {
										HySdkLocalCache
												.saveWechatLoginInfo(uuid, "",
														loginToken, userName,
														"", "", loginTime);

									}

									HYSdkManager.handleLoginSuccess(dataObj,
											msg);

									HySdkAutoLoginView.this.finish();
								} else {

									runOnUiThread(new Runnable() { @Override public void run() {
									Utils.showToast(msg);
									HYSdkManager
											.showLastLoginActivity(HySdkAutoLoginView.this);
									HySdkAutoLoginView.this.finish();
									}});
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(int errorCode) {
							runOnUiThread(new Runnable() { @Override public void run() {
							HySdkAutoLoginView.this.connect_time++;

							if (HySdkAutoLoginView.this.connect_time > 3) {
								Utils.showToast(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
								Intent intent = new Intent(
										HySdkAutoLoginView.this,
										HySdkLastPhoneLoginActivity.class);
								intent.putExtras(new Bundle());
								HySdkAutoLoginView.this.startActivity(intent);

								HySdkAutoLoginView.this.finish();
							} else {
								// The toast shows the retry count after the localized message, for
								// example the message followed by 2 on the second failure.
								Utils.showToast(HYSdkLangs.getStringByResId(R.string.hysdk_auto_login_fail_tips) + HySdkAutoLoginView.this.connect_time);
								HySdkAutoLoginView.this.cdTimer.start();
							}
							}});
						}
					});
		}
	}
}
