/*
 * Drives the SDK's exit flow twice on the game activity. The first exit dialog is confirmed and
 * the second, which reuses the same dialog object, is cancelled. The test checks that the callback
 * slots receive "success" and "fail" and that the dialog's resources are wrapped to a fixed width
 * in dp.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.common.ResourcesWrapper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ExitDialogTest extends SdkTestBase {

	@Test
	public void exitDialogIsAdaptedAndReportsConfirmAndCancel() {
		AtomicReference<Object>[] exit = callback("exit");
		HYSdkManager.exit(game);
		waitFor("exit dialog", () -> latestSdkDialog() != null && latestSdkDialog().isShowing());
		HySdkCustomDialog dialog = latestSdkDialog();
		Resources res = dialog.getContext().getResources();
		assertTrue(res instanceof ResourcesWrapper);
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Width in dp is pixels divided by density, and the wrapped resources must give 455 dp
		// within half a unit.
		assertEquals(455f, metrics.widthPixels / metrics.density, 0.5f);

		clickDialogButton(dialog, "dialog_cfm");
		assertEquals("success", exit[0].get());
		assertNull(exit[1].get());

		HYSdkManager.exit(game);
		// Waits on the first dialog object itself, so the second exit must show that same instance
		// again.
		waitFor("exit dialog again", dialog::isShowing);
		clickDialogButton(dialog, "dialog_cancel");
		assertEquals("fail", exit[1].get());
		assertFalse(dialog.isShowing());
	}
}
