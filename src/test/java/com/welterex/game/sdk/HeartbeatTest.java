/*
 * Covers the SDK's heartbeat timer in two cases. A stale token after a login elsewhere shows a
 * one-button dialog whose confirm logs out. An uncertified player gets the forced real-name screen
 * once, and beats pause until verification. The tests restart the timer by cancelling it, nulling
 * the field and calling startHeartbeat, so the next beat comes at once. The helpers count beats
 * recorded by the test server and drain started-activity intents.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkRealNameActivity;
import com.welterex.game.sdk.web.WebManager;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HeartbeatTest extends SdkTestBase {

	/**
	 * Resolves an id name through AppConfig against the dialog's own context, where the dialog's
	 * views live.
	 */
	private static View view(HySdkCustomDialog dialog, String id) {
		return dialog.findViewById(AppConfig.resourceId(dialog.getContext(), id, "id"));
	}

	/** A login elsewhere makes the SDK's token stale: the timer's heartbeat shows the server's message, confirm logs out. */
	@Test
	public void staleTokenHeartbeatShowsDialogThatLogsOut() throws Exception {
		initSdk();
		AppConfig.auth_win_open = 0; // the dialog branch, not forced real-name
		String user = uniqueName();
		registerOnServer(user, "pw123456");
		AtomicReference<Object>[] logout = callback("logout");
		loginOnScreen(user, "pw123456");
		// A second login of the same user through the web layer makes the token the SDK holds
		// stale.
		JSONObject elsewhere = call(l -> WebManager.startLogon("", "", user, "pw123456", "", "", 1, l));
		assertEquals(1, elsewhere.getInt("code"));

		waitFor("heartbeat dialog", () -> ShadowDialog.getLatestDialog() instanceof HySdkCustomDialog
				&& latestSdkDialog().isShowing());
		HySdkCustomDialog dialog = latestSdkDialog();
		assertEquals("您的账号已在其他设备登录", ((TextView) view(dialog, "tv_dialog_msg")).getText().toString());
		// The cancel button is gone, so the dialog offers only confirm.
		assertEquals(View.GONE, view(dialog, "dialog_cancel").getVisibility());
		clickDialogButton(dialog, "dialog_cfm");
		assertFalse(AppConfig.isLogin);
		// Logout reports an empty string in the success slot.
		assertEquals("", logout[0].get());
		assertFalse(dialog.isShowing());

		// The game moves to another activity: the next dialog is shown on that one.
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		// setInfo with the new activity makes it the owner of later SDK dialogs.
		HYSdkManager.setInfo(next, 1001, 1, true);
		loginOnScreen(user, "pw123456");
		call(l -> WebManager.startLogon("", "", user, "pw123456", "", "", 1, l));
		HYSdkManager.heartbeatTimer.cancel(); // the next heartbeat at once, not in 60 s
		HYSdkManager.heartbeatTimer = null;
		HYSdkManager.startHeartbeat();
		// The check against the old dialog makes sure a new dialog was shown, not the first one
		// left over.
		waitFor("heartbeat dialog on the next activity", () -> ShadowDialog.getLatestDialog() instanceof HySdkCustomDialog
				&& latestSdkDialog() != dialog && latestSdkDialog().isShowing());
		Context owner = latestSdkDialog().getContext();
		// The dialog's context may be wrapped one or more times, so base contexts are unwrapped
		// until an activity is reached.
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		assertSame(next, owner);
	}

	/** Heartbeats of the logged-in account that the server received. */
	private static long beats() {
		// Counts only heartbeat requests whose uid matches the current login, so beats sent for
		// other accounts in the same run are left out.
		return received("/sdk/heartbeat").stream().filter(r -> AppConfig.uid.equals(r.get("uid"))).count();
	}

	private int realNameScreensStarted() {
		// Idling the main looper first runs posted work, so any start it makes is queued before
		// the count.
		shadowOf(Looper.getMainLooper()).idle();
		int n = 0;
		Intent intent;
		// Drains the whole queue of started intents and counts only real-name ones, so each call
		// sees only starts made since the last drain.
		while ((intent = shadowOf(game.getApplication()).getNextStartedActivity()) != null) {
			n += intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(HySdkRealNameActivity.class.getName()) ? 1 : 0;
		}
		return n;
	}

	/** An uncertified player's heartbeat asks for real-name: one forced screen, no beats while it is open, beats again once verified. */
	@Test
	public void uncertifiedHeartbeatForcesRealNameOnce() throws Exception {
		loginNewAccount();
		waitFor("heartbeat timer", () -> HYSdkManager.heartbeatTimer != null);
		HYSdkManager.heartbeatTimer.cancel(); // the same heartbeat, every second instead of the server's 60
		HYSdkManager.heartbeatTimer = null;
		// Set before startHeartbeat so that the new timer uses a one-second interval.
		AppConfig.heartIntervals = 1;
		HYSdkManager.startHeartbeat();

		Intent forced = waitForStarted(HySdkRealNameActivity.class);
		assertTrue(forced.getBooleanExtra("isForce", false));
		// While the forced screen is open, the heartbeat flag stays off.
		assertFalse(AppConfig.isStartHeartbeat);
		// At a one-second interval this wait spans about two beat times, and no further real-name
		// screen may start during it.
		Thread.sleep(2500);
		assertEquals(0, realNameScreensStarted());

		HySdkRealNameActivity screen = open(HySdkRealNameActivity.class, forced);
		type(screen, "edit_real_name", "张三");
		type(screen, "edit_id_card", "11010119900101001X");
		click(screen, "btn_real_name_cfm");
		waitFor("verified", screen::isFinishing);
		assertEquals(1, AppConfig.isCertified);
		assertTrue(AppConfig.isStartHeartbeat);
		// The baseline is taken after verification, so the wait below needs two new beats.
		long verifiedAt = beats();
		waitFor("two more heartbeats", () -> beats() >= verifiedAt + 2);
		assertEquals(0, realNameScreensStarted());
		// After verification no SDK dialog may be showing.
		assertFalse(ShadowDialog.getLatestDialog() instanceof HySdkCustomDialog && latestSdkDialog().isShowing());
	}
}
