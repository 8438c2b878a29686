/*
 * Tests the activity list screens: the popularity rankings, the category lists with their city
 * menu, and paging by last id with refresh. openList waits for rows before a test reads them. Rows
 * are read through the adapter with headers skipped, and tapRow finds a row by activity id and
 * returns the detail Intent it started. Expected rows come from the store's activities table,
 * which the tests read or change before the screens load.
 */
package com.cyrelor.smartkids.app.activity.square.huodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.common.util.HttpOption;

import listview.XListView;
import server.Json;

/** The popularity ranking and the category lists: paging, refresh and the city filter. */
public class HuoDongListsTest extends HuoDongCase {

	/**
	 * The data index is moved past the header rows to get the adapter position.
	 */
	static View rowView(XListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Picks a city from the screen's city menu. */
	static void pickCity(Activity screen, int position) {
		// The city button must be visible before it is tapped; lists where it is GONE have no
		// menu.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_search_by_city).getVisibility());
		click(screen, R.id.btn_search_by_city);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView cities = (ListView) pop.getContentView().findViewById(R.id.lv_pop_user_identity);
		// The menu order is fixed, so position 0 picks 北京 and position 1 picks 上海.
		assertEquals("北京", cities.getAdapter().getItem(0));
		assertEquals("上海", cities.getAdapter().getItem(1));
		cities.performItemClick(cities.getAdapter().getView(position, null, cities), position, position);
	}

	/**
	 * The ids must match in order and in number; a list with extra or missing rows returns false.
	 */
	static boolean showsOnly(XListView list, long... ids) {
		if (rows(list) != ids.length) {
			return false;
		}
		for (int i = 0; i < ids.length; i++) {
			if (row(list, i).getId() != ids[i]) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void theRankingListsTheTabsMostReadActivitiesFirst() throws Exception {
		signedInAfresh("13907000201");
		long top = 0;
		// Integer division keeps types 320 to 329, e.g. 323 / 10 = 32, which is the group this
		// ranking lists.
		for (JSONObject a : server.store().select("activities", a -> a.optInt("themeType") / 10 == 32)) {
			top = Math.max(top, a.getLong("readers"));
		}
		// Each findReply call for id 7 raises its readers count, as the loop's exit needs, until 7
		// is strictly the most read in the group.
		while (activity(7).getLong("readers") <= top) {
			HttpOption.getResponseForPost("http://api.example/app/activityBasic/findReply", Collections.singletonMap("id", "7"));
		}
		YunMaRenQiActivity screen = openList(YunMaRenQiActivity.class);
		XListView list = list(screen);
		assertEquals("人气榜", text(screen, R.id.app_type_header_title));
		// The ranking holds every activity of the group, not a first page.
		assertEquals(server.store().select("activities", a -> a.optInt("themeType") / 10 == 32).size(), rows(list));
		assertEquals(7, row(list, 0).getId());
		View first = rowView(list, 0);
		assertEquals(activity(7).getString("title"), ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(activity(7).getLong("readers") + "", ((TextView) first.findViewById(R.id.tv_readers)).getText().toString());
		assertEquals("【特色沙龙】", ((TextView) first.findViewById(R.id.tv_themeType)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_num).getVisibility());
		// Readers never rise from one row to the next.
		for (int i = 1; i < rows(list); i++) {
			assertTrue(row(list, i - 1).getReaders() >= row(list, i).getReaders());
		}
		Intent detail = tapRow(screen, 7);
		assertEquals("ACTION_YUN_MA_REN_QI", detail.getStringExtra("action"));
		assertEquals(7, ((HuoDondBean) detail.getSerializableExtra("bean")).getId());

		XListView other = list(openList(HuoDongRenQiActivity.class));
		for (int i = 0; i < rows(other); i++) {
			// The other ranking holds only types 310 to 319.
			assertEquals(31, row(other, i).getThemeType() / 10);
		}
	}

	@Test
	public void theCityMenuFiltersTheCategoryLists() throws Exception {
		signedInAfresh("13907000202");
		HuoDongMengBaoActivity mengBao = openList(HuoDongMengBaoActivity.class);
		assertEquals("萌宝活动", text(mengBao, R.id.app_type_header_title));
		assertEquals("选择城市", text(mengBao, R.id.btn_search_by_city));
		// Rows run newest id first, and the city menu then narrows them down to activity 1 alone.
		assertTrue(showsOnly(list(mengBao), 2, 1));
		pickCity(mengBao, 0);
		assertEquals("北京", text(mengBao, R.id.btn_search_by_city));
		waitFor(() -> showsOnly(list(mengBao), 1));
		Intent detail = tapRow(mengBao, 1);
		assertEquals("ACTION_HUO_DONG_TYPE_ONE", detail.getStringExtra("action"));

		YunMaWenXinActivity wenXin = openList(YunMaWenXinActivity.class);
		assertEquals("温馨聚会", text(wenXin, R.id.app_type_header_title));
		assertTrue(showsOnly(list(wenXin), 6, 5));
		assertEquals("2", ((TextView) rowView(list(wenXin), 1).findViewById(R.id.tv_num)).getText().toString());
		pickCity(wenXin, 1);
		waitFor(() -> showsOnly(list(wenXin), 5));
		assertEquals("ACTION_YUN_MA_TYPE_ONE", tapRow(wenXin, 5).getStringExtra("action"));

		YunMaShaLongActivity shaLong = openList(YunMaShaLongActivity.class);
		assertTrue(showsOnly(list(shaLong), 7));
		pickCity(shaLong, 0);
		// No activity of this category is in the first city, so the filtered list empties.
		waitFor(() -> rows(list(shaLong)) == 0);

		HuoDongXinYiActivity xinYi = openList(HuoDongXinYiActivity.class);
		assertTrue(showsOnly(list(xinYi), 3));
		// This category list hides the city button.
		assertEquals(View.GONE, openList(HuoDongJiShiLuActivity.class).findViewById(R.id.btn_search_by_city).getVisibility());
	}

	@Test
	public void aCategoryListPagesByTheLastIdAndRefreshes() throws Exception {
		signedInAfresh("13907000203");
		for (int i = 1; i <= 12; i++) {
			// areaId 1 + i % 2 alternates between 2 and 1, giving both cities rows.
			server.store().insert("activities", Json.obj("title", "记实录" + i, "content", "回顾" + i, "note", "", "themeType", 314,
					"type", 3, "areaId", 1 + i % 2, "integral", 0, "chief", 0, "bigImage", "", "smallImage", "",
					"createDate", "2015-04-01 10:00:00", "readers", 0, "replays", 0));
		}
		List<JSONObject> all = server.store().where("activities", "themeType", 314);
		HuoDongJiShiLuActivity screen = openList(HuoDongJiShiLuActivity.class);
		XListView list = list(screen);
		// The first page holds 10 rows, with the last inserted id on top.
		assertEquals(10, rows(list));
		assertEquals(all.get(all.size() - 1).getLong("id"), row(list, 0).getId());

		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The footer sits at the last adapter position; tapping it loads the next page after the
		// last id shown, until every row of the type is listed.
		assertTrue(footer.performClick());
		waitFor(() -> rows(list) == all.size());
		assertEquals(all.get(0).getLong("id"), row(list, all.size() - 1).getId());

		drag(list, 10, 250);
		// Dragging the list down by 250 reloads it back to the first page of 10.
		waitFor(() -> rows(list) == 10);

		YunMaJiShiLuActivity jiShiLu = openList(YunMaJiShiLuActivity.class);
		int shown = rows(list(jiShiLu));
		Intent detail = tapRow(jiShiLu, 8);
		assertEquals("ACTION_YUN_MA_TYPE_THREE", detail.getStringExtra("action"));
		HuoDondBean before = row(list(jiShiLu), 0);
		open(HuoDongYunMaDetailActivity.class, detail);
		// A reference comparison: once the detail has loaded, the list has reloaded and holds new
		// bean objects, while the row count stays the same.
		waitFor(() -> row(list(jiShiLu), 0) != before);
		assertEquals(shown, rows(list(jiShiLu)));
	}
}
