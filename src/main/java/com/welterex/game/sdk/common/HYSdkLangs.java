/*
 * Text of the SDK's string resources.
 */
package com.welterex.game.sdk.common;

public class HYSdkLangs {

	public static String getStringByResId(int resId) {
		return HYSdkManager.getIniContext().getString(resId);
	}
}
