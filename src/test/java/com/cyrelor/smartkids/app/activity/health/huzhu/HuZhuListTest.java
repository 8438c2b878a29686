/*
 * Checks each Q&A list screen against rows the tests add through post() and reply(), plus rows
 * already in the store, such as the pinned posts and the first default case. Most tests wait for
 * the first data row to carry an expected title before asserting, because the lists fill after
 * opening. A click on position 1 targets the first data row. The launched Intent is checked for
 * the detail class and extras such as action, id, title and vote counts.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Test;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.HealthTestCase;
import com.cyrelor.smartkids.app.entity.UserBean;

import listview.XListView;

/** The Q&A section's lists: pinned feed, ranking, cases by type, perfect answers, asking, AB PK. */
public class HuZhuListTest extends HealthTestCase {

	@Test
	public void pinnedFeedShowsEveryTypeAndOpensItsDetail() throws Exception {
		as("13905000201");
		HuZhuActivity huZhu = open(HuZhuActivity.class);
		LinearLayout feed = (LinearLayout) huZhu.findViewById(R.id.app_zhi_ding_view);
		// The expected count comes from the store's helpEachChief 1 rows. The first three children
		// are expected in PK, answer, case order, each with its type label.
		int pinned = server.store().where("helpEachs", "helpEachChief", 1).size();
		waitFor(() -> feed.getChildCount() == pinned);
		assertEquals("【AB大PK】", text(feed.getChildAt(0), R.id.tv_huzhu_case_type));
		assertEquals("【完美解答】", text(feed.getChildAt(1), R.id.tv_huzhu_case_type));
		assertEquals("问题内容", text(feed.getChildAt(1), R.id.tv_huzhu_identity0));
		assertEquals("【萌宝案例】", text(feed.getChildAt(2), R.id.tv_huzhu_case_type));
		assertEquals("萌宝小编", text(feed.getChildAt(2), R.id.tv_huzhu_user_identity));

		// The second pinned item is an answer post, so it opens the answer detail with the pinned
		// action and its title in the Intent.
		feed.getChildAt(1).performClick();
		Intent next = nextScreen(huZhu);
		assertEquals(HuZhuJieDaDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ACTION_HU_ZHU_ZHI_DING", next.getStringExtra("action"));
		assertEquals("几个月可以加辅食？", next.getStringExtra("helpEachTitle"));
	}

	@Test
	public void rankingPutsTheMostReadAndAnsweredFirst() throws Exception {
		as("13905000202");
		long hot = post("613", "人气最高的问题", "大家都来回答");
		as("13905000203");
		// Thirty replies put this question at the top. The page holds at most ten rows, and the
		// row's comment count reads "30".
		for (int i = 0; i < 30; i++) {
			reply(hot, "回答" + i, 0);
		}
		HuZhuRenQiActivity renQi = open(HuZhuRenQiActivity.class);
		XListView list = (XListView) renQi.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0);
		assertTrue(rows(list) <= 10);
		assertEquals("人气最高的问题", rowText(list, 0, R.id.tv_item_case_title));
		assertEquals("30", rowText(list, 0, R.id.tv_item_comment_number));
		assertEquals("人气榜", text(renQi, R.id.app_type_header_title));

		list.performItemClick(null, 1, 0);
		Intent next = nextScreen(renQi);
		assertEquals(HuZhuJieDaDetailActivity.class.getName(), next.getComponent().getClassName());
		// The id extra is a string, so the long returned by post() is compared as text.
		assertEquals(hot + "", next.getStringExtra("id"));
	}

	@Test
	public void casesOfTheTypePickedFromTheMenu() throws Exception {
		as("13905000204");
		// Case type 3 is selected below through menu position 2, its 0-based index.
		post("612", "花粉过敏", "一到春天就打喷嚏", "caseType", "3", "caseAnswer", "少出门，戴口罩");
		HuZhuAnLiActivity anLi = open(HuZhuAnLiActivity.class);
		XListView list = (XListView) anLi.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0);
		// Before any filter, the first row is a case already in the store, not the new one.
		assertEquals("宝宝耳朵进水", rowText(list, 0, R.id.tv_item_case_title));

		click(anLi, R.id.btn_search_by_city);
		PopupWindow pop = shadowOf(anLi.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView menu = (ListView) pop.getContentView().findViewById(R.id.lv_pop_user_identity);
		// The menu lists 17 types. Positions 2 and 16 must set the filter button's label to 过敏 and
		// 特殊.
		assertEquals(17, menu.getAdapter().getCount());
		menu.performItemClick(null, 2, 2);
		assertEquals("过敏", text(anLi, R.id.btn_search_by_city));
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_item_case_title).equals("花粉过敏"));
		assertEquals("少出门，戴口罩", rowText(list, 0, R.id.tv_item_reply_content));
		assertEquals("1", rowText(list, 0, R.id.tv_item_case_number));

		list.performItemClick(null, 1, 0);
		Intent next = nextScreen(anLi);
		assertEquals(HuZhuAnLiDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ACTION_HU_ZHU_TYPE_ONE", next.getStringExtra("action"));

		click(anLi, R.id.btn_search_by_city);
		menu.performItemClick(null, 16, 16);
		assertEquals("特殊", text(anLi, R.id.btn_search_by_city));
		// Type 17 has no posts, so after a short sleep and an idle the list is empty, and tapping
		// the load-more footer must still add no rows.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, rows(list));
		tapFooter(list);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, rows(list));
	}

	@Test
	public void perfectAnswersRefreshShowsNewOnesAndPageByLastId() throws Exception {
		as("13905000205");
		// Eleven questions give a first page of ten, newest first, running from 问题11 down to 问题2
		// and leaving 问题1 for a later page.
		for (int i = 1; i <= 11; i++) {
			post("613", "问题" + i, "内容" + i);
		}
		HuZhuJieDaActivity jieDa = open(HuZhuJieDaActivity.class);
		XListView list = (XListView) jieDa.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) == 10);
		assertEquals("问题11", rowText(list, 0, R.id.tv_item_case_title));
		assertEquals("问题2", rowText(list, 9, R.id.tv_item_case_title));

		post("613", "刚提的问题", "新内容");
		// The refresh must put the new question on top, which pushes the first page down to end at
		// 问题3.
		pull(list, 300);
		assertEquals(0, rows(list)); // the old rows go at once, so none is left to tap before the reply
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_item_case_title).equals("刚提的问题"));
		assertEquals(10, rows(list));

		// The next page is fetched after the last id shown, 问题3, so it starts with 问题2 at index
		// 10.
		tapFooter(list);
		waitFor(() -> rows(list) > 10);
		assertEquals("问题2", rowText(list, 10, R.id.tv_item_case_title));
		list.performItemClick(null, 1, 0);
		assertEquals("刚提的问题", nextScreen(jieDa).getStringExtra("helpEachTitle"));
	}

	@Test
	public void askingAQuestionPostsItAddsPointsAndTheListShowsIt() throws Exception {
		UserBean me = as("13905000206");
		HuZhuJieDaActivity jieDa = open(HuZhuJieDaActivity.class);
		XListView list = (XListView) jieDa.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0);
		click(jieDa, R.id.btn_edit);
		Intent edit = nextScreen(jieDa);
		assertEquals("ACTION_HU_ZHU_EDIT", edit.getStringExtra("action"));
		HuZhuJieDaNewActivity ask = open(HuZhuJieDaNewActivity.class, edit);
		// The title field stays hidden until tv1 is tapped.
		assertEquals(View.GONE, ask.findViewById(R.id.activity_hu_jie_da_new_ed1).getVisibility());
		click(ask, R.id.activity_hu_jie_da_new_tv1);
		assertEquals(View.VISIBLE, ask.findViewById(R.id.activity_hu_jie_da_new_ed1).getVisibility());
		type(ask, R.id.activity_hu_jie_da_new_ed1, "宝宝夜里总醒");
		type(ask, R.id.activity_hu_jie_da_new_ed2, "一岁的宝宝每晚醒三四次，怎么办？");
		click(ask, R.id.activity_hu_jie_da_new_tv2);
		// A successful send toasts and finishes the form. The post is stored as type 613 under
		// this user, and a positive points entry must equal the user's helpExp.
		waitForToast("发帖成功");
		assertTrue(ask.isFinishing());

		JSONObject post = server.store().first("helpEachs", "helpEachTitle", "宝宝夜里总醒");
		assertEquals(me.getUserId(), post.getLong("userIdRelation"));
		assertEquals(613, post.getInt("helpEachType"));
		JSONObject points = server.store().first("integrals", "userId", me.getUserId());
		assertTrue(points.getInt("integral") > 0);
		assertEquals(points.getInt("integral"), server.store().find("users", me.getUserId()).getInt("helpExp"));
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_item_case_title).equals("宝宝夜里总醒"));
	}

	@Test
	public void abPkListShowsVotesAndRefreshShowsNewOnes() throws Exception {
		as("13905000207");
		long pk = post("614", "先喂奶还是先哄睡", "你选哪个？", "caseAnswer", "A：先喂奶 B：先哄睡");
		HuZhuPKActivity pkList = open(HuZhuPKActivity.class);
		XListView list = (XListView) pkList.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0);
		assertEquals("先喂奶还是先哄睡", rowText(list, 0, R.id.tv_item_case_title));
		// A fresh PK shows "0" in the browse-number field, and the A label is visible in its row.
		assertEquals("0", rowText(list, 0, R.id.tv_item_browse_number));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_browse_A).getVisibility());

		as("13905000208");
		// A second user votes A, chooseAOrB value 1. After the refresh, the browse number must
		// read "1", the comment number must stay "0", and the detail Intent must carry countA "1".
		call("health/helpEach/chooseAOrB", "chooseAOrB", "1", "id", pk + "", "helpEachType", "614");
		pull(list, 300);
		waitFor(() -> rowText(list, 0, R.id.tv_item_browse_number).equals("1"));
		assertEquals("0", rowText(list, 0, R.id.tv_item_comment_number));
		list.performItemClick(null, 1, 0);
		Intent next = nextScreen(pkList);
		assertEquals(HuZhuPKDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("countA"));
	}
}
