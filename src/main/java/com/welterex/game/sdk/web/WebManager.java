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

	private static WebThreadTask post(String path, HashMap<String, Object> params, WebThreadListener listener) {
		HashMap<String, Object> all = new HashMap<String, Object>();
		all.put("game_id", AppConfig.gameId);
		all.put("uid", AppConfig.uid);
		all.put("token", AppConfig.token);
		all.put("time", Utils.getCreeentTimeMillis());
		all.putAll(params);
		try {
			all.put("sign", Utils.sha1Encode(all));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WebThreadTask(WebCfg.HOST + path, all, listener).start();
	}

	private static HashMap<String, Object> deviceParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("imei", AppConfig.imei);
		params.put("model", AppConfig.model);
		params.put("device_info", AppConfig.deviceInfo);
		params.put("oaid", HYSdkManager.getOaid());
		params.put("android_id", HYSdkManager.getAndroidId());
		params.put("hy_device_id", HYSdkManager.getHyDeviceId());
		params.put("package", Utils.getPkgName());
		params.put("version", Utils.getAppVerCode());
		return params;
	}

	//初始化
	public static WebThreadTask sendInitReq(WebThreadListener listener) {
		return post("/sdk/init", deviceParams(), listener);
	}

	//客户端激活、注册等行为上报
	public static WebThreadTask sendSdkActionInfo(Context context, String actionType) {
		HashMap<String, Object> params = deviceParams();
		params.put("action_type", actionType);
		return post("/sdk/action", params, ignore());
	}

	//数据统计
	public static WebThreadTask logAction(String actionType, JSONObject obj) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action_type", actionType);
		params.put("data", obj == null ? new JSONObject() : obj);
		return post("/sdk/log_action", params, ignore());
	}

	//心跳
	public static WebThreadTask sendHeartbeatCheckRes(WebThreadListener listener) {
		return post("/sdk/heartbeat", new HashMap<String, Object>(), listener);
	}

	/**
	 * 登录: loginType 1 账号密码(用户名、手机号或uid), 2 手机号+验证码 或 uid+token, 0 uid+token(微信)
	 */
	public static WebThreadTask startLogon(String token, String uid, String userName, String pwd, String mobile,
			String code, int loginType, WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("uid", uid);
		params.put("user_name", userName);
		params.put("password", pwd);
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("login_type", loginType);
		return post("/user/login", params, listener);
	}

	public static WebThreadTask startRegister(Context context, String userName, String pwd, WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_name", userName);
		params.put("password", pwd);
		return post("/user/register", params, listener);
	}

	public static WebThreadTask startWechatLogin(String wxCode, WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("wx_code", wxCode);
		return post("/user/wechat_login", params, listener);
	}

	public static WebThreadTask startChangePassword(Context context, String userName, String oldPwd, String newPwd,
			WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_name", userName);
		params.put("old_password", oldPwd);
		params.put("new_password", newPwd);
		return post("/user/change_password", params, listener);
	}

	//实名认证
	public static WebThreadTask sendRealNameReq(Context context, String realName, String idCard, WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("real_name", realName);
		params.put("id_card", idCard);
		return post("/user/real_name", params, listener);
	}

	public static WebThreadTask reqPhoneLoginVerifyCodeSms(Context context, String mobile, WebThreadListener listener) {
		return sms("/sms/login", mobile, listener);
	}

	public static WebThreadTask onReqSrv2SendBindSms(Context context, String mobile, WebThreadListener listener) {
		return sms("/sms/bind", mobile, listener);
	}

	public static WebThreadTask onReqSrv2SendForgetPswSms(Context context, String mobile, WebThreadListener listener) {
		return sms("/sms/find_password", mobile, listener);
	}

	/**
	 * 改绑验证码: smsType 1 原手机, 2 新手机
	 */
	public static WebThreadTask onReqSrv2SendUnbindSms(Context context, String mobile, int smsType, WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("sms_type", smsType);
		return post("/sms/change_phone", params, listener);
	}

	public static WebThreadTask onReqBindPhone(Context context, String mobile, String code, WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("code", code);
		return post("/user/bind_phone", params, listener);
	}

	public static WebThreadTask onReqUnbindPhone(Context context, String mobile, String code, String newMobile,
			String newCode, WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("new_mobile", newMobile);
		params.put("new_code", newCode);
		return post("/user/change_phone", params, listener);
	}

	public static WebThreadTask onReqFindPsw(Context context, String mobile, String code, String newPwd,
			WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("new_password", newPwd);
		return post("/user/find_password", params, listener);
	}

	//防沉迷充值检测
	public static WebThreadTask sendIapAntiAddictionReq(Context context, String roleLev, String amount, String uid,
			WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("role_lev", roleLev);
		params.put("amount", amount);
		params.put("uid", uid);
		return post("/pay/anti_addiction", params, listener);
	}

	//支付配置
	public static WebThreadTask sendPaySettingReq(Context context, String roleLev, String platformId,
			WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("role_lev", roleLev);
		params.put("platform_id", platformId);
		return post("/pay/setting", params, listener);
	}

	private static WebThreadTask sms(String path, String mobile, WebThreadListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		return post(path, params, listener);
	}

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
