package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.web.WebManager;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HeartbeatTest extends SdkTestBase {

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
		JSONObject elsewhere = call(l -> WebManager.startLogon("", "", user, "pw123456", "", "", 1, l));
		assertEquals(1, elsewhere.getInt("code"));

		waitFor("heartbeat dialog", () -> ShadowDialog.getLatestDialog() instanceof HySdkCustomDialog
				&& latestSdkDialog().isShowing());
		HySdkCustomDialog dialog = latestSdkDialog();
		assertEquals("您的账号已在其他设备登录", ((TextView) view(dialog, "tv_dialog_msg")).getText().toString());
		assertEquals(View.GONE, view(dialog, "dialog_cancel").getVisibility());
		clickDialogButton(dialog, "dialog_cfm");
		assertFalse(AppConfig.isLogin);
		assertEquals("", logout[0].get());
		assertFalse(dialog.isShowing());
	}
}
