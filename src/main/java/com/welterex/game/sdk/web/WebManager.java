/*
 * Requests to the SDK server. Each method sends one form-encoded UTF-8 POST to HOST + path with
 * game_id, uid, token, time and sign (Utils.sha1Encode of all other params), on its own
 * WebThreadTask. The reply is JSON {code, msg, data}; code 1 means success.
 */
package com.welterex.game.sdk.web;

import android.content.Context;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class WebManager {

	/**
	 * Builds the signed form for every request. The common fields go in first, so a same-named key
	 * in params replaces them; startLogon does this for token and uid. The sign is computed over
	 * the merged map before it is added, so it never covers itself. A signing exception is only
	 * printed, and the form is then sent without sign. The started task is returned so the caller
	 * can cancel delivery.
	 */
	private static WebThreadTask post(String path, HashMap<String, Object> params, WebThreadListener listener) {
		HashMap<String, Object> all = new HashMap<String, Object>();
		all.put("game_id", AppConfig.gameId);
		all.put("uid", AppConfig.uid);
		all.put("token", AppConfig.token);
		all.put("time", Utils.getCurrentTimeSeconds());
		all.putAll(params);
		try {
			all.put("sign", Utils.sha1Encode(all));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WebThreadTask(WebCfg.HOST + path, all, listener).start();
	}

	/**
	 * Device identity fields for init and action reports. The map is new on each call, so a caller
	 * may add keys to it.
	 */
	private static HashMap<String, Object> deviceParams() {
		return params("imei", AppConfig.imei, "model", AppConfig.model, "device_info", AppConfig.deviceInfo,
				"oaid", HYSdkManager.getOaid(), "android_id", HYSdkManager.getAndroidId(),
				"hy_device_id", HYSdkManager.getHyDeviceId(), "package", Utils.getPkgName(),
				"version", Utils.getAppVerCode());
	}

	//初始化
	public static WebThreadTask sendInitReq(WebThreadListener listener) {
		return post("/sdk/init", deviceParams(), listener);
	}

	//客户端激活、注册等行为上报
	public static WebThreadTask sendSdkActionInfo(Context context, String actionType) {
		HashMap<String, Object> params = deviceParams();
		// Added to the device map, so the report carries the device fields plus action_type.
		params.put("action_type", actionType);
		// The server's answer is discarded: ignore() drops both success and error.
		return post("/sdk/action", params, ignore());
	}

	//数据统计
	public static WebThreadTask logAction(String actionType, JSONObject obj) {
		// A null obj is sent as an empty JSON object. WebThreadTask turns the JSONObject into its
		// JSON text through String.valueOf when it builds the body.
		return post("/sdk/log_action", params("action_type", actionType, "data", obj == null ? new JSONObject() : obj),
				ignore());
	}

	//心跳
	public static WebThreadTask sendHeartbeatCheckRes(WebThreadListener listener) {
		// Carries only the common fields and sign.
		return post("/sdk/heartbeat", params(), listener);
	}

	/**
	 * 登录: loginType 1 账号密码(用户名、手机号或uid), 2 手机号+验证码 或 uid+token, 0 uid+token(微信)
	 */
	public static WebThreadTask startLogon(String token, String uid, String userName, String pwd, String mobile,
			String code, int loginType, WebThreadListener listener) {
		// The token and uid passed here replace AppConfig's in post, even when they are blank.
		// loginType is sent as its decimal text.
		return post("/user/login", params("token", token, "uid", uid, "user_name", userName, "password", pwd,
				"mobile", mobile, "code", code, "login_type", loginType), listener);
	}

	public static WebThreadTask startRegister(Context context, String userName, String pwd, WebThreadListener listener) {
		return post("/user/register", params("user_name", userName, "password", pwd), listener);
	}

	public static WebThreadTask startWechatLogin(String wxCode, WebThreadListener listener) {
		return post("/user/wechat_login", params("wx_code", wxCode), listener);
	}

	public static WebThreadTask startChangePassword(Context context, String userName, String oldPwd, String newPwd,
			WebThreadListener listener) {
		return post("/user/change_password",
				params("user_name", userName, "old_password", oldPwd, "new_password", newPwd), listener);
	}

	//实名认证
	public static WebThreadTask sendRealNameReq(Context context, String realName, String idCard, WebThreadListener listener) {
		return post("/user/real_name", params("real_name", realName, "id_card", idCard), listener);
	}

	public static WebThreadTask reqPhoneLoginVerifyCodeSms(Context context, String mobile, WebThreadListener listener) {
		return post("/sms/login", params("mobile", mobile), listener);
	}

	public static WebThreadTask onReqSrv2SendBindSms(Context context, String mobile, WebThreadListener listener) {
		return post("/sms/bind", params("mobile", mobile), listener);
	}

	public static WebThreadTask onReqSrv2SendForgetPswSms(Context context, String mobile, WebThreadListener listener) {
		return post("/sms/find_password", params("mobile", mobile), listener);
	}

	/**
	 * 改绑验证码: smsType 1 原手机, 2 新手机
	 */
	public static WebThreadTask onReqSrv2SendUnbindSms(Context context, String mobile, int smsType, WebThreadListener listener) {
		return post("/sms/change_phone", params("mobile", mobile, "sms_type", smsType), listener);
	}

	public static WebThreadTask onReqBindPhone(Context context, String mobile, String code, WebThreadListener listener) {
		return post("/user/bind_phone", params("mobile", mobile, "code", code), listener);
	}

	public static WebThreadTask onReqUnbindPhone(Context context, String mobile, String code, String newMobile,
			String newCode, WebThreadListener listener) {
		// Sends the current number with its code and the new number with its code in one request.
		return post("/user/change_phone",
				params("mobile", mobile, "code", code, "new_mobile", newMobile, "new_code", newCode), listener);
	}

	public static WebThreadTask onReqFindPsw(Context context, String mobile, String code, String newPwd,
			WebThreadListener listener) {
		return post("/user/find_password", params("mobile", mobile, "code", code, "new_password", newPwd), listener);
	}

	//防沉迷充值检测
	public static WebThreadTask sendIapAntiAddictionReq(Context context, String roleLev, String amount, String uid,
			WebThreadListener listener) {
		// This uid replaces AppConfig.uid in the signed form, because params are merged last.
		return post("/pay/anti_addiction", params("role_lev", roleLev, "amount", amount, "uid", uid), listener);
	}

	//支付配置
	public static WebThreadTask sendPaySettingReq(Context context, String roleLev, String platformId,
			WebThreadListener listener) {
		return post("/pay/setting", params("role_lev", roleLev, "platform_id", platformId), listener);
	}

	/**
	 * Reads the arguments as key, value pairs: params("a", 1, "b", 2) gives {a=1, b=2}. An odd
	 * count throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and
	 * a repeated key keeps the later value.
	 */
	private static HashMap<String, Object> params(Object... keysAndValues) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/**
	 * A new listener that drops both outcomes, for reports whose answer is not needed.
	 */
	private static WebThreadListener ignore() {
		return new WebThreadListener() {
			@Override
			public void onSuccess(Object json) {
			}

			@Override
			public void onError(int code) {
			}
		};
	}
}
