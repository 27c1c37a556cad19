package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.SdkCallbackType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkWXEntryActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class WechatLoginTest extends SdkTestBase {

	@Test
	public void wechatAnswerCodeIsExchangedAtServerAndLogsIn() throws Exception {
		AtomicReference<Object>[] login = callback(SdkCallbackType.LOGIN);
		HYSdkManager.setWechatInfo("wx_test_app_id");
		initSdk();
		LoginActivity screen = open(LoginActivity.class);
		click(screen, "wechat_login_btn");

		// WeChat answers as the WeChat Open SDK delivers it, aimed at the SDK's entry activity.
		String code = "wxcode-" + System.nanoTime();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = 0;
		resp.code = code;
		resp.state = "wechat_sdk_demo_test";
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = game.getPackageName();
		args.targetClassName = HySdkWXEntryActivity.class.getName();
		args.token = "com.tencent.mm.openapi.token";
		args.bundle = bundle;
		assertTrue(MMessageActV2.send(game, args));
		Intent answer = waitForStarted(HySdkWXEntryActivity.class);
		assertTrue(open(HySdkWXEntryActivity.class, answer).isFinishing());

		waitFor("login callback", () -> login[0].get() != null);
		assertTrue(AppConfig.isLogin);
		assertEquals(AppConfig.token, ((JSONObject) login[0].get()).getString("token"));
		assertEquals(3, HySdkLocalCache.getLastLoginType());
		assertTrue(received("/user/wechat_login").stream().anyMatch(r -> code.equals(r.get("wx_code"))));
		waitFor("login screen closed", screen::isFinishing);
	}
}
