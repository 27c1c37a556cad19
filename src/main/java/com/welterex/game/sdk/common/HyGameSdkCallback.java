/*
 * Default callback whose onSuccess and onFail do nothing until a subclass overrides them.
 */
package com.welterex.game.sdk.common;

/**
 * 火羽SDK回调类
 * 回调信息包含：登陆、登出、退出 等信息
 */

public class HyGameSdkCallback {
	public void onSuccess(Object obj){}
	public void onFail(Object obj){}
}
