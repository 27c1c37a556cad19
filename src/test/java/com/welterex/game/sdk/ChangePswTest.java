/*
 * Tests password changes and the cache they leave behind. The new password and token are stored
 * for the account, or for a phone-login account under its phone entry. The first test also checks
 * that the cancellation link opens the web view with uid and game_id appended.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welterex.game.sdk.common.SdkCommlWebView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkAccountManageActivity;
import com.welterex.game.sdk.user.HySdkResetPswActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.web.WebCfg;
import com.welterex.game.sdk.web.WebManager;

import java.util.HashMap;

import org.junit.Test;

public class ChangePswTest extends SdkTestBase {

	@Test
	public void changesPasswordAndOpensCancellationPage() throws Exception {
		String user = uniqueName();
		registerOnServer(user, "pwd123");
		loginOnScreen(user, "pwd123");
		String old = AppConfig.token;
		HySdkAccountManageActivity m = open(HySdkAccountManageActivity.class);
		TextView label = m.findViewById(AppConfig.resourceId(m, "accountLabel", "id"));
		assertEquals(user, label.getText().toString());

		click(m, "cancelAccount");
		Intent web = waitForStarted(SdkCommlWebView.class);
		// Built from WebCfg.CANCEL_PROTOCOL_URL, so the link follows whichever host
		// initWebConfiguration set last.
		assertEquals(WebCfg.CANCEL_PROTOCOL_URL + "?uid=" + AppConfig.uid + "&game_id=1001", web.getStringExtra("webUrl"));
		assertTrue(web.getBooleanExtra("isAddCloseListens", false));

		click(m, "changePswBtn");
		HySdkResetPswActivity s = open(HySdkResetPswActivity.class, waitForStarted(HySdkResetPswActivity.class));
		type(s, "edit_old_psw", "pwd123");
		type(s, "edit_new_pwd", "pwd456");
		click(s, "cfm_change_btn");
		waitFor("change", s::isFinishing);
		assertNotEquals(old, AppConfig.token);
		HashMap<?, ?> cached = HySdkLocalCache.getUserInfo(AppConfig.uid);
		assertEquals("pwd456", cached.get("pwd"));
		assertEquals(AppConfig.token, cached.get("longinToken"));
		// A fresh login with the new password shows the server took the change, not only the
		// cache.
		assertEquals(1, call(l -> WebManager.startLogon("", "", user, "pwd456", "", "", 1, l)).getInt("code"));
	}

	@Test
	public void phoneLoginAccountCachesNewPassword() throws Exception {
		String phone = phoneLoginOnScreen();
		call(l -> WebManager.onReqSrv2SendForgetPswSms(null, phone, l));
		String code = sms(phone);
		// Gives the phone account a password the test knows, since the screen asks for the old
		// one.
		assertEquals(1, call(l -> WebManager.onReqFindPsw(null, phone, code, "pwd123", l)).getInt("code"));
		HySdkResetPswActivity s = open(HySdkResetPswActivity.class);
		type(s, "edit_old_psw", "pwd123");
		type(s, "edit_new_pwd", "pwd456");
		click(s, "cfm_change_btn");
		waitFor("change", s::isFinishing);
		assertEquals("pwd456", HySdkLocalCache.getPhoneUserInfo(phone).get("pwd"));
		assertEquals(AppConfig.token, HySdkLocalCache.getPhoneUserInfo(phone).get("longinToken"));
	}
}
