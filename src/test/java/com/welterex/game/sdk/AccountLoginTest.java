/*
 * Drives the account-password login screen end to end against the test server. A registered
 * account logs in, and the game's login callback receives its userName, uid and token. Refused
 * attempts (agreement not ticked, blank password, wrong password) are checked by their toasts and
 * by how many login forms reached the server. received(path) serves as the list of forms the
 * server got on that path.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.floatingview.FloatingMagnetView;
import com.welterex.game.sdk.user.HySdkRealNameActivity;
import com.welterex.game.sdk.user.LoginActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginTest extends SdkTestBase {

	/**
	 * Reads an EditText of the screen by its resource name, resolved at run time through
	 * AppConfig.resourceId.
	 */
	private static String text(LoginActivity screen, String id) {
		return ((EditText) screen.findViewById(AppConfig.resourceId(screen, id, "id"))).getText().toString();
	}

	private static long loginsOf(String user) {
		// Counts only this test's account, so logins from other tests do not change the number.
		return received("/user/login").stream().filter(r -> user.equals(r.get("user_name"))).count();
	}

	@Test
	public void loginRunsLoginSuccessAndPrefillsTheNextScreen() throws Exception {
		initSdk();
		HYSdkManager.onStart(game);
		String user = uniqueName();
		registerOnServer(user, "pw123456");
		// Index 0 holds the success result and index 1 the failure message, as the assertions
		// below read them.
		AtomicReference<Object>[] login = callback("login");

		loginOnScreen(user, "pw123456");
		waitFor("login callback", () -> login[0].get() != null);
		JSONObject got = (JSONObject) login[0].get();
		assertEquals(user, got.getString("userName"));
		assertEquals(AppConfig.uid, got.getString("uid"));
		assertEquals(AppConfig.token, got.getString("token"));
		assertFalse(AppConfig.token.isEmpty());
		assertTrue(AppConfig.isStartHeartbeat);
		ViewGroup frame = game.findViewById(android.R.id.content);
		waitFor("floating ball", () -> frame.getChildCount() > 0
				&& frame.getChildAt(frame.getChildCount() - 1) instanceof FloatingMagnetView);
		// After login the real-name screen starts as not forced. isForce is read with a default of
		// true, so a missing extra would fail here.
		assertFalse(waitForStarted(HySdkRealNameActivity.class).getBooleanExtra("isForce", true));

		// A fresh login screen should prefill the account just used, password included.
		LoginActivity next = open(LoginActivity.class);
		assertEquals(user, text(next, "edit_user"));
		assertEquals("pw123456", text(next, "edit_pwd"));
	}

	@Test
	public void loginIsRefusedWithoutAgreementEmptyPasswordOrWrongPassword() throws Exception {
		initSdk();
		String user = uniqueName();
		registerOnServer(user, "pw123456");
		AtomicReference<Object>[] login = callback("login");
		LoginActivity screen = open(LoginActivity.class);
		type(screen, "edit_user", user);
		type(screen, "edit_pwd", "pw123456");
		click(screen, "login");
		// This refusal and the blank-password one come back at once, with no request sent. The
		// wrong password needs a server reply, hence waitForToast.
		assertEquals("请认真阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

		click(screen, "chk_is_agree_proto");
		type(screen, "edit_pwd", "");
		click(screen, "login");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		type(screen, "edit_pwd", "wrong123");
		click(screen, "login");
		waitForToast("账号或密码错误");
		waitFor("login onFail", () -> "账号或密码错误".equals(login[1].get()));
		assertNull(login[0].get());
		assertFalse(AppConfig.isLogin);
		// Exactly one login form reached the server, so the two early refusals sent nothing.
		assertEquals(1, loginsOf(user));
	}
}
