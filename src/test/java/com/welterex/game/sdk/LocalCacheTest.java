/*
 * Checks the local account cache: saving accounts, listing them newest first, reading a record
 * back, updating one and removing it.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;

import com.welterex.game.sdk.utils.Base64;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LocalCacheTest extends SdkTestBase {

	private static void save(String uid, String pwd, String token, String name) {
		// Phone, type and time are fixed, and name fills both userName and loginAcctName, as the
		// read-back below shows.
		HySdkLocalCache.savePreferenceData(uid, pwd, "13800001234", token, name, "4", "nick", "1700000000", name);
	}

	@Test
	public void accountsAreListedNewestFirstReadBackAndRemoved() {
		save("101", "pw1", "tok1", "alice");
		save("102", "pw2", "tok2", "bob");
		// The later save is listed first.
		assertEquals(List.of("102", "101"), HySdkLocalCache.getAccountList(true));
		Map<?, ?> info = HySdkLocalCache.getUserInfo("101");
		assertEquals(List.of("101", "pw1", "13800001234", "tok1", "alice", "alice"), List.of(info.get("account"),
				info.get("pwd"), info.get("phoneNum"), info.get("longinToken"), info.get("userName"), info.get("loginAcctName")));
		// The password is stored Base64-encoded, in a preferences file named by the Base64
		// encoding of the uid.
		assertEquals(Base64.encode("pw1".getBytes()),
				game.getSharedPreferences(Base64.encode("101".getBytes()), 0).getString("pwd", null));

		// Saving an existing uid again moves it to the front and replaces its token without adding
		// a second entry.
		save("101", "pw1new", "tok3", "alice");
		assertEquals(List.of("101", "102"), HySdkLocalCache.getAccountList(true));
		assertEquals("tok3", HySdkLocalCache.getUserInfo("101").get("longinToken"));

		HySdkLocalCache.removeAccount("101");
		assertEquals(List.of("102"), HySdkLocalCache.getAccountList(true));
	}
}
