/*
 * The base resources with their display metrics adapted by an AutoSize.
 */
package com.welterex.game.sdk.common;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ResourcesWrapper extends Resources {

	public ResourcesWrapper(Resources base, AutoSize autoSize) {
		this(base, autoSize.adapt(base.getDisplayMetrics()));
	}

	private ResourcesWrapper(Resources base, DisplayMetrics metrics) {
		super(base.getAssets(), metrics, densityConfig(base.getConfiguration(), metrics));
		// The configuration's whole-number densityDpi would round the density; keep the exact one.
		getDisplayMetrics().setTo(metrics);
	}

	private static Configuration densityConfig(Configuration base, DisplayMetrics metrics) {
		Configuration config = new Configuration(base);
		config.densityDpi = metrics.densityDpi;
		return config;
	}
}
