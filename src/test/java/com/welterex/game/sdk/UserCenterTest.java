package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.SdkCallbackType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkAccountManageActivity;
import com.welterex.game.sdk.user.HySdkBindPhoneActivity;
import com.welterex.game.sdk.user.HySdkShowBindPhoneActivity;
import com.welterex.game.sdk.user.HyUserCenterActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class UserCenterTest extends SdkTestBase {

	@Test
	public void userCenterShowsMaskedAccountAndRoutes() throws Exception {
		HYSdkManager.showUserCenter();
		waitForToast("请登录账号");

		String phoneName = uniquePhone();
		registerOnServer(phoneName, "pw123456");
		loginOnScreen(phoneName, "pw123456");
		HyUserCenterActivity center = openCenter();
		assertEquals(phoneName.substring(0, 3) + "****" + phoneName.substring(7), label(center));
		click(center, "bingPhoneBtn");
		waitForStarted(HySdkBindPhoneActivity.class);
		assertTrue(center.isFinishing());

		center = openCenter();
		click(center, "accountManage");
		waitForStarted(HySdkAccountManageActivity.class);
		assertFalse(center.isFinishing());
		click(center, "closeBtn");
		assertTrue(center.isFinishing());

		AtomicReference<Object>[] logout = callback(SdkCallbackType.LOGOUT);
		center = openCenter();
		click(center, "logoutBtn");
		assertTrue(center.isFinishing() && logout[0].get() != null && !AppConfig.isLogin);
	}

	@Test
	public void phoneLoginShowsBoundNumberAndRoutesToShowBoundPhone() throws Exception {
		String mobile = phoneLoginOnScreen();

		HyUserCenterActivity center = openCenter();
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), label(center));
		click(center, "bingPhoneBtn");
		waitForStarted(HySdkShowBindPhoneActivity.class);
	}

	private HyUserCenterActivity openCenter() {
		HYSdkManager.showUserCenter();
		Intent intent = waitForStarted(HyUserCenterActivity.class);
		return open(HyUserCenterActivity.class, intent);
	}

	private static String label(HyUserCenterActivity center) {
		return ((TextView) center.findViewById(AppConfig.resourceId(center, "accountLabel", "id"))).getText().toString();
	}
}
