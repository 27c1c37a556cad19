/*
 * Tests the saved-phone login screen after a phone login. The number is prefilled and a tap logs
 * in by token, renewing the token in memory, in the callback and in the phone cache. When the
 * token was made stale by another login, a toast shows and the phone login screen opens with the
 * number.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkLastPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkPhoneLoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.web.WebManager;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class LastPhoneLoginTest extends SdkTestBase {

	@Test
	public void savedPhoneLogsInByToken() throws Exception {
		String phone = phoneLoginOnScreen();
		// Kept to prove that the login issues a new token.
		String old = AppConfig.token;
		AtomicReference<Object>[] login = callback("login");
		HySdkLastPhoneLoginActivity s = open(HySdkLastPhoneLoginActivity.class);
		TextView edit = s.findViewById(AppConfig.resourceId(s, "edit_phone_num", "id"));
		// The screen prefills the number of the last phone login.
		assertEquals(phone, edit.getText().toString());
		click(s, "btn_phone_login");
		waitFor("login callback", () -> login[0].get() != null);
		assertNotEquals(old, AppConfig.token);
		assertEquals(AppConfig.token, ((JSONObject) login[0].get()).getString("token"));
		assertEquals(AppConfig.token, HySdkLocalCache.getPhoneUserInfo(phone).get("longinToken"));
	}

	@Test
	public void staleTokenShowsMessageAndOpensPhoneLogin() throws Exception {
		String phone = phoneLoginOnScreen();
		// A second login through the web layer with the current token and uid makes the saved
		// token stale, as the toast that follows shows.
		call(l -> WebManager.startLogon(AppConfig.token, AppConfig.uid, "", "", "", "", 2, l));
		click(open(HySdkLastPhoneLoginActivity.class), "btn_phone_login");
		waitForToast("登录已失效，请重新登录");
		assertEquals(phone, waitForStarted(HySdkPhoneLoginActivity.class).getStringExtra("phoneNum"));
	}
}
