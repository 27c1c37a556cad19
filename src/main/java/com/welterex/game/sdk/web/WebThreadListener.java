/*
 * Result of one request to the SDK server: the parsed JSON reply, or a transport failure (the HTTP
 * status, or -1). Both run on the request's own thread, which has no Looper.
 */
package com.welterex.game.sdk.web;

public interface WebThreadListener {
	void onSuccess(Object json);

	void onError(int code);
}
