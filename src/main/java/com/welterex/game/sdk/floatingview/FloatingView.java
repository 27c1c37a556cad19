/*
 * Keeps the one floating ball and moves it into the content frame of the visible activity.
 */
package com.welterex.game.sdk.floatingview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.welterex.game.sdk.common.HYSdkManager;

import java.lang.ref.WeakReference;

public class FloatingView {

	private static FloatingView mInstance;
	private FloatingMagnetView mMagnetView;
	private WeakReference<FrameLayout> mContainer;
	private MagnetViewListener mListener;

	private FloatingView() {
	}

	public static synchronized FloatingView get() {
		if (mInstance == null) {
			mInstance = new FloatingView();
		}
		return mInstance;
	}

	/** Remembers the activity's content frame and moves the ball, if there is one, into it. */
	public FloatingView attach(Activity activity) {
		FrameLayout frame = getActivityRoot(activity);
		if (frame == null) {
			return this;
		}
		mContainer = new WeakReference<FrameLayout>(frame);
		if (mMagnetView != null && mMagnetView.getParent() != frame) {
			removeFromParent(mMagnetView);
			frame.addView(mMagnetView);
		}
		return this;
	}

	/** Takes the ball out of the activity's content frame and forgets that frame. */
	public FloatingView detach(Activity activity) {
		FrameLayout frame = getActivityRoot(activity);
		if (frame == null) {
			return this;
		}
		if (mMagnetView != null && mMagnetView.getParent() == frame) {
			frame.removeView(mMagnetView);
		}
		if (getContainer() == frame) {
			mContainer = null;
		}
		return this;
	}

	/** Makes the ball once and shows it in the attached frame. */
	public FloatingView add() {
		FrameLayout container = getContainer();
		if (mMagnetView == null) {
			Context context = container != null ? container.getContext() : HYSdkManager.getIniContext();
			if (context == null) {
				return this;
			}
			mMagnetView = new FloatingMagnetView(context);
			mMagnetView.setLayoutParams(getParams(context));
			mMagnetView.setMagnetViewListener(mListener);
		}
		if (container != null && mMagnetView.getParent() != container) {
			removeFromParent(mMagnetView);
			container.addView(mMagnetView);
		}
		return this;
	}

	/** Takes the ball away and forgets it; the next add() makes a new one. */
	public FloatingView remove() {
		if (mMagnetView == null) {
			return this;
		}
		FloatingMagnetView magnetView = mMagnetView;
		mMagnetView = null;
		removeFromParent(magnetView);
		if (mListener != null) {
			mListener.onRemove(magnetView);
		}
		return this;
	}

	public FloatingView listener(MagnetViewListener magnetViewListener) {
		mListener = magnetViewListener;
		if (mMagnetView != null) {
			mMagnetView.setMagnetViewListener(magnetViewListener);
		}
		return this;
	}

	private FrameLayout getContainer() {
		return mContainer == null ? null : mContainer.get();
	}

	/** Left edge, about a third of the screen down. */
	private static FrameLayout.LayoutParams getParams(Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.START;
		params.topMargin = context.getResources().getDisplayMetrics().heightPixels / 3;
		return params;
	}

	private static FrameLayout getActivityRoot(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return null;
		}
		View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return content instanceof FrameLayout ? (FrameLayout) content : null;
	}

	private static void removeFromParent(View view) {
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}
}
