/*
 * Drives the topics hub under Robolectric against the test server from HuaTiCase, comparing what
 * the screen shows with the server's store. The tests cover the pinned rows of each tab, opening a
 * pinned topic whose raised reader count comes back to the hub, the four category icons and the
 * guest sign-in prompt, and the back button's online-count cleanup. The helpers pinned, rowsOf and
 * pinnedRow take the expected topics from the store and find the row drawn for a title. Each test
 * signs in afresh with its own number before opening the screen, and it waits on background loads
 * with waitFor rather than asserting at once.
 */
package com.cyrelor.smartkids.app.activity.square.liaotianshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.common.application.BaseApplication;
import com.cyrelor.smartkids.common.util.HttpOption;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/** The topics screen: the pinned topics of each tab, opening one, the categories, leaving. */
public class HuaTiFengShangActivityTest extends HuaTiCase {

	/**
	 * Expected pinned topics of one tab: rows with chief 1 whose topicType, divided as an integer
	 * by 10, equals group, so type 211 counts for group 21 and type 222 for group 22.
	 */
	static List<JSONObject> pinned(int group) {
		return server.store().select("topics", t -> t.optInt("chief") == 1 && t.optInt("topicType") / 10 == group);
	}

	static LinearLayout rowsOf(HuaTiFengShangActivity screen) {
		return (LinearLayout) screen.findViewById(R.id.app_zhi_ding_view);
	}

	/** The pinned row showing this title. */
	static View pinnedRow(HuaTiFengShangActivity screen, String title) {
		// Looks the container up again on each pass and matches the title against the tv8 field;
		// the first row that matches wins.
		for (int i = 0; i < rowsOf(screen).getChildCount(); i++) {
			if (title.equals(text(rowsOf(screen).getChildAt(i), R.id.app_zhi_ding_item_tv8))) {
				return rowsOf(screen).getChildAt(i);
			}
		}
		// Throws instead of returning null, so a missing title fails right at the lookup and not
		// at a later null dereference.
		throw new AssertionError("no pinned row " + title);
	}

	@Test
	public void showsThePinnedTopicsOfEachTab() throws Exception {
		signedInAfresh("13908000171");
		HuaTiFengShangActivity screen = open(HuaTiFengShangActivity.class, new Intent());
		assertEquals("热点话题", text(screen, R.id.btn_select_one));
		assertEquals("谈天说地", text(screen, R.id.tv_type_two));
		// Rows arrive from an asynchronous load, so the test waits until the count equals the
		// store's pinned set for group 21 before it looks up any row.
		waitFor(() -> rowsOf(screen).getChildCount() == pinned(21).size());
		View row = pinnedRow(screen, "宝宝几点睡觉合适？");
		assertEquals("【谈天说地】", text(row, R.id.app_zhi_ding_item_tv3));
		assertEquals("萌宝小编", text(row, R.id.app_zhi_ding_item_tv2));
		assertEquals("大家的宝宝晚上几点睡？我家总要十一点才睡。", text(row, R.id.app_zhi_ding_item_tv4));
		assertEquals("01-09 10:00", text(row, R.id.app_zhi_ding_item_tv7));
		// The jin marker is checked both ways, visible on one pinned row and gone on another, so
		// both branches of that field's rendering run.
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_zhi_ding_item_jin).getVisibility());
		assertEquals(View.GONE, pinnedRow(screen, "出门必带的小物件").findViewById(R.id.app_zhi_ding_item_jin).getVisibility());

		// After the tab switch the earlier rows can still be on screen, so the wait also requires
		// the first title to belong to the second tab and does not settle for a matching count.
		click(screen, R.id.btn_select_two);
		waitFor(() -> rowsOf(screen).getChildCount() == pinned(22).size()
				&& "今年流行的亲子装".equals(text(rowsOf(screen).getChildAt(0), R.id.app_zhi_ding_item_tv8)));
		assertEquals("【流行时尚】", text(rowsOf(screen).getChildAt(0), R.id.app_zhi_ding_item_tv3));
		// The second category label follows the selected tab.
		assertEquals("职场风尚", text(screen, R.id.tv_type_two));
	}

	@Test
	public void opensAPinnedTopicAndShowsItsNewCounts() throws Exception {
		signedInAfresh("13908000181");
		JSONObject topic = pinned(21).get(0);
		// The reply is added before the screen opens, so the detail later shows exactly one reply
		// row, which is what the wait below keys on.
		reply(topic.getLong("id"), "我家也是十一点", 0);
		HuaTiFengShangActivity screen = open(HuaTiFengShangActivity.class, new Intent());
		waitFor(() -> rowsOf(screen).getChildCount() > 0);
		assertTrue(pinnedRow(screen, topic.getString("title")).performClick());
		Intent intent = nextScreen(screen);
		assertEquals(HuaTiFengShangDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The id travels as a string extra, so the long is concatenated with "" to compare.
		assertEquals(topic.getLong("id") + "", intent.getStringExtra("id"));
		assertEquals("900", intent.getStringExtra("userId"));
		assertEquals("2", intent.getStringExtra("permissions"));
		assertEquals(topic.getString("content"), intent.getStringExtra("content"));
		assertEquals("ACTION_HUA_TI_FENG_SHANG_ZHI_DING", intent.getStringExtra("action"));

		// Reader count taken before the detail opens; the detail's load adds one in the store.
		long readers = topic.getLong("readers");
		ActivityController<HuaTiFengShangDetailActivity> detail = start(HuaTiFengShangDetailActivity.class, intent);
		// the detail's load is in (not only counted by the server) once it shows the reply: the counts
		// it reports on leaving come with that load
		waitFor(() -> replies(detail.get()).getChildCount() == 1);
		assertEquals(readers + 1, topic.optLong("readers"));
		assertEquals(topic.getString("title"), text(detail.get(), R.id.app_detail_body_three_tv2));
		// Destroying the detail is what reports its counts back, so the hub's tv5 field then reads
		// readers + 1; if the store held 57 it shows "58".
		detail.pause().stop().destroy();
		waitFor(() -> (readers + 1 + "").equals(text(pinnedRow(screen, topic.optString("title")), R.id.app_zhi_ding_item_tv5)));
	}

	@Test
	public void opensTheCategoriesOfEachTabAndAsksAGuestToSignIn() throws Exception {
		signedInAfresh("13908000191");
		HuaTiFengShangActivity screen = open(HuaTiFengShangActivity.class, new Intent());
		// Target screens and icons are paired by index; on the first tab every category opens with
		// the type extra true.
		Class<?>[] screens = { HuaTiRenQiActivity.class, HuaTiTanTianActivity.class, HuaTiQingGanActivity.class, HuaTiJingYanActivity.class };
		int[] icons = { R.id.btn_type_one, R.id.btn_type_two, R.id.btn_type_three, R.id.btn_type_four };
		for (int i = 0; i < 4; i++) {
			click(screen, icons[i]);
			Intent intent = nextScreen(screen);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertTrue(intent.getBooleanExtra("type", false));
		}
		click(screen, R.id.btn_select_two);
		click(screen, R.id.btn_type_three);
		// Defaulting to true means a missing extra would fail here, so false must really be sent
		// on the second tab.
		assertFalse(nextScreen(screen).getBooleanExtra("type", true));
		assertEquals("流行时尚", text(screen, R.id.tv_type_three));

		// The guest flag is written to shared preferences before a second hub is opened, and that
		// instance takes the guest path.
		SharedPreferencesUtils.setBoolean(RuntimeEnvironment.getApplication(), "smartkids_info", "IS_TOURIST_LOGIN", true);
		HuaTiFengShangActivity guest = open(HuaTiFengShangActivity.class, new Intent());
		click(guest, R.id.btn_type_two);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A guest tap shows the dialog and starts nothing until the dialog's OK button is pressed.
		assertNull(shadowOf(guest).getNextStartedActivity());
		assertTrue(dialog.findViewById(R.id.btn_need_login_ok).performClick());
		assertEquals(LoginActivity.class.getName(), nextScreen(guest).getComponent().getClassName());
		// Confirming the sign-in prompt also finishes the hub.
		assertTrue(guest.isFinishing());
	}

	@Test
	public void leavingTellsTheServerAndTheSquare() throws Exception {
		signedInAfresh("13908000201");
		// Posting type 2 straight to the online endpoint registers this session in the liaoTian
		// section, so leaving has a record to remove.
		Map<String, String> enter = new HashMap<String, String>();
		enter.put("type", "2");
		HttpOption.getResponseForPost("http://api.app.example/smart/online/updateOnlineNumber", enter);
		String session = BaseApplication.JSESSIONID;
		assertEquals(1, server.store().select("online", r -> session.equals(r.optString("session"))
				&& "liaoTian".equals(r.optString("section"))).size());
		HuaTiFengShangActivity screen = open(HuaTiFengShangActivity.class, new Intent());
		click(screen, R.id.btn_app_back);
		assertTrue(screen.isFinishing());
		// Back clears every online row of the session; the request is asynchronous, so the test
		// waits for it.
		waitFor(() -> server.store().select("online", r -> session.equals(r.optString("session"))).isEmpty());
		boolean told = false;
		// Every broadcast sent so far is scanned, and |= keeps told true once any one of them
		// carries the square action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "ACTION_FIND_SQUARE_ONLINE_NUMBER".equals(i.getAction());
		}
		assertTrue(told);
	}
}
