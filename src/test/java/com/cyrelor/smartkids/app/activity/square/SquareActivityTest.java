/*
 * Tests the square screen's per-section online counts and how entering and leaving a section
 * changes them, reading the store's online table. signedInAfresh clears the app's cookie and
 * session id before signing in, so each test runs on a new session. appIsIn finds that session
 * through BaseApplication.JSESSIONID, while visitorEnters posts over a plain HttpURLConnection
 * without the app's cookie, adding a session that is not the app's. The labels shown for the
 * youJi, liaoTian and huoDong sections are compared with the store's counts.
 */
package com.cyrelor.smartkids.app.activity.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.square.huodong.HuoDongYunMaActivity;
import com.cyrelor.smartkids.app.activity.square.liaotianshi.HuaTiFengShangActivity;
import com.cyrelor.smartkids.app.activity.square.youji.YouJiJiuDianActivity;
import com.cyrelor.smartkids.common.application.BaseApplication;

/** The square's section counts, entering a section and leaving the activities. */
public class SquareActivityTest extends AppTestCase {

	/** How many sessions the replacement counts in a section, and whether the app's session is one. */
	static int online(String section) {
		// Counts every session in the section, the app's and other sessions alike.
		return server.store().where("online", "section", section).size();
	}

	static boolean appIsIn(String section) {
		// A row counts only when both the section and the app's current session id match.
		return !server.store().select("online", r -> section.equals(r.optString("section"))
				&& r.optString("session").equals(BaseApplication.JSESSIONID)).isEmpty();
	}

	/** A user signed in on a new app session (the app starts without a cookie). */
	static void signedInAfresh(String phone) throws Exception {
		BaseApplication.SCOOKIE = null;
		BaseApplication.JSESSIONID = null;
		// The password is "bao" followed by the phone's last two digits.
		signedIn(phone, "bao" + phone.substring(9));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Someone else (a session of its own) enters a section: type 1 youJi, 2 liaoTian, 3 huoDong. */
	static void visitorEnters(int type) throws Exception {
		// The app's cookie is not sent, so the server counts this as a session of its own.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.app.example/smart/online/updateOnlineNumber").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("type=" + type).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	@Test
	public void showsHowManyAreInEachSection() throws Exception {
		signedInAfresh("13907000001");
		visitorEnters(1);
		visitorEnters(2);
		visitorEnters(3);
		Activity square = open(SquareActivity.class, new Intent());
		// Only the huoDong label is awaited; the other two are read straight after, so they are
		// expected to be filled by the same load.
		waitFor(() -> text(square, R.id.tv_square_promotional_activities_population).equals(online("huoDong") + ""));
		assertEquals(online("youJi") + "", text(square, R.id.tv_square_play_diary_population));
		assertEquals(online("liaoTian") + "", text(square, R.id.tv_square_hot_topic_population));
		// Nonzero counts keep the label checks from passing on empty sections.
		assertTrue(online("youJi") > 0 && online("liaoTian") > 0 && online("huoDong") > 0);
	}

	@Test
	public void enteringASectionCountsTheUserAndOpensIt() throws Exception {
		signedInAfresh("13907000002");
		Activity square = open(SquareActivity.class, new Intent());
		// Each entry holds the button id, the section name in the store and the screen that button
		// starts.
		Object[][] sections = { { R.id.btn_huo_dong, "huoDong", HuoDongYunMaActivity.class },
				{ R.id.btn_hua_ti, "liaoTian", HuaTiFengShangActivity.class },
				{ R.id.btn_you_ji, "youJi", YouJiJiuDianActivity.class } };
		for (Object[] s : sections) {
			click(square, (Integer) s[0]);
			assertEquals(((Class<?>) s[2]).getName(), nextScreen(square).getComponent().getClassName());
			// The app's session is added to the section after the tap, so it is awaited rather
			// than checked at once.
			waitFor(() -> appIsIn((String) s[1]));
		}
	}

	@Test
	public void leavingTheActivitiesUncountsTheUserAndRefreshesTheCounts() throws Exception {
		signedInAfresh("13907000003");
		Activity square = open(SquareActivity.class, new Intent());
		// The label first matches the count before anyone else enters.
		waitFor(() -> text(square, R.id.tv_square_promotional_activities_population).equals(online("huoDong") + ""));
		visitorEnters(3);
		click(square, R.id.btn_huo_dong);
		Activity huoDong = open(HuoDongYunMaActivity.class, nextScreen(square));
		waitFor(() -> appIsIn("huoDong"));
		int inside = online("huoDong");
		// The visitor and then the app each add one, so the label still showing inside - 2 proves
		// entering does not refresh the square; for example, a label of 4 becomes 6 inside, and 6
		// - 2 = 4.
		assertEquals(text(square, R.id.tv_square_promotional_activities_population), (inside - 2) + "");

		click(huoDong, R.id.btn_app_back);
		assertTrue(huoDong.isFinishing());
		// Going back removes the app's session from the section, dropping the count to inside - 1,
		// and the square's label then refreshes to match.
		waitFor(() -> !appIsIn("huoDong"));
		assertEquals(inside - 1, online("huoDong"));
		waitFor(() -> text(square, R.id.tv_square_promotional_activities_population).equals((inside - 1) + ""));
	}
}
