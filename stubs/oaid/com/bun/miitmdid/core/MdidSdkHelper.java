/*
 * Stand-in for the MSA OAID SDK (no registry serves it). It reports support and an OAID made once
 * per install: a random UUID kept in the app's SharedPreferences.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

	public static int InitSdk(Context cxt, boolean isLogOn, IIdentifierListener listener) {
		SharedPreferences sp = cxt.getSharedPreferences("msa_oaid_stub", Context.MODE_PRIVATE);
		String stored = sp.getString("oaid", null);
		if (stored == null) {
			stored = UUID.randomUUID().toString();
			sp.edit().putString("oaid", stored).commit();
		}
		final String oaid = stored;
		listener.OnSupport(true, new IdSupplier() {
			@Override
			public String getOAID() {
				return oaid;
			}
		});
		return 0;
	}
}
