package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.pay.HYSdkPayInfo;

import org.junit.Test;

public class ScreensTest extends SdkTestBase {

	/** Every declared screen but the WeChat entry builds its layout; onCreate dereferences each view it finds. */
	@Test
	public void everyDeclaredScreenOpensWithItsLayout() throws Exception {
		AppConfig.bindPhoneNum = "13800001234";
		int opened = 0;
		for (ActivityInfo info : game.getPackageManager()
				.getPackageInfo(game.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (!info.name.startsWith("com.welterex.") || info.name.endsWith(".HySdkWXEntryActivity")) {
				continue; // the game's own activity, and the WeChat entry without a layout
			}
			Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
			Intent intent = new Intent(game, cls).putExtra("webUrl", "about:blank").putExtra("titleStr", "t")
					.putExtra("sj_pay_info", new HYSdkPayInfo()).putExtra("isForce", false).putExtra("msg", "m");
			ViewGroup content = open(cls, intent).findViewById(android.R.id.content);
			assertTrue(info.name, content.getChildCount() > 0);
			opened++;
		}
		assertEquals(15, opened);
	}
}
