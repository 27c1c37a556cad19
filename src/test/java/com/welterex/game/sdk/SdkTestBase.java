package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HyGameSdkCallback;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.common.SdkHeartbetaData;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.floatingview.FloatingView;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.user.HySdkPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkRealNameActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServerStub;

/**
 * Shared set-up of the SDK tests: one SDK server stand-in per sandbox, the SDK's static state reset
 * before each test, a game activity configured in test mode, and waits for the request threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected static final SdkServerStub SERVER = SdkServerStub.start(0, 60, 0);

	static {
		System.setProperty("hysdk.host", "http://127.0.0.1:" + SERVER.port());
	}

	protected Activity game;

	@Before
	public void resetSdk() throws Exception {
		HYSdkManager.stopHeartbeat();
		if (HYSdkManager.heartbeatTimer != null) {
			HYSdkManager.heartbeatTimer.cancel();
			HYSdkManager.heartbeatTimer = null;
		}
		FloatingView.get().remove();
		setStatic(HYSdkManager.class, "_sdkCallbackMap", null);
		setStatic(HYSdkManager.class, "exitdialog", null);
		setStatic(HySdkCustomDialog.class, "autoSizeContext", null);
		setStatic(SdkHeartbetaData.class, "heartbeatDialog", null);
		setStatic(Utils.class, "loadingDialog", null);
		AppConfig.isInitSuccess = AppConfig.initResult = AppConfig.needLogin = false;
		AppConfig.isLogin = AppConfig.isForceUpdate = AppConfig.isBindPhone = false;
		AppConfig.isHideFloatingBall = AppConfig.isStartHeartbeat = false;
		AppConfig.lastLoginTime = 0;
		AppConfig.auth_win_open = AppConfig.isCertified = AppConfig.userAge = AppConfig.heartIntervals = 0;
		AppConfig.uid = AppConfig.token = AppConfig.userName = AppConfig.password = AppConfig.bindPhoneNum = "";
		AppConfig.androidId = AppConfig.hyDeviceId = "";
		HySdkNormalRegActivity.lastTime = 0;
		ShadowToast.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		HYSdkManager.setInfo(game, 1001, 1, true);
	}

	@After
	public void stopHeartbeat() {
		if (HYSdkManager.heartbeatTimer != null) {
			HYSdkManager.heartbeatTimer.cancel();
			HYSdkManager.heartbeatTimer = null;
		}
		// Every request thread ends once its callbacks have run, on success, failure or error.
		waitFor("request threads to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("hysdk-web")));
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds (request threads answer meanwhile). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity started from anywhere, waited for and checked to be of that class. */
	protected Intent waitForStarted(Class<? extends Activity> cls) {
		AtomicReference<Intent> started = new AtomicReference<>();
		waitFor("start of " + cls.getSimpleName(), () -> {
			Intent intent;
			while ((intent = shadowOf(game.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
					started.set(intent);
				}
			}
			return started.get() != null;
		});
		return started.get();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(game, cls));
	}

	protected static void click(Activity activity, String id) {
		View view = activity.findViewById(AppConfig.resourceId(activity, id, "id"));
		assertNotNull(id, view);
		view.performClick();
	}

	protected static void type(Activity activity, String id, String text) {
		((EditText) activity.findViewById(AppConfig.resourceId(activity, id, "id"))).setText(text);
	}

	/** Leaves the screen during the code countdowns and comes back: each code button is free again. */
	protected static void assertCodeButtonsFreeAfterReturn(ActivityController<? extends Activity> c, String... buttons) {
		for (String id : buttons) {
			assertFalse(id, c.get().findViewById(AppConfig.resourceId(c.get(), id, "id")).isClickable());
		}
		c.pause().stop().restart().start().resume();
		for (String id : buttons) {
			TextView button = c.get().findViewById(AppConfig.resourceId(c.get(), id, "id"));
			assertTrue(id, button.isClickable());
			assertEquals("获取验证码", button.getText().toString());
		}
	}

	protected static HySdkCustomDialog latestSdkDialog() {
		return (HySdkCustomDialog) ShadowDialog.getLatestDialog();
	}

	protected static void clickDialogButton(HySdkCustomDialog dialog, String id) {
		dialog.findViewById(AppConfig.resourceId(dialog.getContext(), id, "id")).performClick();
	}

	/** Records what a game callback of that type receives. */
	protected static AtomicReference<Object>[] callback(String type) {
		@SuppressWarnings("unchecked")
		AtomicReference<Object>[] got = new AtomicReference[] {new AtomicReference<>(), new AtomicReference<>()};
		HYSdkManager.setGameSdkCallback(type, new HyGameSdkCallback() {
			@Override
			public void onSuccess(Object obj) {
				got[0].set(obj);
			}

			@Override
			public void onFail(Object obj) {
				got[1].set(obj);
			}
		});
		return got;
	}

	/** Inits the SDK against the stand-in and waits for the answer. */
	protected void initSdk() {
		HYSdkManager.initInterface(game);
		waitFor("init", () -> AppConfig.isInitSuccess);
	}

	/** Sends one request through the SDK's WebManager and waits for the reply. */
	protected static JSONObject call(java.util.function.Function<WebThreadListener, ?> request) {
		AtomicReference<Object> reply = new AtomicReference<>();
		request.apply(new WebThreadListener() {
			@Override
			public void onSuccess(Object json) {
				reply.set(json);
			}

			@Override
			public void onError(int code) {
				reply.set(code);
			}
		});
		waitFor("reply", () -> reply.get() != null);
		return (JSONObject) reply.get();
	}

	protected static String uniqueName() {
		String time = Long.toString(System.nanoTime(), 36);
		return "t" + time.substring(Math.max(0, time.length() - 9));
	}

	protected static String uniquePhone() {
		return "13" + (100000000 + System.nanoTime() % 900000000);
	}

	/** Registers an account on the server without the screens. */
	protected static void registerOnServer(String user, String pwd) throws Exception {
		JSONObject reply = call(l -> WebManager.startRegister(null, user, pwd, l));
		assertEquals(reply.toString(), 1, reply.getInt("code"));
	}

	/** Logs in through the account login screen, as a player would, and waits for the SDK login. */
	protected LoginActivity loginOnScreen(String user, String pwd) {
		LoginActivity login = open(LoginActivity.class);
		type(login, "edit_user", user);
		type(login, "edit_pwd", pwd);
		if (HySdkLocalCache.getIsAgreeUserProto() <= 0) {
			click(login, "chk_is_agree_proto");
		}
		click(login, "login");
		waitFor("login", login::isFinishing); // the screen closes once the SDK login steps have run
		return login;
	}

	/** Registers and logs in a new account; its first login opens the optional real-name screen (drained). */
	protected String loginNewAccount() throws Exception {
		String user = uniqueName();
		registerOnServer(user, "pw123456");
		initSdk();
		loginOnScreen(user, "pw123456");
		waitForStarted(HySdkRealNameActivity.class);
		return user;
	}

	/** Logs a new phone in through the phone login screen with the SMS code it was sent; returns the phone. */
	protected String phoneLoginOnScreen() throws Exception {
		String phone = uniquePhone();
		HySdkPhoneLoginActivity login = open(HySdkPhoneLoginActivity.class);
		type(login, "edit_phone_num", phone);
		click(login, "btn_req_captcha_code");
		waitForToast("验证码已发送");
		type(login, "edit_captcha_code", sms(phone));
		click(login, "chk_is_agree_proto");
		click(login, "btn_phone_login");
		waitFor("phone login", login::isFinishing);
		return phone;
	}

	/** The latest SMS code the server sent to that phone (its inbox). */
	protected static String sms(String mobile) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				"http://127.0.0.1:" + SERVER.port() + "/stub/sms?mobile=" + mobile).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8").trim();
		}
	}

	protected static List<java.util.Map<String, String>> received(String path) {
		return SERVER.received(path);
	}
}
