/*
 * Integer codes for the four login methods, numbered from 1.
 */
package com.welterex.game.sdk.common;

public class HySdkLoginType {
	public static final int NORMAL = 1;
	public static final int PHONE = 2;
	public static final int WECHAT = 3;
	public static final int APPLE = 4;

}
