/*
 * An example game: configures the SDK in test mode, registers the five game callbacks (each prints
 * what it receives), initialises the SDK and asks for login, as a game's main activity does.
 */
package com.welterex.game.example;

import android.app.Activity;
import android.os.Bundle;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HyGameSdkCallback;
import com.welterex.game.sdk.common.SdkCallbackType;

public class ExampleGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HYSdkManager.setInfo(this, 1001, 1, true); // game 1001, portrait, test mode
		HYSdkManager.setWechatInfo("wx_example_app_id");
		for (String type : new String[] {SdkCallbackType.INIT_SDK, SdkCallbackType.LOGIN,
				SdkCallbackType.LOGOUT, SdkCallbackType.PAY, SdkCallbackType.EXIT}) {
			HYSdkManager.setGameSdkCallback(type, new HyGameSdkCallback() {
				@Override
				public void onSuccess(Object result) {
					System.out.println("[game] " + type + " onSuccess: " + result);
				}

				@Override
				public void onFail(Object result) {
					System.out.println("[game] " + type + " onFail: " + result);
				}
			});
		}
		HYSdkManager.initInterface(this);
		HYSdkManager.login(this); // opens the SDK's login screen once init has succeeded
	}

	@Override
	protected void onStart() {
		super.onStart();
		HYSdkManager.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		HYSdkManager.onStop(this);
	}
}
