/*
 * The pay screen: SdkCommlWebView showing the pay page WebCfg.WEB_PAY + WebCfg.ACTION_PAY with the
 * order from the extra "sj_pay_info", the game id, uid, token, time and an SDK sign as a query
 * string. The page ends it with the message {"action":"PayResult","code":1} when paid (any other
 * code: not paid); the close button counts as cancelled. Either way the pay callback is told once
 * (onSuccess / onFail with the message), the result is RESULT_OK / RESULT_CANCELED, and the screen
 * closes. Nothing but the page answers paid.
 */
package com.welterex.game.sdk.pay;

import android.os.Bundle;
import android.view.View;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HyGameSdkCallback;
import com.welterex.game.sdk.common.SDKWebViewAndroidJS;
import com.welterex.game.sdk.common.SdkCallbackType;
import com.welterex.game.sdk.common.SdkCommlWebView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebCfg;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HYSdkPayActivity extends SdkCommlWebView {
	//支付结果消息
	public static final String ACTION_PAY_RESULT = "PayResult";
	//支付结果只回调一次
	private boolean isPayResultSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras SdkCommlWebView reads are put into this screen's own Intent before its
		// onCreate reads them. The order must be present (realPayment always puts it).
		HYSdkPayInfo payInfo = getIntent().getParcelableExtra("sj_pay_info");
		getIntent().putExtra("webUrl", WebCfg.WEB_PAY + WebCfg.ACTION_PAY + "?" + queryStringWithParam(payParams(payInfo)));
		getIntent().putExtra("titleStr", "支付");
		// Page messages arrive on the JavaScript bridge thread, so the result is handled on the UI
		// thread. The callback stays in this process's Intent and is never serialized.
		getIntent().putExtra("androidJS", new SDKWebViewAndroidJS() {
			@Override
			public void messages(final JSONObject message) {
				if (!ACTION_PAY_RESULT.equals(message.optString("action"))) {
					return;
				}
				final boolean isPaid = message.optInt("code", 0) == 1;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPayResult(isPaid, message);
					}
				});
			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * The query of the pay page. Every value is a String (queryStringWithParam casts them), a
	 * missing order field is sent as "". sign = Utils.sha1Encode of all the other keys.
	 */
	private HashMap<String, Object> payParams(HYSdkPayInfo payInfo) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("amount", textOf(payInfo.getAmount()));
		params.put("product_id", textOf(payInfo.getProductId()));
		params.put("product_name", textOf(payInfo.getProductName()));
		params.put("cp_sign", textOf(payInfo.getSign()));
		params.put("notify_url", textOf(payInfo.getNotifyUrl()));
		params.put("extra_info", textOf(payInfo.getExtraInfo()));
		params.put("role_lev", textOf(payInfo.getRoleLev()));
		params.put("cp_order_id", textOf(payInfo.getCpOrderId()));
		params.put("cp_platform_id", textOf(payInfo.getCpPlatformId()));
		params.put("game_id", String.valueOf(AppConfig.gameId));
		params.put("uid", textOf(AppConfig.uid));
		params.put("token", textOf(AppConfig.token));
		params.put("time", String.valueOf(Utils.getCurrentTimeSeconds()));
		try {
			params.put("sign", Utils.sha1Encode(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private static String textOf(String value) {
		return value == null ? "" : value;
	}

	@Override
	public void onClick(View v) {
		// The close button is a cancelled payment.
		if (v.getId() == AppConfig.resourceId(this, "iv_close", "id")) {
			JSONObject cancel = new JSONObject();
			try {
				cancel.put("action", ACTION_PAY_RESULT);
				cancel.put("code", 0);
				cancel.put("msg", "取消支付");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			onPayResult(false, cancel);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Tells the pay callback (if one is set), sets the result for the game's onActivityResult
	 * (PAY_RESULT_CODE) and closes. Only the first result counts.
	 */
	private void onPayResult(boolean isPaid, JSONObject result) {
		if (isPayResultSent) {
			return;
		}
		isPayResultSent = true;
		HyGameSdkCallback payCallback = HYSdkManager.getGameSdkCallback(SdkCallbackType.PAY);
		if (isPaid) {
			if (payCallback != null) {
				payCallback.onSuccess(result);
			}
			setResult(RESULT_OK);
		} else {
			if (payCallback != null) {
				payCallback.onFail(result);
			}
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
