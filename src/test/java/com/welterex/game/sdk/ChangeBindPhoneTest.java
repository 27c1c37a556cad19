/*
 * Tests moving an account's bound phone to a new number, which needs an SMS code for both the
 * current and the new number. change checks that a new token is issued and the new number stored.
 * The tests then check the local cache for a phone-login account and for a password account logged
 * in with its bound phone as name. They also check that leaving during the code countdowns frees
 * both code buttons.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkChangeBindPhoneActivity;
import com.welterex.game.sdk.user.HySdkShowBindPhoneActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.web.WebManager;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChangeBindPhoneTest extends SdkTestBase {

	private static String code(Activity s, String button, String phone) throws Exception {
		ShadowToast.reset();
		click(s, button);
		// Any toast is taken as the code request's reply; the reset above keeps an older toast
		// from passing.
		waitFor("SMS sent", () -> ShadowToast.getTextOfLatestToast() != null);
		return sms(phone);
	}

	/** Changes the bound phone on the change screen; returns the new phone. */
	private static String change(HySdkChangeBindPhoneActivity s, String phone) throws Exception {
		String old = AppConfig.token, newPhone = uniquePhone();
		type(s, "edit_phone_num", phone);
		type(s, "edit_new_phone", newPhone);
		type(s, "edit_captcha_code", code(s, "btn_req_captcha_code", phone));
		type(s, "edit_new_captcha_code", code(s, "btn_req_new_captcha_code", newPhone));
		click(s, "cfm_btn");
		waitFor("change", s::isFinishing);
		assertEquals(newPhone, AppConfig.bindPhoneNum);
		// A phone change issues a new token, which ends up in AppConfig.
		assertNotEquals(old, AppConfig.token);
		return newPhone;
	}

	@Test
	public void changesBoundPhoneOfPhoneLoginAccount() throws Exception {
		String phone = phoneLoginOnScreen();

		HySdkShowBindPhoneActivity show = open(HySdkShowBindPhoneActivity.class);
		TextView label = show.findViewById(AppConfig.resourceId(show, "phone_num_label", "id"));
		// The number is shown masked from the fourth to the seventh digit: 13812345678 shows as
		// 138****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), label.getText().toString());
		click(show, "cfm_btn");
		String newPhone = change(open(HySdkChangeBindPhoneActivity.class, waitForStarted(HySdkChangeBindPhoneActivity.class)), phone);
		assertEquals(newPhone, HySdkLocalCache.getPhoneAccountList(true).get(0));
		assertEquals(AppConfig.token, HySdkLocalCache.getPhoneUserInfo(newPhone).get("longinToken"));
	}

	@Test
	public void leavingDuringCountdownsFreesBothCodeButtons() throws Exception {
		String phone = phoneLoginOnScreen(), newPhone = uniquePhone();
		ActivityController<HySdkChangeBindPhoneActivity> c = Robolectric.buildActivity(HySdkChangeBindPhoneActivity.class).setup();
		type(c.get(), "edit_phone_num", phone);
		type(c.get(), "edit_new_phone", newPhone);
		code(c.get(), "btn_req_captcha_code", phone);
		code(c.get(), "btn_req_new_captcha_code", newPhone);
		assertCodeButtonsFreeAfterReturn(c, "btn_req_captcha_code", "btn_req_new_captcha_code");
	}

	@Test
	public void rewritesAccountCachedUnderPhoneLoginName() throws Exception {
		String user = uniqueName(), phone = uniquePhone();
		registerOnServer(user, "pwd123");
		// Logs in and binds through the API, not the screen, so the only screen login is the one
		// below with the phone as user name.
		JSONObject d = call(l -> WebManager.startLogon("", "", user, "pwd123", "", "", 1, l)).getJSONObject("data");
		AppConfig.uid = d.getString("uid");
		AppConfig.token = d.getString("token");
		call(l -> WebManager.onReqSrv2SendBindSms(null, phone, l));
		String c = sms(phone);
		assertEquals(1, call(l -> WebManager.onReqBindPhone(null, phone, c, l)).getInt("code"));
		loginOnScreen(phone, "pwd123");

		// The account cached under the old phone name must be rewritten with the new number and
		// token.
		String newPhone = change(open(HySdkChangeBindPhoneActivity.class), phone);
		HashMap<?, ?> cached = HySdkLocalCache.getUserInfo(AppConfig.uid);
		assertEquals(newPhone, cached.get("loginAcctName"));
		assertEquals(AppConfig.token, cached.get("longinToken"));
	}
}
