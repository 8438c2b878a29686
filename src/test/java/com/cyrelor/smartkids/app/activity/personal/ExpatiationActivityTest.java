/*
 * Exercises the personal-info editor opened from the personal tab's edit button. It picks an
 * avatar through a gallery result, chooses a relation from a popup list, types a new nick,
 * passwords, phone and address, and submits. The stored user record is then checked field by
 * field. The saved request time is then moved back and a later screen is loaded, so the tab that
 * is still open can be seen taking the new values. picked() is also used by the album tests
 * whenever a gallery result is needed.
 */
package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/** Job 3 of the personal tab: editing the personal info. */
public class ExpatiationActivityTest extends PersonalTestCase {

	/** A small picture file, as the gallery hands one back. */
	static Intent picked() throws Exception {
		// deleteOnExit removes the file only when the JVM ends, so the Uri stays readable for the
		// rest of the test.
		File file = File.createTempFile("pick", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// The bytes are decoded with flag 0 (default Base64). The file's Uri is returned as an
		// Intent's data, the form a pick result has.
		out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
		out.close();
		return new Intent().setData(Uri.fromFile(file));
	}

	@Test
	public void editingChangesNickRelationPasswordPhoneAddressAndAvatar() throws Exception {
		UserBean user = member("13910000103");
		PersonalActivity tab = personalTab(user);
		click(tab, R.id.btn_personal_title_right);
		Intent next = nextScreen(tab);
		assertEquals("nick0103", next.getStringExtra("nick"));
		ExpatiationActivity edit = open(ExpatiationActivity.class, next);
		assertEquals("修改信息", text(edit, R.id.tv_personal_title));

		click(edit, R.id.activity_expatiation_image);
		// The image tap must start a pick activity for a result. Feeding picked() back as
		// RESULT_OK is how the editor receives the chosen picture here.
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, picked());

		click(edit, R.id.activity_expatiation_relation);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView relations = (ListView) pop.getContentView().findViewById(R.id.lv_pop_user_identity);
		// The first entry's text is kept to check both the editor field and, later, the personal
		// tab.
		String first = relations.getAdapter().getItem(0).toString();
		// A fresh view for position 0 is built and clicked so that the popup list's item listener
		// runs.
		relations.performItemClick(relations.getAdapter().getView(0, null, relations), 0, 0);
		assertEquals(first, text(edit, R.id.activity_expatiation_relation));

		type(edit, R.id.activity_expatiation_name, "新昵称");
		type(edit, R.id.activity_expatiation_former_password1, "123456");
		type(edit, R.id.activity_expatiation_new_password1, "654321");
		type(edit, R.id.activity_expatiation_phone, "13910009103");
		type(edit, R.id.ctivity_expatiation_site, "北京朝阳");
		click(edit, R.id.btn_expatiation);
		waitForToast("个人信息修改成功！");

		JSONObject stored = server.store().find("users", id("13910000103"));
		assertEquals("新昵称", stored.getString("nick"));
		assertEquals("654321", stored.getString("password"));
		assertEquals("13910009103", stored.getString("bondPhone"));
		assertEquals("北京朝阳", stored.getString("address"));
		// Choosing the first relation is expected to store userIdentity 1.
		assertEquals(1, stored.getInt("userIdentity"));
		// The avatar path saved on the user must point to a stored image of at least one byte.
		assertTrue(server.store().image(stored.getString("headerBigImgPath")).length > 0);
		// half an hour later the app signs in again by itself, with the new password
		SharedPreferencesUtils.setLong(edit, "smartkids_info", "request_time", System.currentTimeMillis() - 31 * 60 * 1000);
		// 31 minutes puts the saved time one minute past the half hour. Waiting for the history
		// list makes sure that load has finished before the tab is checked.
		PersonalIntegralActivity later = open(PersonalIntegralActivity.class, intent(PersonalIntegralActivity.class));
		waitForRows((ListView) later.findViewById(R.id.xListView1), 0);
		// the personal tab takes the change from the broadcast
		waitFor(() -> "新昵称".equals(text(tab, R.id.personal_activity_name)));
		assertEquals("北京朝阳", text(tab, R.id.personal_activity_site));
		assertEquals(first, text(tab, R.id.personal_activity_relation));
	}
}
