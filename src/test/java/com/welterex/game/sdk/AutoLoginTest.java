/*
 * Tests the auto-login screen that appears once an account has logged in. After its countdown it
 * logs the cached account in again and closes; cancel opens the login screen instead. With the
 * host pointed at a closed port, it retries three times with a numbered toast each time, then
 * reports the network failure and falls back to the login screen. The main looper's clock is
 * advanced by hand to run the countdowns.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkAutoLoginView;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.web.WebCfg;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AutoLoginTest extends SdkTestBase {
	private String user;

	/** Logs an account in once through the login screen, so it is the cached last account. */
	private AtomicReference<Object>[] cachedAccount() throws Exception {
		initSdk();
		user = uniqueName();
		registerOnServer(user, "pw123456");
		AtomicReference<Object>[] login = callback("login");
		loginOnScreen(user, "pw123456");
		waitFor("first login callback", () -> login[0].get() != null);
		// Cleared so the later waits see only the auto-login's own callback.
		login[0].set(null);
		return login;
	}

	private static void countdown() {
		// Advances simulated main-looper time by two seconds, which these tests use to run one
		// countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Lets the clock run until that toast shows (a retry restarts the countdown from a request thread). */
	private static void toastAfterCountdown(String text) {
		waitFor(text, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return text.equals(ShadowToast.getTextOfLatestToast());
		});
	}

	private long loginsOfUser() {
		return received("/user/login").stream().filter(r -> user.equals(r.get("user_name"))).count();
	}

	@Test
	public void countdownLogsTheLastAccountIn() throws Exception {
		AtomicReference<Object>[] login = cachedAccount();
		String firstToken = AppConfig.token;
		HySdkAutoLoginView view = open(HySdkAutoLoginView.class);
		TextView label = view.findViewById(AppConfig.resourceId(view, "user_name_label", "id"));
		assertEquals(user, label.getText().toString());

		countdown();
		waitFor("login callback", () -> login[0].get() != null);
		JSONObject got = (JSONObject) login[0].get();
		assertEquals(user, got.getString("userName"));
		// A new token shows that a real login request was made, not that the cached token was
		// handed back.
		assertNotEquals(firstToken, got.getString("token"));
		waitFor("auto-login screen closed", view::isFinishing);
	}

	@Test
	public void cancelOpensLoginScreenAndNetworkErrorsRetryThenFallBack() throws Exception {
		AtomicReference<Object>[] login = cachedAccount();
		HySdkAutoLoginView cancelled = open(HySdkAutoLoginView.class);
		click(cancelled, "cancelBtn");
		waitForStarted(LoginActivity.class);
		countdown();

		// Port 1 on loopback refuses connections, so each login attempt fails as onError(-1).
		WebCfg.initWebConfiguration("http://127.0.0.1:1", WebCfg.WEB_PAY_TEST);
		try {
			open(HySdkAutoLoginView.class);
			for (int i = 1; i <= 3; i++) {
				toastAfterCountdown("自动登录失败，重试=" + i);
			}
			toastAfterCountdown("网络连接失败，请检查您的网络连接");
			waitForStarted(LoginActivity.class);
		} finally {
			// Restores the test host so later tests reach the server again.
			WebCfg.initWebConfiguration(WebCfg.HOST_TEST, WebCfg.WEB_PAY_TEST);
		}
		assertNull(login[0].get());
		// Only cachedAccount's login reached the server: the cancelled screen sent none, and the
		// retries never connected.
		assertEquals(1, loginsOfUser());
	}
}
