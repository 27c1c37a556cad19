/*
 * A Serializable callback for parsed JSON page messages, so it can travel in an Intent extra.
 */
package com.welterex.game.sdk.common;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class SDKWebViewAndroidJS implements Serializable {

	public abstract void messages(JSONObject message);
}
