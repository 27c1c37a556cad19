/*
 * Logs in on screen, then checks the effects of logout. It sends an empty string to the logout
 * callback, clears the login flag, takes the floating ball out of the game's content frame, and
 * resets the auto-login and protocol-agreement flags from 1 to 0.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.floatingview.FloatingMagnetView;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class LogoutTest extends SdkTestBase {

	/**
	 * True when any child of the game's content frame is a floating ball.
	 */
	private boolean ballShown() {
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof FloatingMagnetView) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void logoutTellsGameRemovesBallAndClearsFlags() throws Exception {
		String user = uniqueName();
		registerOnServer(user, "pw123456");
		AtomicReference<Object>[] logout = callback("logout");
		HYSdkManager.onStart(game);
		loginOnScreen(user, "pw123456");
		waitFor("floating ball", this::ballShown);
		// A login on screen sets both flags to 1.
		assertEquals(1, HySdkLocalCache.getIsAutoLogin());
		assertEquals(1, HySdkLocalCache.getIsAgreeUserProto());

		HYSdkManager.logout();
		assertEquals("", logout[0].get());
		assertFalse(AppConfig.isLogin);
		assertFalse(ballShown());
		assertEquals(0, HySdkLocalCache.getIsAutoLogin());
		assertEquals(0, HySdkLocalCache.getIsAgreeUserProto());
	}
}
