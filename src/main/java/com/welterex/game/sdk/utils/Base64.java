/*
 * Base64 form of the values HySdkLocalCache stores, without line breaks.
 */
package com.welterex.game.sdk.utils;

import java.nio.charset.Charset;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static String decode(String str) {
		return new String(android.util.Base64.decode(str, android.util.Base64.NO_WRAP), Charset.forName("UTF-8"));
	}
}
