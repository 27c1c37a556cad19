/*
 * Tests the real-name screen opened through showRealName. The optional screen shows the given
 * message, rejects an invalid id card, stores name, id and age on a valid one, and can be closed.
 * On a second login the forced screen hides its close button, ignores back, and turns the
 * heartbeat back on once verified.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkRealNameActivity;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;

public class RealNameTest extends SdkTestBase {
	/**
	 * An id card that the screen accepts, with the age check below counting from 1990-01-01.
	 */
	private static final String ADULT = "11010119900101001X";

	/**
	 * Calls showRealName and opens the started screen with that same intent, so its extras reach
	 * the activity.
	 */
	private HySdkRealNameActivity show(boolean isForce, String msg) {
		HYSdkManager.showRealName(isForce, msg);
		return open(HySdkRealNameActivity.class, waitForStarted(HySdkRealNameActivity.class));
	}

	private static void submit(HySdkRealNameActivity screen, String idCard) {
		type(screen, "edit_real_name", "张三");
		type(screen, "edit_id_card", idCard);
		click(screen, "btn_real_name_cfm");
	}

	@Test
	public void optionalScreenVerifiesOrCloses() throws Exception {
		loginNewAccount();
		HySdkRealNameActivity screen = show(false, "请实名");
		assertEquals("请实名", ((TextView) screen.findViewById(
				AppConfig.resourceId(screen, "tv_real_name_msg", "id"))).getText().toString());
		// This id is refused with a toast and leaves the screen open and the player uncertified.
		submit(screen, "110101199013011234");
		waitForToast("身份证号码不正确");
		assertEquals(0, AppConfig.isCertified);
		assertFalse(screen.isFinishing());

		submit(screen, ADULT);
		waitFor("closed", screen::isFinishing);
		assertEquals(1, AppConfig.isCertified);
		// Age is counted in whole years from the birth date to today.
		assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears(), AppConfig.userAge);
		assertEquals("张三", AppConfig.card_name);
		assertEquals(ADULT, AppConfig.card_id);

		HySdkRealNameActivity other = show(false, "");
		click(other, "iv_real_name_close");
		assertTrue(other.isFinishing());
	}

	@Test
	public void secondLoginForcesRealNameThatRestartsHeartbeat() throws Exception {
		// The first login of a new account leaves the heartbeat running, while a second login of
		// the same account opens the forced real-name screen and stops it.
		String user = loginNewAccount();
		assertTrue(AppConfig.isStartHeartbeat);
		HYSdkManager.logout();
		loginOnScreen(user, "pw123456");
		Intent forced = waitForStarted(HySdkRealNameActivity.class);
		assertTrue(forced.getBooleanExtra("isForce", false));
		assertEquals("根据国家规定，请先完成实名认证", forced.getStringExtra("msg"));
		assertFalse(AppConfig.isStartHeartbeat);

		HySdkRealNameActivity screen = open(HySdkRealNameActivity.class, forced);
		assertEquals(View.GONE, screen.findViewById(
				AppConfig.resourceId(screen, "iv_real_name_close", "id")).getVisibility());
		// Both back key events and onBackPressed are tried, and the forced screen stays open.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		screen.onBackPressed();
		assertFalse(screen.isFinishing());

		submit(screen, ADULT);
		waitFor("closed", screen::isFinishing);
		assertEquals(1, AppConfig.isCertified);
		// Verifying sets the heartbeat flag back on.
		assertTrue(AppConfig.isStartHeartbeat);
	}
}
