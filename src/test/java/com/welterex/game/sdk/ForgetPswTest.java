/*
 * Tests the forgotten-password screen. One test creates a phone account by SMS login, resets its
 * password with a fresh code, and checks the cached account and a password login with the new
 * password. The other leaves the screen during the code countdown.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welterex.game.sdk.user.HySdkForgetPswActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.web.WebManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ForgetPswTest extends SdkTestBase {

	@Test
	public void smsCodeSetsNewPasswordAndOpensLogin() throws Exception {
		String phone = uniquePhone();
		// A first code and a login through the web layer create the account and give its uid
		// before the screen is used.
		call(l -> WebManager.reqPhoneLoginVerifyCodeSms(null, phone, l));
		String first = sms(phone);
		String uid = call(l -> WebManager.startLogon("", "", "", "", phone, first, 2, l)).getJSONObject("data").getString("uid");

		HySdkForgetPswActivity s = open(HySdkForgetPswActivity.class);
		type(s, "edit_phone_num", phone);
		click(s, "btn_req_captcha_code");
		waitForToast("服务器正在向您的手机发送验证码，请稍后");
		// sms is read again here, so the code typed is the newer one sent by the screen's own
		// request.
		type(s, "edit_captcha_code", sms(phone));
		type(s, "edit_pwd", "newpw123");
		click(s, "cfm_btn");
		waitForStarted(LoginActivity.class);
		assertTrue(HySdkLocalCache.getAccountList(false).contains(uid));
		assertEquals(phone, HySdkLocalCache.getUserInfo(uid).get("loginAcctName"));
		// Type 1 logs in by name and password, so code 1 shows that the new password is accepted.
		assertEquals(1, call(l -> WebManager.startLogon("", "", phone, "newpw123", "", "", 1, l)).getInt("code"));
	}

	@Test
	public void leavingDuringCountdownFreesCodeButton() throws Exception {
		String phone = phoneLoginOnScreen();
		ActivityController<HySdkForgetPswActivity> c = Robolectric.buildActivity(HySdkForgetPswActivity.class).setup();
		type(c.get(), "edit_phone_num", phone);
		click(c.get(), "btn_req_captcha_code");
		waitForToast("服务器正在向您的手机发送验证码，请稍后");
		assertCodeButtonsFreeAfterReturn(c, "btn_req_captcha_code");
	}
}
