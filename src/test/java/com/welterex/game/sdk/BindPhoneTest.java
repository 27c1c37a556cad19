/*
 * Checks phone binding for a logged-in account. A seven-digit number is refused by both the code
 * button and the confirm button before any request; a valid number gets an SMS code that binds the
 * phone and closes the screen.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkBindPhoneActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindPhoneTest extends SdkTestBase {

	@Test
	public void bindsPhoneWithSmsCodeAndRefusesBadPhone() throws Exception {
		String user = uniqueName();
		registerOnServer(user, "pwd123");
		loginOnScreen(user, "pwd123");
		HySdkBindPhoneActivity s = open(HySdkBindPhoneActivity.class);
		type(s, "edit_phone_num", "1380000");
		type(s, "edit_captcha_code", "123456");
		click(s, "btn_req_captcha_code");
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion proves the confirm button raised the same toast itself.
		ShadowToast.reset();
		click(s, "cfm_btn");
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(received("/sms/bind").stream().noneMatch(r -> "1380000".equals(r.get("mobile"))));
		assertTrue(received("/user/bind_phone").stream().noneMatch(r -> "1380000".equals(r.get("mobile"))));

		String phone = uniquePhone();
		type(s, "edit_phone_num", phone);
		click(s, "btn_req_captcha_code");
		waitForToast("服务器正在向您的手机发送验证码，请稍后");
		// sms reads back the code the test server issued for this phone.
		type(s, "edit_captcha_code", sms(phone));
		click(s, "cfm_btn");
		waitFor("bound", s::isFinishing);
		assertTrue(AppConfig.isBindPhone);
		assertEquals(phone, AppConfig.bindPhoneNum);
	}
}
