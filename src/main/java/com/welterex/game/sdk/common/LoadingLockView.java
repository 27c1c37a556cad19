/*
 * A dialog that shows the "hysdk_loading_lock" layout with a settable text line and reports the
 * back key to a listener the caller supplies.
 */
package com.welterex.game.sdk.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;

public class LoadingLockView extends Dialog {
	private View mView;
	private DialogListener listener;
	private Context mcontext;
	private TextView mtext;

	public LoadingLockView(Context context, int theme, DialogListener mlistens) {
		super(context, theme);
		listener = mlistens;

		// The view is inflated here, but mtext is found only in onCreate, so setText needs the
		// dialog to have been created first.
		mView = LayoutInflater.from(context)
				.inflate(AppConfig.resourceId(context, "hysdk_loading_lock", "layout"), null);
		mcontext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView);
		mtext = findViewById(AppConfig.resourceId(mcontext, "text", "id"));
	}

	public void setText(String text) {
		mtext.setText(text);
	}

	public interface DialogListener {
		public void onClick();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listener runs before the default handling, so back still cancels the dialog as
		// usual. The listener must not be null.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			listener.onClick();
		}
		return super.onKeyDown(keyCode, event);
	}
}
