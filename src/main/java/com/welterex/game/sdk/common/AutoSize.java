/*
 * Screen adaptation: display metrics scaled so that the screen's width (positive design size) or
 * height (negative design size) measures that many dp.
 */
package com.welterex.game.sdk.common;

import android.util.DisplayMetrics;

public class AutoSize {
	private final float designSize;
	private final boolean enable;

	public AutoSize(float designSize, boolean enable) {
		this.designSize = designSize;
		this.enable = enable;
	}

	public DisplayMetrics adapt(DisplayMetrics base) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setTo(base);
		if (!enable || designSize == 0) {
			return metrics;
		}
		int pixels = designSize > 0 ? base.widthPixels : base.heightPixels;
		metrics.density = pixels / Math.abs(designSize);
		metrics.densityDpi = Math.round(metrics.density * DisplayMetrics.DENSITY_DEFAULT);
		metrics.scaledDensity = metrics.density * base.scaledDensity / base.density;
		return metrics;
	}
}
