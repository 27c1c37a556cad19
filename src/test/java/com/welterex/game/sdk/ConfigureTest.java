/*
 * Checks that setInfo stores the game id, orientation and test mode and switches between the
 * formal and test hosts. It also checks that density is scaled so the height in landscape, or the
 * width in portrait, spans 455 units, and that the login screen takes the matching orientation.
 * setWechatInfo stores the app id.
 */
package com.welterex.game.sdk;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.user.WechatSdkManager;
import com.welterex.game.sdk.web.WebCfg;

import org.junit.Test;

public class ConfigureTest extends SdkTestBase {

	@Test
	public void setInfoStoresGameModeAndOrientationThatScreensTake() {
		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		// Orientation 0 selects landscape, and false selects the formal host.
		HYSdkManager.setInfo(game, 2002, 0, false);
		assertEquals(2002, AppConfig.gameId);
		assertEquals(0, AppConfig.orientation);
		assertFalse(AppConfig.ISPORTRAIT || AppConfig.isTest);
		assertEquals(WebCfg.HOST_FORMAL, WebCfg.HOST);
		// On a landscape screen 910 pixels high, density comes out as 910 / 455 = 2.
		assertEquals(dm.heightPixels / 455f, AppConfig.AUTOSIZE.adapt(dm).density, 0.001);
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, open(LoginActivity.class).getRequestedOrientation());

		HYSdkManager.setInfo(game, 1001, 1, true);
		assertTrue(AppConfig.ISPORTRAIT && AppConfig.isTest);
		assertEquals(WebCfg.HOST_TEST, WebCfg.HOST);
		assertEquals(dm.widthPixels / 455f, AppConfig.AUTOSIZE.adapt(dm).density, 0.001);
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, open(LoginActivity.class).getRequestedOrientation());

		HYSdkManager.setWechatInfo("wx_cfg_app_id");
		assertEquals("wx_cfg_app_id", WechatSdkManager.wxAppId);
	}
}
