/*
 * Tests the payment path from the game's call to the pay page. An uncertified player is sent to
 * real-name and a minor is refused, in both cases without the pay screen starting. A certified
 * adult's call starts the pay screen for result, and its web view loads a signed pay URL carrying
 * the order, the game and the login. A PayResult message through the page's JavaScript bridge
 * reports success or failure, and closing the screen also reports failure.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.SdkCommlWebView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.pay.HYSdkPayActivity;
import com.welterex.game.sdk.pay.HYSdkPayInfo;
import com.welterex.game.sdk.user.HySdkRealNameActivity;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebCfg;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PaymentTest extends SdkTestBase {

	/** Logs a new account in; returns the optional real-name screen its first login opens. */
	private HySdkRealNameActivity login() throws Exception {
		String user = uniqueName();
		registerOnServer(user, "pw123456");
		initSdk();
		loginOnScreen(user, "pw123456");
		// The first login of a new account opens real-name, so this returns that screen, opened
		// from the started intent.
		return open(HySdkRealNameActivity.class, waitForStarted(HySdkRealNameActivity.class));
	}

	private static void certify(HySdkRealNameActivity screen, String idCard) {
		type(screen, "edit_real_name", "张三");
		type(screen, "edit_id_card", idCard);
		click(screen, "btn_real_name_cfm");
		// Waits for the certified flag rather than for the screen to close.
		waitFor("certified", () -> AppConfig.isCertified == 1);
	}

	private void pay() {
		// A fixed order of o42, 6.00 and 钻石, which the adult test finds again in the pay URL.
		HYSdkManager.payment(game, "o42", "6.00", "item1", "钻石", "10", "cpsign", "http://n", "ex", "p1");
	}

	private boolean payStarted() {
		Intent intent;
		boolean started = false;
		// Drains all started intents and reports whether any was the pay screen, so earlier starts
		// do not carry into the next check.
		while ((intent = shadowOf(game.getApplication()).getNextStartedActivity()) != null) {
			started |= intent.getComponent().getClassName().equals(HYSdkPayActivity.class.getName());
		}
		return started;
	}

	private static SdkCommlWebView.SDKComWebViewAndroidJS bridge(Activity pay) {
		WebView web = pay.findViewById(AppConfig.resourceId(pay, "web_pay", "id"));
		// The pay page's bridge, registered on the web view under the name androidjs.
		return (SdkCommlWebView.SDKComWebViewAndroidJS) shadowOf(web).getJavascriptInterface("androidjs");
	}

	@Test
	public void uncertifiedGetsRealNameAndMinorIsRefused() throws Exception {
		HySdkRealNameActivity first = login();
		pay();
		waitForStarted(HySdkRealNameActivity.class);
		// An uncertified pay opens real-name instead of the pay screen.
		assertFalse(payStarted());

		// Certifies with an id that the refusal toast below shows is treated as a minor's.
		certify(first, "110101201001010011");
		pay();
		waitForToast("根据国家规定，未成年人暂不支持充值");
		assertFalse(payStarted());
	}

	@Test
	public void adultPaysThroughThePayPage() throws Exception {
		certify(login(), "11010119900101001X");
		AtomicReference<Object>[] payCb = callback("pay");
		pay();
		AtomicReference<IntentForResult> started = new AtomicReference<>();
		// The pay screen is started for result, so started-for-result intents are polled until the
		// pay one appears.
		waitFor("pay screen", () -> {
			IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent().getClassName().equals(HYSdkPayActivity.class.getName())) {
				started.set(next);
			}
			return started.get() != null;
		});
		assertEquals(HYSdkManager.PAY_RESULT_CODE, started.get().requestCode);
		Intent intent = started.get().intent;
		assertEquals(HYSdkPayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("o42", ((HYSdkPayInfo) intent.getParcelableExtra("sj_pay_info")).getCpOrderId());

		HYSdkPayActivity pay = open(HYSdkPayActivity.class, intent);
		WebView web = pay.findViewById(AppConfig.resourceId(pay, "web_pay", "id"));
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL is passed as the assert message so that a failure shows it.
		assertTrue(url, url.startsWith(WebCfg.WEB_PAY + "pay.html?"));
		Uri uri = Uri.parse(url);
		HashMap<String, Object> params = new HashMap<>();
		for (String key : uri.getQueryParameterNames()) {
			params.put(key, uri.getQueryParameter(key));
		}
		assertEquals("o42", params.get("cp_order_id"));
		assertEquals("6.00", params.get("amount"));
		assertEquals("钻石", params.get("product_name"));
		assertEquals("1001", params.get("game_id"));
		assertEquals(AppConfig.uid, params.get("uid"));
		assertEquals(AppConfig.token, params.get("token"));
		// The sign is computed over all the other query parameters, so it is taken out before
		// recomputing and comparing.
		Object sign = params.remove("sign");
		assertEquals(Utils.sha1Encode(params), sign);

		// Simulates the page posting a PayResult with code 1.
		bridge(pay).messages("{\"action\":\"PayResult\",\"code\":1}");
		waitFor("pay onSuccess", () -> payCb[0].get() != null);
		assertNull(payCb[1].get());
		// Success sets RESULT_OK and finishes the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void failureMessageAndCloseAreCancelled() {
		AtomicReference<Object>[] payCb = callback("pay");
		HYSdkPayInfo order = new HYSdkPayInfo();
		order.setCpOrderId("o43");
		// A pay screen is opened directly with only a cp order id, and each of the two screens
		// gets its own copy of the intent.
		Intent intent = new Intent(game, HYSdkPayActivity.class).putExtra("sj_pay_info", order);

		HYSdkPayActivity failed = open(HYSdkPayActivity.class, new Intent(intent));
		bridge(failed).messages("{\"action\":\"PayResult\",\"code\":0}");
		// getAndSet clears the failure slot so that the close check below sees a new failure.
		waitFor("pay onFail", () -> payCb[1].getAndSet(null) != null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
		assertTrue(failed.isFinishing());

		HYSdkPayActivity closed = open(HYSdkPayActivity.class, new Intent(intent));
		click(closed, "iv_close");
		// Closing reports a failure and no success.
		assertTrue(payCb[1].get() != null && payCb[0].get() == null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
		assertTrue(closed.isFinishing());
	}
}
