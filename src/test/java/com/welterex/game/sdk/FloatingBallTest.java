/*
 * Checks the floating ball through a login. It appears in the game's content frame, moves to
 * another activity when the game stops and that one starts, snaps to the nearer edge after a drag,
 * opens the user center on a tap, and goes away on hide and on logout. The drag helper sends a
 * down, an optional move and an up event to the ball, and the finder returns the first ball child
 * of a frame.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.floatingview.FloatingMagnetView;
import com.welterex.game.sdk.user.HyUserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FloatingBallTest extends SdkTestBase {

	@Test
	public void ballFollowsActivitySnapsToNearerSideAndOpensUserCenter() throws Exception {
		String user = uniqueName();
		registerOnServer(user, "abc123");
		HYSdkManager.onStart(game);
		loginOnScreen(user, "abc123");
		ViewGroup gameFrame = game.findViewById(android.R.id.content);
		waitFor("ball in game", () -> ball(gameFrame) != null);

		HYSdkManager.onStop(game);
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		HYSdkManager.onStart(other);
		ViewGroup frame = other.findViewById(android.R.id.content);
		FloatingMagnetView ball = ball(frame);
		assertNotNull(ball);
		assertNull(ball(gameFrame));
		waitFor("layout", () -> ball.getWidth() > 0 && frame.getWidth() > 0);
		int w = frame.getWidth();

		// The move puts the ball's center at 60% of the frame width, right of the middle, so on
		// release it must sit flush at the right edge, at x = w minus its width. For example, with
		// w 1000, a ball 100 wide and x 0, dx is 600 - 50 - 0 = 550.
		drag(ball, 0.6f * w - ball.getWidth() / 2f - ball.getX());
		assertEquals(w - ball.getWidth(), ball.getX(), 0.01);
		// Likewise 40% of the width is left of the middle, so the ball snaps to x 0.
		drag(ball, 0.4f * w - ball.getWidth() / 2f - ball.getX());
		assertEquals(0, ball.getX(), 0.01);

		// A zero move is a tap, which opens the user center.
		drag(ball, 0);
		waitForStarted(HyUserCenterActivity.class);

		HYSdkManager.hideFloatingView();
		assertNull(ball(frame));
		HYSdkManager.showFloatingView();
		waitFor("ball shown again", () -> ball(frame) != null);
		HYSdkManager.logout();
		assertNull(ball(frame));
	}

	/** A finger put on the ball, moved by dx and lifted; dx 0 is a tap. */
	private static void drag(FloatingMagnetView ball, float dx) {
		long t = SystemClock.uptimeMillis();
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		if (dx != 0) {
			// Sent only for a real drag, so dx 0 stays a pure down and up.
			ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
		}
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
	}

	/**
	 * Returns the first child that is a ball, or null when the frame holds none; the test treats
	 * null as not shown.
	 */
	private static FloatingMagnetView ball(ViewGroup frame) {
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof FloatingMagnetView) {
				return (FloatingMagnetView) frame.getChildAt(i);
			}
		}
		return null;
	}
}
