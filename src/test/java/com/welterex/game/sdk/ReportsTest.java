package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.welterex.game.sdk.common.HYSdkManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class ReportsTest extends SdkTestBase {

	@Test
	public void actionsReachServerWithDeviceIds() throws Exception {
		initSdk();
		String role = "r" + System.nanoTime();
		HYSdkManager.logAction(game, "ROLE_LEVEL_UP", new JSONObject().put("role", role));
		HYSdkManager.sendSdkActionInfo("SDK_CUSTOM");
		waitFor("log_action", () -> received("/sdk/log_action").stream().anyMatch(
				r -> "ROLE_LEVEL_UP".equals(r.get("action_type")) && r.get("data").contains(role)));
		AtomicReference<Map<String, String>> action = new AtomicReference<>();
		waitFor("SDK_CUSTOM", () -> received("/sdk/action").stream().filter(r -> "SDK_CUSTOM".equals(r.get("action_type")))
				.reduce((a, b) -> b).map(r -> { action.set(r); return true; }).orElse(false));
		Map<String, String> r = action.get();
		assertFalse(r.get("oaid").isEmpty());
		assertTrue(r.containsKey("android_id"));
		assertTrue(r.get("hy_device_id"), r.get("hy_device_id").startsWith("35"));
		assertEquals(Build.MODEL, r.get("model"));
	}
}
