package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import com.cyrelor.smartkids.R;

/** Job 4 of the personal tab: the points history. */
public class PersonalIntegralActivityTest extends PersonalTestCase {

	@Test
	public void historyListsThePointsNewestFirstAndPagesOnTheFooter() throws Exception {
		PersonalActivity tab = personalTab(member("13910000104"));
		long me = id("13910000104");
		for (int day = 1; day <= 12; day++) {
			seed("integrals", "userId", me, "integral", day == 12 ? -2 : day, "note", "记录" + day,
					"createDate", String.format("2015-04-%02d 08:30:00", day));
		}
		click(tab, R.id.btn_personal_integral);
		PersonalIntegralActivity history = open(PersonalIntegralActivity.class, nextScreen(tab));
		ListView list = (ListView) history.findViewById(R.id.xListView1);
		waitForRows(list, 10);
		assertEquals("积分记录", text(history, R.id.tv_personal_title));
		assertEquals("记录12", text(row(list, 1), R.id.activity_personal_jifen_item_tv1));
		assertEquals("04-12 08:30", text(row(list, 1), R.id.activity_personal_jifen_item_tv2));
		assertEquals("-2", text(row(list, 1), R.id.activity_personal_jifen_item_tv3));
		assertEquals("+11", text(row(list, 2), R.id.activity_personal_jifen_item_tv3));

		assertTrue(row(list, list.getAdapter().getCount() - 1).performClick());
		waitForRows(list, 12);
		assertEquals("记录1", text(row(list, 12), R.id.activity_personal_jifen_item_tv1));

		click(history, R.id.btn_personal_title_right);
		Intent rules = nextScreen(history);
		PersonalIntegralListActivity page = open(PersonalIntegralListActivity.class, rules);
		click(page, R.id.ibtn_personal_integral_list_arrow);
		assertTrue(page.isFinishing());
	}
}
