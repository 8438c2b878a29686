/*
 * Checks the points history. Eleven topics and one paid activity create twelve entries. The list
 * shows a first page of ten, newest first, and a tap on the footer loads the other two. The
 * title's right button opens the rules page, whose arrow closes it.
 */
package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import com.cyrelor.smartkids.R;

/** Job 4 of the personal tab: the points history. */
public class PersonalIntegralActivityTest extends PersonalTestCase {

	@Test
	public void historyListsThePointsNewestFirstAndPagesOnTheFooter() throws Exception {
		PersonalActivity tab = personalTab(member("13910000104"));
		// points earned by eleven topics (5 for the first, which its limit caps, then 10 each), then
		// fifty spent on joining an activity (the staff's third)
		for (int n = 1; n <= 11; n++) {
			// The limit n*10-5 gives 5 for n=1, so the first topic earns 5. n=2 gives 15, room for
			// 10 on top of the 5, and every later topic likewise earns a full 10.
			topic(212, "话题" + n, "内容", n * 10 - 5);
		}
		post("http://api.example/app/activityBasic/applyActivity", "activityId", "3", "replyContent", "我来啦");
		// The spending record is found by its amount, -50, to compare its note and date with the
		// top row.
		JSONObject spent = server.store().first("integrals", "integral", -50);
		click(tab, R.id.btn_personal_integral);
		PersonalIntegralActivity history = open(PersonalIntegralActivity.class, nextScreen(tab));
		ListView list = (ListView) history.findViewById(R.id.xListView1);
		// The first page holds ten rows: the -50, then nine of the ten +10 entries.
		waitForRows(list, 10);
		assertEquals("积分记录", text(history, R.id.tv_personal_title));
		assertEquals(spent.getString("note"), text(row(list, 1), R.id.activity_personal_jifen_item_tv1));
		// The row shows characters 5 to 15 of createDate; for a value shaped yyyy-MM-dd HH:mm:ss,
		// that is MM-dd HH:mm.
		assertEquals(spent.getString("createDate").substring(5, 16), text(row(list, 1), R.id.activity_personal_jifen_item_tv2));
		assertEquals("-50", text(row(list, 1), R.id.activity_personal_jifen_item_tv3));
		assertEquals("+10", text(row(list, 2), R.id.activity_personal_jifen_item_tv3));

		// Tapping the footer loads the next page. There are now twelve rows, and the last is the
		// first topic's +5.
		assertTrue(row(list, list.getAdapter().getCount() - 1).performClick());
		waitForRows(list, 12);
		assertEquals("+5", text(row(list, 12), R.id.activity_personal_jifen_item_tv3));

		click(history, R.id.btn_personal_title_right);
		Intent rules = nextScreen(history);
		PersonalIntegralListActivity page = open(PersonalIntegralListActivity.class, rules);
		click(page, R.id.ibtn_personal_integral_list_arrow);
		assertTrue(page.isFinishing());
	}
}
