/*
 * Checks initialization when login is asked for before init. The login request is only flagged.
 * Init then stores the server config, reports through the init callback, clears the flag and opens
 * the registration screen, and the server later receives an SDK_INIT action report.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.SdkCallbackType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class InitTest extends SdkTestBase {

	@Test
	public void initStoresConfigTellsGameAndOpensDeferredLogin() {
		AtomicReference<Object>[] init = callback(SdkCallbackType.INIT_SDK);
		// Before init, login only sets needLogin.
		HYSdkManager.login(game);
		assertTrue(AppConfig.needLogin);

		HYSdkManager.initInterface(game);
		waitFor("init_sdk", () -> init[0].get() != null);
		assertTrue(AppConfig.isInitSuccess && AppConfig.initResult);
		assertEquals(1, AppConfig.auth_win_open);
		assertFalse(AppConfig.isForceUpdate);
		assertFalse(AppConfig.needLogin);
		waitForStarted(HySdkNormalRegActivity.class);
		waitFor("SDK_INIT report", () -> received("/sdk/action").stream()
				.anyMatch(r -> "SDK_INIT".equals(r.get("action_type"))));
	}
}
