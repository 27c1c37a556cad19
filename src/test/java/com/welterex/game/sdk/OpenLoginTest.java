/*
 * Checks which screen login(game) opens. With nothing saved it opens registration. With last type
 * 2 it opens auto-login or the last-phone screen, depending on the auto-login flag, and with type
 * 1 it opens the account screen. Right after a login, a second call is refused with a toast until
 * the last login time is moved back, and a forced update refuses it too.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkAutoLoginView;
import com.welterex.game.sdk.user.HySdkLastPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OpenLoginTest extends SdkTestBase {

	/** Calls login(game) and returns the class of the screen it started right away, or null. */
	private String loginOpens() {
		// Empties the started-activity queue, so the intent read after login is the one login
		// started.
		while (shadowOf(game.getApplication()).getNextStartedActivity() != null) {
		}
		HYSdkManager.login(game);
		Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
		// Null means that login started nothing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void loginOpensTheScreenOfTheLastLoginType() {
		initSdk();
		assertEquals(HySdkNormalRegActivity.class.getName(), loginOpens());
		HySdkLocalCache.saveLastLoginType(2);
		HySdkLocalCache.setIsAutoLogin(1);
		assertEquals(HySdkAutoLoginView.class.getName(), loginOpens());
		HySdkLocalCache.setIsAutoLogin(0);
		assertEquals(HySdkLastPhoneLoginActivity.class.getName(), loginOpens());
		HySdkLocalCache.saveLastLoginType(1);
		assertEquals(LoginActivity.class.getName(), loginOpens());
	}

	@Test
	public void loginIsRefusedRightAfterALoginAndOnForcedUpdate() throws Exception {
		loginNewAccount();
		assertNull(loginOpens());
		assertEquals("当前已登录，如需登录其他账号，请先执行登出操作", ShadowToast.getTextOfLatestToast());
		// Moves the last login time back 5001 ms, after which login opens auto-login instead of
		// being refused.
		AppConfig.lastLoginTime -= 5001;
		assertEquals(HySdkAutoLoginView.class.getName(), loginOpens());

		AppConfig.isForceUpdate = true;
		assertNull(loginOpens());
		assertEquals("您的应用版本过低，请升级", ShadowToast.getTextOfLatestToast());
	}
}
