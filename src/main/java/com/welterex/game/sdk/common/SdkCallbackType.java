/*
 * String keys for the callback kinds: exit, login, pay, logout and SDK initialisation.
 */
package com.welterex.game.sdk.common;

public class SdkCallbackType {
	public static final String EXIT = "exit";
	public static final String LOGIN = "login";
	public static final String PAY = "pay";
	public static final String LOGOUT = "logout";
	public static final String INIT_SDK = "init_sdk";
}
