/*
 * Told when the floating ball is removed and when it is tapped.
 */
package com.welterex.game.sdk.floatingview;

public interface MagnetViewListener {

	void onRemove(FloatingMagnetView magnetView);

	void onClick(FloatingMagnetView magnetView);
}
