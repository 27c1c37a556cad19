/*
 * Calls the SDK's navigation helpers in turn. The under-age tips dialog shows its message with
 * only a confirm button, and showRegView opens registration. showLastLoginActivity picks the
 * account or phone login screen from the saved last login type, and showPhoneLoginActivity opens
 * phone login.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.user.HySdkPhoneLoginActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import org.junit.Test;

public class NavigationTest extends SdkTestBase {

	@Test
	public void tipsDialogAndNavigationHelpersOpenTheirScreens() {
		HYSdkManager.showUnderAgeTipsView("未成年人游戏时间提醒");
		HySdkCustomDialog tips = latestSdkDialog();
		assertTrue(tips.isShowing());
		assertEquals("未成年人游戏时间提醒", ((TextView) tips.findViewById(id("tv_dialog_msg"))).getText().toString());
		assertEquals(View.GONE, tips.findViewById(id("dialog_cancel")).getVisibility());

		HYSdkManager.showRegView();
		waitForStarted(HySdkNormalRegActivity.class);
		// Last login type 1 leads to the account screen, and type 2 leads to phone login.
		HySdkLocalCache.saveLastLoginType(1);
		HYSdkManager.showLastLoginActivity(game);
		waitForStarted(LoginActivity.class);
		HySdkLocalCache.saveLastLoginType(2);
		HYSdkManager.showLastLoginActivity(game);
		waitForStarted(HySdkPhoneLoginActivity.class);
		HYSdkManager.showPhoneLoginActivity(game);
		waitForStarted(HySdkPhoneLoginActivity.class);
	}

	/**
	 * Looks up a view id by name against the game activity.
	 */
	private int id(String name) {
		return AppConfig.resourceId(game, name, "id");
	}
}
