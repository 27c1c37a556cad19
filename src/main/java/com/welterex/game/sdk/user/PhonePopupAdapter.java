/*
 * Rows of the saved-phone drop-down on the last-phone login screen: the phone number itself.
 */
package com.welterex.game.sdk.user;

import android.content.Context;

import java.util.List;

public class PhonePopupAdapter extends PopupAdapter {

	public PhonePopupAdapter(Context context, List phones, MyClickListener listener) {
		super(context, phones, listener);
	}

	@Override
	protected String getItemText(int position) {
		return "" + getItem(position);
	}
}
