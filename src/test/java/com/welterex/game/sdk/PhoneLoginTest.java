/*
 * Tests the SMS phone login screen. A code request starts a countdown, and a valid code logs in
 * and records the phone account in the cache. Leaving during the countdown frees the button. Bad
 * input is refused locally before any request, while a wrong code is refused by the server.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkPhoneLoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PhoneLoginTest extends SdkTestBase {

	/**
	 * Opens the screen with the number typed and the agreement box ticked.
	 */
	private HySdkPhoneLoginActivity screen(String phone) {
		HySdkPhoneLoginActivity s = open(HySdkPhoneLoginActivity.class);
		type(s, "edit_phone_num", phone);
		click(s, "chk_is_agree_proto");
		return s;
	}

	@Test
	public void smsCodeLogsIn() throws Exception {
		AtomicReference<Object>[] login = callback("login");
		String phone = uniquePhone();
		HySdkPhoneLoginActivity s = screen(phone);
		click(s, "btn_req_captcha_code");
		// After one second on the main looper, the button's text shows the countdown at 59
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59 秒", ((TextView) s.findViewById(AppConfig.resourceId(s, "btn_req_captcha_code", "id"))).getText().toString());
		waitForToast("验证码已发送");
		type(s, "edit_captcha_code", sms(phone));
		click(s, "btn_phone_login");
		waitFor("login callback", () -> login[0].get() != null);
		assertEquals(AppConfig.uid, ((JSONObject) login[0].get()).getString("uid"));
		assertTrue(AppConfig.isLogin);
		// Phone login records last login type 2 and puts the number first in the phone list.
		assertEquals(2, HySdkLocalCache.getLastLoginType());
		assertEquals(phone, HySdkLocalCache.getPhoneAccountList(true).get(0));
		assertEquals(AppConfig.uid, HySdkLocalCache.getPhoneUserInfo(phone).get("account"));
		assertEquals(((JSONObject) login[0].get()).getString("userName"), HySdkLocalCache.getPhoneUserInfo(phone).get("userName"));
	}

	@Test
	public void leavingDuringCountdownFreesCodeButton() {
		ActivityController<HySdkPhoneLoginActivity> c = Robolectric.buildActivity(HySdkPhoneLoginActivity.class).setup();
		type(c.get(), "edit_phone_num", uniquePhone());
		click(c.get(), "btn_req_captcha_code");
		waitForToast("验证码已发送");
		assertCodeButtonsFreeAfterReturn(c, "btn_req_captcha_code");
	}

	@Test
	public void refusesEmptyCodeBadPhoneAndWrongCode() throws Exception {
		// A seven-digit number fails the phone check.
		HySdkPhoneLoginActivity s = screen("1380000");
		click(s, "btn_req_captcha_code");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// With no code, the empty-code check fires before the phone check; once a code is typed,
		// the bad number is caught.
		click(s, "btn_phone_login");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(s, "edit_captcha_code", "123456");
		click(s, "btn_phone_login");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// Neither the SMS endpoint nor the login endpoint saw the bad number, so both refusals
		// happened before any request.
		assertTrue(received("/sms/login").stream().noneMatch(r -> "1380000".equals(r.get("mobile"))));
		assertTrue(received("/user/login").stream().noneMatch(r -> "1380000".equals(r.get("mobile"))));

		// A valid new number with a code that was never requested reaches the server and is
		// refused there.
		String phone = uniquePhone();
		type(s, "edit_phone_num", phone);
		click(s, "btn_phone_login");
		waitForToast("验证码错误或已失效");
		assertFalse(AppConfig.isLogin);
	}
}
