/*
 * Builds a two-button message dialog whose text, button titles and cancel-button visibility can be
 * set before or after it is shown. Each setter stores its value in a field and also pushes it to
 * the view when the view exists. onCreate copies the stored values into the inflated layout, so
 * calls made before show() are kept. A click on either button goes to that button's listener, or
 * dismisses the dialog when no listener is set. When the caller passes the context from
 * HYSdkManager.getIniContext(), a shared ContextWrapper supplies ResourcesWrapper resources built
 * with AppConfig.AUTOSIZE.
 */
package com.welterex.game.sdk.common;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;

import java.lang.reflect.Field;

public class HySdkCustomDialog extends Dialog
		implements View.OnClickListener {

	/**
	 * Receives the clicked view, the current message text, and a parameter string that this dialog
	 * always passes as empty.
	 */
	public interface HySdkDiglogListener {
		void onClick(View v, String msg, String paramStr);
	}

	private String dialogStr = " ";
	private HySdkDiglogListener cfmBtnListener, cancelBtnListener;
	private HySdkDiglogListener listener = null;
	private int layoutId;
	private TextView dialogtext;
	private Button cancelButton;
	private Button cfmButton;
	private Context context;
	private boolean flag = true;
	private final int AUTO_LOGIN = 500;
	private int state = 1;
	private String cfmTitleStr = "确定", cancelTitleStr = "取消";
	private Boolean isHideCancelBtn = false;

	/**
	 * Style and layout ids are looked up by name through AppConfig.resourceId, so "Sj_Transparent"
	 * and "hysdk_custom_dialog" must exist as resources.
	 */
	public HySdkCustomDialog(Context mcontext, String msg) {
		super(getAutoSizeContext(mcontext),
				AppConfig.resourceId(mcontext, "Sj_Transparent", "style"));
		// getAutoSizeContext runs again because super() must come first; for the ini context both
		// calls return the same cached wrapper.
		context = getAutoSizeContext(mcontext);
		layoutId = AppConfig.resourceId(context, "hysdk_custom_dialog", "layout");
		dialogStr = msg;

		// Display cutout modes start at API 28. The field and the constant are found by
		// reflection, and if either is missing the exception is only printed and the window keeps
		// its default mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			try {
				Field layoutInDisplayCutoutMode = lp.getClass().getField("layoutInDisplayCutoutMode");
				if (layoutInDisplayCutoutMode != null) {
					Class cls = lp.getClass();
					Field shortEdges = cls.getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
					// The constant is static, so it is read with a null receiver and written into
					// the params object returned by getAttributes().
					layoutInDisplayCutoutMode.setInt(lp, shortEdges.getInt(null));
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This runs on the first show(), and the views exist only from then on, which is why the
	 * setters check for null and also store their values.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
 
		setContentView(layoutId);
		cancelButton = findViewById(AppConfig.resourceId(context, "dialog_cancel", "id"));
		cfmButton = findViewById(AppConfig.resourceId(context, "dialog_cfm", "id"));
		dialogtext = findViewById(AppConfig.resourceId(context, "tv_dialog_msg", "id"));
		dialogtext.setText(dialogStr);
		cancelButton.setText(cancelTitleStr);
		cfmButton.setText(cfmTitleStr);
		cancelButton.setOnClickListener(this);
		cfmButton.setOnClickListener(this);

		// Applies a hideCancelBtn() call made before the views existed.
		if (isHideCancelBtn) {
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(final View v) {
		// The button ids are resolved by name again on every click, through getIdentifier with the
		// context's package name.
		if (v.getId() == context.getResources().getIdentifier("dialog_cfm", "id", context.getPackageName())) {
			// A registered listener replaces the default dismiss, so it must dismiss the dialog
			// itself if the dialog should close.
			if (cfmBtnListener != null) {
				cfmBtnListener.onClick(v, dialogStr, "");
			} else {
				dismiss();
			}
		} else if (v.getId() == context.getResources().getIdentifier("dialog_cancel", "id",
				context.getPackageName())) {
			if (cancelBtnListener != null) {
				cancelBtnListener.onClick(v, dialogStr, "");
			} else {
				dismiss();
			}

		}
	}

	/**
	 * The text is recorded even before onCreate, so onCreate and later listener callbacks receive
	 * the newest message.
	 */
	public void setDialogtext(String dstr) {
		if (dialogtext != null) {
			dialogtext.setText(dstr);
		}
		dialogStr = dstr;
	}

	public void setCfmBtnListener(HySdkDiglogListener mlistens) {
		cfmBtnListener = mlistens;
	}

	public void setCancelBtnListener(HySdkDiglogListener mlistens) {
		cancelBtnListener = mlistens;
	}

	/**
	 * The flag is also set, so onCreate hides the button if this is called before the dialog is
	 * first shown.
	 */
	public void hideCancelBtn() {
		if (cancelButton != null) {
			cancelButton.setVisibility(View.GONE);
		}
		isHideCancelBtn = true;
	}

	public void setCancelBtnTitle(String title) {
		if (cancelButton != null) {
			cancelButton.setText(title);
		}
		cancelTitleStr = title;
	}

	public void setCfmBtnTitle(String title) {
		if (cfmButton != null) {
			cfmButton.setText(title);
		}
		cfmTitleStr = title;
	}

	/**
	 * A single wrapper is shared by all dialogs and is created on the first request for the ini
	 * context, and again when the ini context changes.
	 */
	private static ContextWrapper autoSizeContext = null;

	/**
	 * Only the exact object returned by HYSdkManager.getIniContext() is wrapped, and every other
	 * context is returned unchanged. The wrapper builds a new ResourcesWrapper on each
	 * getResources() call.
	 */
	private static Context getAutoSizeContext(final Context context) {
		if (context == HYSdkManager.getIniContext()) {
			if (autoSizeContext == null || autoSizeContext.getBaseContext() != context) {
				autoSizeContext = new ContextWrapper(context) {
					@Override
					public Resources getResources() {
						return new ResourcesWrapper(super.getResources(), AppConfig.AUTOSIZE);
					}
				};
			}
			return autoSizeContext;
		} else {
			return context;
		}
	}
}
