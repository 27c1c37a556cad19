/*
 * The floating ball: an image that follows the finger, snaps to the nearer side edge of its parent
 * when released, and reports a tap to its listener.
 */
package com.welterex.game.sdk.floatingview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FloatingMagnetView extends FrameLayout {

	private MagnetViewListener mListener;
	private final int mTouchSlop;
	private float mDownRawX, mDownRawY;
	private float mStartX, mStartY;
	private boolean mMoved;

	public FloatingMagnetView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		ImageView ball = new ImageView(context);
		int resId = getResources().getIdentifier("hysdk_floating_ball", "drawable", getContext().getPackageName());
		if (resId != 0) {
			ball.setImageResource(resId);
		}
		addView(ball, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setClickable(true);
	}

	public void setMagnetViewListener(MagnetViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getRawX() - mDownRawX;
		float dy = event.getRawY() - mDownRawY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownRawX = event.getRawX();
			mDownRawY = event.getRawY();
			mStartX = getX();
			mStartY = getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMoved || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
				mMoved = true;
				moveTo(mStartX + dx, mStartY + dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved && Math.abs(dx) <= mTouchSlop && Math.abs(dy) <= mTouchSlop) {
				// A short press without movement is a tap.
				if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()
						&& mListener != null) {
					mListener.onClick(this);
				}
			} else {
				moveTo(mStartX + dx, mStartY + dy);
				moveToEdge();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mMoved) {
				moveToEdge();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Moves the ball to (x, y) in its parent, kept inside the parent once that has a size. */
	private void moveTo(float x, float y) {
		View parent = parentView();
		if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
			x = Math.min(Math.max(x, 0), Math.max(0, parent.getWidth() - getWidth()));
			y = Math.min(Math.max(y, 0), Math.max(0, parent.getHeight() - getHeight()));
		}
		setX(x);
		setY(y);
	}

	/** Puts the ball against the left or right edge of its parent, whichever is nearer. */
	private void moveToEdge() {
		View parent = parentView();
		if (parent == null) {
			return;
		}
		float center = getX() + getWidth() / 2f;
		setX(center < parent.getWidth() / 2f ? 0 : Math.max(0, parent.getWidth() - getWidth()));
	}

	private View parentView() {
		ViewParent parent = getParent();
		return parent instanceof View ? (View) parent : null;
	}
}
