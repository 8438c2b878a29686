/*
 * Exercises the health hub and the Q&A section against the server's store. Each test signs a user
 * in through as(), may report presence with online/updateOnlineNumber, and opens screens with
 * open(). It then compares what the views show with counts read back from the store's "online"
 * table. online() and inHelpEach() are the store queries the tests share. The last test switches
 * to a guest session and checks the login gate.
 */
package com.cyrelor.smartkids.app.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuAnLiActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuJieDaActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuPKActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuRenQiActivity;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.common.application.BaseApplication;
import com.cyrelor.smartkids.common.util.HttpOption;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/** The health hub's online counts, entering and leaving the Q&A section, and the guest gate. */
public class HealthActivityTest extends HealthTestCase {

	/**
	 * Counts the online rows whose section field equals the given name; the hub assertions turn
	 * this count into text before comparing, so a count of 3 is compared as "3".
	 */
	private static int online(String section) {
		return server.store().where("online", "section", section).size();
	}

	/**
	 * True when some online row has both this session and section helpEach. JSESSIONID is read at
	 * call time, and as() clears it before each sign-in, so the check follows the latest signed-in
	 * user rather than an earlier one.
	 */
	private static boolean inHelpEach() {
		String me = BaseApplication.JSESSIONID;
		return !server.store().select("online", r -> r.optString("session").equals(me)
				&& r.optString("section").equals("helpEach")).isEmpty();
	}

	/**
	 * Both users report presence before the hub opens. The expected strings are read from the
	 * store after open(), so the label checks follow the store at that moment rather than a fixed
	 * number.
	 */
	@Test
	public void hubShowsWhoIsOnlineInEachSection() throws Exception {
		as("13905000101");
		call("online/updateOnlineNumber", "type", "6");
		as("13905000102");
		call("online/updateOnlineNumber", "type", "4");
		HealthActivity hub = open(HealthActivity.class);
		String helpEach = online("helpEach") + "";
		String nutrition = online("nutrition") + "";
		waitFor(() -> text(hub, R.id.tv_health_help_each_population).equals(helpEach)
				&& text(hub, R.id.tv_health_nutrition_population).equals(nutrition));
		// The helpEach label is checked against a value of at least 1, and the leaveWord label is
		// compared once the other two labels have matched.
		assertTrue(Integer.parseInt(helpEach) >= 1);
		assertEquals(online("leaveWord") + "", text(hub, R.id.tv_health_leave_word_population));
	}

	/**
	 * Takes the count before the tap, then expects the tap to launch HuZhuActivity and this
	 * session to appear in helpEach. Waiting on inHelpEach() first keeps the count from being read
	 * before the presence row exists, so the raise is exactly one.
	 */
	@Test
	public void enteringQandACountsMeInAndOpensIt() throws Exception {
		as("13905000103");
		HealthActivity hub = open(HealthActivity.class);
		int before = online("helpEach");
		click(hub, R.id.btn_hu_zhu);
		assertEquals(HuZhuActivity.class.getName(), nextScreen(hub).getComponent().getClassName());
		waitFor(() -> inHelpEach());
		assertEquals(before + 1, online("helpEach"));
	}

	@Test
	public void backFromQandACountsMeOutAndHubRereads() throws Exception {
		as("13905000104");
		// Presence is reported before the hub opens, so the label value captured as entered
		// already includes this user.
		call("online/updateOnlineNumber", "type", "6");
		HealthActivity hub = open(HealthActivity.class);
		String entered = online("helpEach") + "";
		waitFor(() -> text(hub, R.id.tv_health_help_each_population).equals(entered));
		// HuZhuActivity is opened directly, not through the hub's button. Its back button must
		// finish it and remove this session's helpEach row, and the re-read hub label must then be
		// exactly one lower, for example 5 entered and 4 left.
		HuZhuActivity huZhu = open(HuZhuActivity.class);
		click(huZhu, R.id.btn_app_back);
		assertTrue(huZhu.isFinishing());
		waitFor(() -> !inHelpEach());
		String left = online("helpEach") + "";
		waitFor(() -> text(hub, R.id.tv_health_help_each_population).equals(left));
		assertEquals(Integer.parseInt(entered) - 1, Integer.parseInt(left));
	}

	/**
	 * icons and screens are parallel arrays, so reordering one without the other breaks the
	 * pairing. nextScreen is called right after each click, once per icon.
	 */
	@Test
	public void iconsOpenTheFourCategories() throws Exception {
		as("13905000105");
		HuZhuActivity huZhu = open(HuZhuActivity.class);
		assertEquals("人气榜", text(huZhu, R.id.tv_type_one));
		assertEquals("AB大PK", text(huZhu, R.id.tv_type_four));
		int[] icons = {R.id.btn_type_one, R.id.btn_type_two, R.id.btn_type_three, R.id.btn_type_four};
		Class<?>[] screens = {HuZhuRenQiActivity.class, HuZhuAnLiActivity.class, HuZhuJieDaActivity.class, HuZhuPKActivity.class};
		for (int i = 0; i < 4; i++) {
			click(huZhu, icons[i]);
			assertEquals(screens[i].getName(), nextScreen(huZhu).getComponent().getClassName());
		}
	}

	@Test
	public void guestIsAskedToLogInAndOkLeavesForLogin() throws Exception {
		// Clears the cookie and posts to touristLogin to start a guest session. A bare Activity
		// then serves as the Context for writing the guest flag and the request time into
		// smartkids_info.
		BaseApplication.SCOOKIE = null;
		HttpOption.getResponseForPost(HOST + "userBasic/touristLogin", null);
		Activity context = open(Activity.class);
		SharedPreferencesUtils.setBoolean(context, "smartkids_info", "IS_TOURIST_LOGIN", true);
		SharedPreferencesUtils.setLong(context, "smartkids_info", "request_time", System.currentTimeMillis());
		// Presence is reported for this guest session, so the final inHelpEach() wait has a row to
		// see removed.
		call("online/updateOnlineNumber", "type", "6");
		HuZhuActivity huZhu = open(HuZhuActivity.class);
		// The second dialog is raised by tapping the pinned list's first child, so the list must
		// have filled before the taps start.
		waitFor(() -> ((android.widget.LinearLayout) huZhu.findViewById(R.id.app_zhi_ding_view)).getChildCount() > 0);

		// A guest tapping the third category gets the login dialog. Cancel must close it and start
		// no activity.
		click(huZhu, R.id.btn_type_three);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getWindow().findViewById(R.id.btn_need_login_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(huZhu).getNextStartedActivity());

		((android.widget.LinearLayout) huZhu.findViewById(R.id.app_zhi_ding_view)).getChildAt(0).performClick();
		// OK on the second dialog must open LoginActivity and finish HuZhuActivity, and finishing
		// is expected to drop this session's helpEach presence.
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		again.getWindow().findViewById(R.id.btn_need_login_ok).performClick();
		Intent next = nextScreen(huZhu);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(huZhu.isFinishing());
		waitFor(() -> !inHelpEach());
	}
}
