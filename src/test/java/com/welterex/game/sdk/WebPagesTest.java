package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.SDKWebViewAndroidJS;
import com.welterex.game.sdk.common.SdkCommlWebView;
import com.welterex.game.sdk.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class WebPagesTest extends SdkTestBase {
	static final List<String> PAGE_MESSAGES = new ArrayList<>();

	static class Caller extends SDKWebViewAndroidJS {
		@Override
		public void messages(JSONObject message) {
			PAGE_MESSAGES.add(message.toString());
		}
	}

	@Test
	public void agreementsOpenWithTitleAndCloseButtonCloses() {
		HYSdkManager.showPrivacyAgreementView();
		Intent privacy = waitForStarted(SdkCommlWebView.class);
		assertEquals("隐私保密协议", privacy.getStringExtra("titleStr"));
		assertTrue(privacy.getStringExtra("webUrl").contains("/agreement/hy_privacy_agreement.html?rd_num="));

		HYSdkManager.showUserProtoView();
		Intent intent = waitForStarted(SdkCommlWebView.class);
		assertTrue(intent.getStringExtra("webUrl").contains("/agreement/hy_user_proto.html?rd_num="));
		SdkCommlWebView page = open(SdkCommlWebView.class, intent);
		assertEquals(intent.getStringExtra("webUrl"), shadowOf(webView(page)).getLastLoadedUrl());
		assertEquals("用户协议", ((TextView) view(page, "titleLabel")).getText().toString());
		click(page, "iv_close");
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageGoBackClosesAndOtherMessagesReachCaller() {
		PAGE_MESSAGES.clear();
		SdkCommlWebView page = open(SdkCommlWebView.class, new Intent(game, SdkCommlWebView.class)
				.putExtra("webUrl", "https://pages.example/p.html").putExtra("isAddCloseListens", true)
				.putExtra("androidJS", new Caller()));
		SdkCommlWebView.SDKComWebViewAndroidJS js = (SdkCommlWebView.SDKComWebViewAndroidJS)
				shadowOf(webView(page)).getJavascriptInterface("androidjs");
		js.messages("{\"action\":\"PayResult\",\"status\":1}");
		js.messages("{\"status\":2}");
		assertEquals(List.of("{\"action\":\"PayResult\",\"status\":1}"), PAGE_MESSAGES);
		assertFalse(page.isFinishing());
		js.messages("{\"action\":\"GoBack\"}");
		assertTrue(page.isFinishing());
		assertEquals(1, PAGE_MESSAGES.size());
	}

	@Test
	public void linkToAnotherAppOpensThatApp() {
		SdkCommlWebView page = open(SdkCommlWebView.class, new Intent(game, SdkCommlWebView.class).putExtra("webUrl", "http://127.0.0.1/a.html"));
		WebView web = webView(page);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
		assertEquals("http://127.0.0.1/a.html", shadowOf(web).getLastLoadedUrl());
		Intent app = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals("weixin://wap/pay?prepayid=1", app.getDataString());
	}

	private static android.view.View view(SdkCommlWebView page, String id) {
		return page.findViewById(AppConfig.resourceId(page, id, "id"));
	}

	private static WebView webView(SdkCommlWebView page) {
		return (WebView) view(page, "web_pay");
	}
}
