/*
 * Covers the personal tab's summary and its logout. The first test earns points on other tabs,
 * opens the tab and checks the title buttons, the user's fields, the photo count and the points
 * against their cap. The second test confirms the logout dialog and checks that the login screen
 * follows, that the stored login values are cleared and that the server refuses the old session.
 */
package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/** Jobs 1 and 2 of the personal tab: the overview and logging out. */
public class PersonalActivityTest extends PersonalTestCase {

	@Test
	public void overviewShowsTheUserAndThePointsEarned() throws Exception {
		UserBean user = member("13910000101");
		// points earned on the other tabs: today's sign-in (10), and a topic whose limit leaves it 5
		post("http://api.example/smart/signBasic/sendSign", "isSign", "1", "integralUP", "280");
		// topic() is given 15 as the limit. Sign-in already gave 10, so the topic adds only 5 and
		// the total reads 15, against the 280 cap sent as integralUP.
		topic(212, "周末去哪", "求推荐", 15);

		PersonalActivity tab = personalTab(user);

		assertEquals("个人信息", text(tab, R.id.tv_personal_title));
		assertEquals("设置", wordOn(tab.findViewById(R.id.btn_personal_title_left)));
		assertEquals("编辑", wordOn(tab.findViewById(R.id.btn_personal_title_right)));
		assertEquals("nick0101", text(tab, R.id.personal_activity_name));
		String[] relations = tab.getResources().getStringArray(R.array.array_position);
		// A new member shows the first entry of array_position as relation, the missing-value text
		// as address, and 0 of 5 photos.
		assertEquals(relations[0], text(tab, R.id.personal_activity_relation));
		assertEquals("缺失", text(tab, R.id.personal_activity_site));
		assertEquals("0", text(tab, R.id.personal_activity_photograph_count));
		assertEquals("/5", text(tab, R.id.personal_activity_photograph_countmax));
		// Only the points are waited for, since they arrive after the other fields.
		waitFor(() -> "15".equals(text(tab, R.id.personal_activity_integral)));
		assertEquals("/280", text(tab, R.id.personal_activity_integralmax));
	}

	@Test
	public void logOutReturnsToTheLogin() throws Exception {
		UserBean user = member("13910000102");
		PersonalActivity tab = personalTab(user);

		click(tab, R.id.btn_exit_TextView);
		// The confirm view memu_textView3 is clicked; a true result means it has a listener.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.memu_textView1)).getText().toString());
		assertTrue(dialog.findViewById(R.id.memu_textView3).performClick());

		Intent next = nextScreen(tab);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(tab.isFinishing());
		// After logout the saved phone and password read back as null, and the account type as 0.
		assertNull(SharedPreferencesUtils.getString(tab, "smartkids_info", "login_phone"));
		assertNull(SharedPreferencesUtils.getString(tab, "smartkids_info", "login_password"));
		assertEquals(0, SharedPreferencesUtils.getInt(tab, "smartkids_info", "account_type"));
		// the session no longer acts for the user: the points ask is refused
		assertEquals("{\"code\":\"0\",\"context\":\"0\"}", post("http://server.example/api/integral/findCount"));
	}
}
