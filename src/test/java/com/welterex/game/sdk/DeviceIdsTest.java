/*
 * Checks the device identifiers the SDK sends with its requests. The OAID matches what the
 * MdidSdkHelper callback reports and stays the same on a second read. The Android id comes from
 * secure settings, and the SDK's own device id is 35 followed by 13 digits.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HYSdkOaidManager;
import com.welterex.game.sdk.utils.Utils;

import org.junit.Test;

public class DeviceIdsTest extends SdkTestBase {

	@Test
	public void deviceIdsComeFromOaidSdkSettingsAndBuild() throws Exception {
		// Forces getOaid to fetch a fresh value.
		setStatic(HYSdkOaidManager.class, "_oaidStr", ""); // kept across tests, unlike the app's storage
		String[] msa = new String[1];
		MdidSdkHelper.InitSdk(game, true, (support, supplier) -> msa[0] = supplier.getOAID());
		String oaid = HYSdkManager.getOaid();
		assertFalse(oaid.isEmpty());
		assertEquals(msa[0], oaid);
		assertEquals(oaid, HYSdkManager.getOaid());

		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		assertEquals("a1b2c3d4e5f60718", HYSdkManager.getAndroidId());
		assertTrue(HYSdkManager.getHyDeviceId().matches("35\\d{13}"));
		assertEquals("phoeixsdk", Utils.getAppName()); // the manifest gives no label
	}
}
