/*
 * Global SDK configuration and run state, kept in public static fields shared across the SDK with
 * no locking. SDK screens read ISPORTRAIT for their orientation, the pay screen sends gameId, uid
 * and token to the pay page, and a successful real-name request writes the real-name fields.
 */
package com.welterex.game.sdk.config;

import android.content.Context;

import com.welterex.game.sdk.common.AutoSize;

/**
 * SDK全局配置与运行状态
 */
public class AppConfig {

	//游戏信息
	public static int gameId;
	public static int orientation;
	/**
	 * Read in each BaseActivity onCreate: true locks SDK screens to portrait, false to landscape.
	 */
	public static boolean ISPORTRAIT = false;
	public static AutoSize AUTOSIZE;
	public static boolean isTest = false;
	public static String hysdk_theme_type = "";
	public static boolean isHideFloatingBall = false;

	//设备信息
	public static String imei = "";
	public static String model = "";
	public static String deviceInfo = "";
	public static String androidId = "";
	public static String hyDeviceId = "";

	//初始化结果
	public static boolean isInitSuccess = false;
	public static boolean initResult = false;
	public static boolean needLogin = false;
	public static int auth_win_open = 0;
	public static boolean isForceUpdate = false;
	//本地时间与服务器时间之差，单位为秒
	public static long Server_DeltaTime = 0;

	//登录用户信息
	public static boolean isLogin = false;
	public static long lastLoginTime = 0;
	/**
	 * uid and token go into the pay page's query and its sign; a null one is sent as empty text.
	 */
	public static String uid = "";
	public static String token = "";
	public static String userName = "";
	public static String nickName = "";
	public static String password = "";
	public static String LoginType = "";
	public static String EXTRA_INFO = "";
	public static boolean isBindPhone = false;
	public static String bindPhoneNum = "";

	//实名与防沉迷
	public static int userAge = 0;
	/**
	 * Set to 1 by a successful real-name request, along with userAge from the server's data.age
	 * and the card fields from the entered text.
	 */
	public static int isCertified = 0;
	public static String card_id = "";
	public static String card_name = "";

	//心跳
	public static int heartIntervals = 0;
	public static boolean isStartHeartbeat = false;

	/**
	 * 按名称取得资源id
	 */
	public static int resourceId(Context ctx, String name, String type) {
		// Screens look up their layouts and views by name here; Resources.getIdentifier returns 0
		// when the app package has no resource of that name and type.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}
}
