package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkAutoLoginView;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends SdkTestBase {

	@Test
	public void saveStoresScreenshotInGallery() throws Exception {
		assertEquals(1, registerAndAutoLogin("dialog_cfm"));
	}

	@Test
	public void cancelStoresNoScreenshot() throws Exception {
		assertEquals(0, registerAndAutoLogin("dialog_cancel"));
	}

	/** Registers through the screen, answers the screenshot dialog, auto-logs in; returns new gallery rows. */
	private int registerAndAutoLogin(String button) throws Exception {
		initSdk();
		AtomicReference<Object>[] login = callback("login");
		HYSdkManager.login(game);
		HySdkNormalRegActivity reg = open(HySdkNormalRegActivity.class, waitForStarted(HySdkNormalRegActivity.class));
		String user = text(reg, "edit_user");
		String pwd = text(reg, "edit_pwd");
		assertTrue(user, user.matches("[A-Z]{2}[0-9]{6}"));
		assertTrue(pwd, pwd.matches("[0-9]{6}"));

		click(reg, "btn_regist");
		waitForToast("请认真阅读并同意青木科技条款");
		click(reg, "chk_is_agree_proto");
		int gallery = galleryRows();
		HySdkNormalRegActivity.lastTime = 0;
		click(reg, "btn_regist");
		waitFor("save dialog", () -> ShadowDialog.getLatestDialog() instanceof HySdkCustomDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		HySdkCustomDialog dialog = latestSdkDialog();
		assertEquals("是否将账号信息截图保存到系统相册", text(dialog, "tv_dialog_msg"));
		assertEquals(1, received("/user/register").stream().filter(r -> user.equals(r.get("user_name"))).count());

		clickDialogButton(dialog, button);
		waitForToast("注册账号成功");
		HySdkAutoLoginView auto = open(HySdkAutoLoginView.class, waitForStarted(HySdkAutoLoginView.class));
		String uid = (String) HySdkLocalCache.getAccountList(true).get(0);
		assertEquals(user, HySdkLocalCache.getUserInfo(uid).get("loginAcctName"));
		assertEquals(pwd, HySdkLocalCache.getUserInfo(uid).get("pwd"));
		assertEquals(1, HySdkLocalCache.getLastLoginType());
		waitFor("dialog closed", () -> !dialog.isShowing());

		assertEquals(user, text(auto, "user_name_label"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("login callback", () -> login[0].get() != null);
		JSONObject got = (JSONObject) login[0].get();
		assertEquals(user, got.getString("userName"));
		assertEquals(uid, got.getString("uid"));
		return galleryRows() - gallery;
	}

	private int galleryRows() {
		try (Cursor c = game.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null)) {
			return c == null ? 0 : c.getCount();
		}
	}

	private static String text(android.app.Activity a, String id) {
		return ((TextView) a.findViewById(AppConfig.resourceId(a, id, "id"))).getText().toString();
	}

	private static String text(HySdkCustomDialog d, String id) {
		return ((TextView) d.findViewById(AppConfig.resourceId(d.getContext(), id, "id"))).getText().toString();
	}
}
