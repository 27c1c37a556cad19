/*
 * Draws a view into a picture and stores it in the system gallery.
 */
package com.welterex.game.sdk.user;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

public class GlobalScreenshot {

	private Context mContext;

	public GlobalScreenshot(Context context) {
		mContext = context;
	}

	/**
	 * Draws the view into a bitmap, runs finisher once it is captured, stores the picture as a PNG
	 * in the system gallery and then runs afterSave on the UI thread. A failed capture or save is
	 * printed and afterSave still runs.
	 *
	 * @param statusBarVisible ignored: the whole view is kept
	 * @param navBarVisible    ignored: the whole view is kept
	 */
	public void takeScreenshot(View view, Runnable finisher, Runnable afterSave,
			boolean statusBarVisible, boolean navBarVisible) {
		Bitmap bitmap = null;
		try {
			bitmap = capture(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (finisher != null) {
			finisher.run();
		}
		if (bitmap != null) {
			try {
				save(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				bitmap.recycle();
			}
		}
		if (afterSave != null) {
			new Handler(Looper.getMainLooper()).post(afterSave);
		}
	}

	private Bitmap capture(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0) {
			// Not laid out yet: lay it out at the display size.
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			width = view.getWidth();
			height = view.getHeight();
		}
		if (width <= 0 || height <= 0) {
			throw new IllegalStateException("view has no size: " + width + "x" + height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void save(Bitmap bitmap) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "hysdk_" + System.currentTimeMillis() + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		if (Build.VERSION.SDK_INT >= 29) {
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/");
		}
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			throw new IOException("gallery insert failed");
		}
		OutputStream out = null;
		try {
			out = resolver.openOutputStream(uri);
			if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("cannot write " + uri);
			}
		} catch (IOException e) {
			resolver.delete(uri, null, null);
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
