/*
 * Hosts of the SDK server and the pay pages. The test hosts can be pointed at another server with
 * the JVM system property hysdk.host (for example http://127.0.0.1:18080).
 */
package com.welterex.game.sdk.web;

public class WebCfg {
	public static final String HOST_TEST = System.getProperty("hysdk.host", "https://sdk-test.sdk-vendor.example");
	public static final String WEB_PAY_TEST = System.getProperty("hysdk.host", "https://pay-test.sdk-vendor.example") + "/pay/";
	public static final String HOST_FORMAL = "https://sdk.sdk-vendor.example";
	public static final String WEB_PAY_FORMAL = "https://pay.sdk-vendor.example/pay/";

	//当前服务器地址与支付页地址
	public static String HOST = HOST_FORMAL;
	public static String WEB_PAY = WEB_PAY_FORMAL;
	//支付页名称，由支付配置下发
	public static String ACTION_PAY = "";
	//注销账号协议页
	public static String CANCEL_PROTOCOL_URL = HOST_FORMAL + "/agreement/cancel_account.html";

	public static void initWebConfiguration(String host, String webPay) {
		HOST = host;
		WEB_PAY = webPay;
		CANCEL_PROTOCOL_URL = host + "/agreement/cancel_account.html";
	}
}
