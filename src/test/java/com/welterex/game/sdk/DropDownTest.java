/*
 * Tests the saved-account drop-downs on the account login screen and the last-phone login screen.
 * Entries are listed with the last saved first, and that one prefills the field. Picking a row
 * fills the fields, and deleting a row after confirming the dialog removes it from the cache and
 * closes the popup. Accounts are written straight into HySdkLocalCache before the screen opens, so
 * no server is needed.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkLastPhoneLoginActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import java.util.Arrays;

import org.junit.Test;

public class DropDownTest extends SdkTestBase {

	@Test
	public void accountDropDownPicksAndDeletesSavedAccounts() {
		HySdkLocalCache.savePreferenceData("101", "pwd101", "", "", "alice01", "", "", "1", "alice01");
		HySdkLocalCache.savePreferenceData("102", "pwd102", "", "", "bob0002", "", "", "2", "bob0002");
		LoginActivity login = open(LoginActivity.class);
		assertEquals("bob0002", text(login, "edit_user"));

		ListView list = dropDown(login);
		assertEquals("bob0002", text(row(list, 0), "tv_account"));
		assertEquals("alice01", text(row(list, 1), "tv_account"));
		// performItemClick takes the row view, its position and its id; position 1 is alice01
		// here.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("alice01", text(login, "edit_user"));
		assertEquals("pwd101", text(login, "edit_pwd"));

		deleteRow(dropDown(login), 1);
		// The list holds the first argument given to savePreferenceData, so only 102 remains.
		assertEquals(Arrays.asList("102"), HySdkLocalCache.getAccountList(false));
		// The deleted account was the one in the fields, so they are cleared.
		assertEquals("", text(login, "edit_user"));
	}

	@Test
	public void phoneDropDownPicksAndDeletesSavedPhones() {
		HySdkLocalCache.savePhoneLoginPreferenceData("13800000001", "201", "", "t1", "p1", "", "", "1");
		HySdkLocalCache.savePhoneLoginPreferenceData("13800000002", "202", "", "t2", "p2", "", "", "2");
		HySdkLastPhoneLoginActivity last = open(HySdkLastPhoneLoginActivity.class);
		assertEquals("13800000002", text(last, "edit_phone_num"));

		ListView list = dropDown(last);
		assertEquals("13800000002", text(row(list, 0), "tv_account"));
		assertEquals("13800000001", text(row(list, 1), "tv_account"));
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("13800000001", text(last, "edit_phone_num"));

		// Row 0 is the newest phone; deleting it leaves only the older number.
		deleteRow(dropDown(last), 0);
		assertEquals(Arrays.asList("13800000001"), HySdkLocalCache.getPhoneAccountList(false));
	}

	/** Opens the drop-down with its arrow and returns the popup's list. */
	private ListView dropDown(Activity a) {
		click(a, "user_up");
		PopupWindow pop = shadowOf(game.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView().findViewById(AppConfig.resourceId(a, "poplist", "id"));
	}

	private void deleteRow(ListView list, int position) {
		PopupWindow pop = shadowOf(game.getApplication()).getLatestPopupWindow();
		row(list, position).findViewById(AppConfig.resourceId(list.getContext(), "iv_delete", "id")).performClick();
		HySdkCustomDialog dialog = latestSdkDialog();
		assertEquals("是否删除账号记录", text(dialog.getWindow().getDecorView(), "tv_dialog_msg"));
		clickDialogButton(dialog, "dialog_cfm");
		// Confirming the delete also dismisses the drop-down.
		assertFalse(pop.isShowing());
	}

	private static View row(ListView list, int position) {
		// Builds the row straight from the adapter with no view to reuse, so it exists even if the
		// list was never laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity a, String id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, String id) {
		return ((TextView) v.findViewById(AppConfig.resourceId(v.getContext(), id, "id"))).getText().toString();
	}
}
