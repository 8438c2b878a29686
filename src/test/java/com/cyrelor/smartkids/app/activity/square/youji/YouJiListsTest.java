/*
 * Checks the list screens reached from the hub. These are the note and hotel popularity lists, the
 * notes by type with paging and pull-down reload, and the hotels by type with a city popup. It
 * also checks the shared failure toast. Readers are raised by calling the detail endpoints
 * directly, and notes and replies are made with the shared helpers. Hotels and tips come from the
 * server's data. The row helpers skip the list's header views. Each check on rows first waits
 * until the asynchronous load has filled the list.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.JiuDianBean;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.common.util.HttpOption;

import listview.XListView;

public class YouJiListsTest extends YouJiTestCase {

	private static XListView list(Activity a) {
		return (XListView) a.findViewById(R.id.app_list_view);
	}

	/**
	 * Title of data row i. row() already skips the header views.
	 */
	private static String title(XListView list, int i) {
		return text(row(list, i), R.id.tv_app_type_item_one_title);
	}

	/** Opens the note or hotel n times (each first page counts a reader). */
	private static void read(String path, long id, int n) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// The id goes in as a string because the parameter map holds strings only.
		p.put("id", id + "");
		for (int i = 0; i < n; i++) {
			HttpOption.getResponseForPost(HOST + path, p);
		}
	}

	/** J6: the ten notes with the most readers and replies, with rank badges. */
	@Test
	public void notePopularityList() throws Exception {
		as("13909000201");
		long first = note(113, "人气第一");
		long second = note(112, "人气第二");
		// The first note gets more reads. The second gets fewer reads but one reply. The list must
		// still rank the first on top.
		read("publishBasic/findPublishById", first, 60);
		read("publishBasic/findPublishById", second, 50);
		reply("publishBasic/addPublishReply", "publishId", second, "好");
		YouJiRenQiActivity a = open(YouJiRenQiActivity.class, new Intent());
		assertEquals("人气榜", text(a, R.id.app_type_header_title));
		// The popularity list has no edit button.
		assertEquals(View.GONE, a.findViewById(R.id.btn_edit).getVisibility());
		XListView list = list(a);
		waitFor(() -> rows(list) > 1);
		assertEquals("人气第一", title(list, 0));
		assertEquals("人气第二", title(list, 1));
		assertEquals("1", text(row(list, 1), R.id.tv_app_type_item_one_replys));
		// The top row shows its rank badge.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_app_type_item_one_top_number).getVisibility());
		// The list holds at most ten rows, whatever else the store contains.
		assertTrue(rows(list) <= 10);
		tapRow(list, 1);
		Intent intent = nextScreen(a);
		assertEquals(YouJiDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("ACTION_YOU_JI_DETAIL_REN_QI", intent.getStringExtra("action"));
		// Tapping data row 1 passes the second note, together with the popularity list's action.
		assertEquals(second, ((YouJiBean) intent.getSerializableExtra("bean")).getId());
	}

	/** J7: a type's notes, newest first, ten a page; pulling down reloads, the footer loads more. */
	@Test
	public void notesByType() throws Exception {
		as("13909000202");
		// Eleven holiday notes make one more than a page. The group note is of another type, and
		// this list must leave it out.
		for (int i = 1; i <= 11; i++) {
			note(112, "假期" + i);
		}
		note(113, "团游一");
		YouJiBinFenActivity a = open(YouJiBinFenActivity.class, new Intent());
		assertEquals("缤纷假期", text(a, R.id.app_type_header_title));
		XListView list = list(a);
		waitFor(() -> rows(list) == 10);
		// Newest first: the last note made heads the page and "假期2" ends it. The row number shows
		// rank 1.
		assertEquals("假期11", title(list, 0));
		assertEquals("1", text(row(list, 0), R.id.tv_app_type_item_one_number));
		assertEquals("300.0元", text(row(list, 0), R.id.tv_app_type_item_one_pay_two));
		assertEquals("假期2", title(list, 9));
		ListAdapter adapter = list.getAdapter();
		// The adapter's last view is the load-more footer. Clicking it fetches page two, which
		// holds only the oldest note, at index 10.
		assertTrue(adapter.getView(adapter.getCount() - 1, null, list).performClick());
		waitFor(() -> rows(list) > 10);
		assertEquals("假期1", title(list, 10));

		note(112, "假期12");
		// Pulling down by 200 reloads from page one. The list drops back to ten rows, with the
		// newest note first.
		pull(list, 200);
		waitFor(() -> "假期12".equals(title(list, 0)));
		assertEquals(10, rows(list));
		tapRow(list, 0);
		Intent intent = nextScreen(a);
		assertEquals("ACTION_YOU_JI_DETAIL_BIN_FEN", intent.getStringExtra("action"));
		click(a, R.id.btn_edit);
		intent = nextScreen(a);
		assertEquals(YouJiEditActivity.class.getName(), intent.getComponent().getClassName());
		// The edit button hands the holiday type 112 and its action to the editor.
		assertEquals(112, intent.getIntExtra("type", 0));
		assertEquals("ACTION_YOU_JI_EDIT_BIN_FEN", intent.getStringExtra("action"));

		YouJiTuanYouActivity group = open(YouJiTuanYouActivity.class, new Intent());
		// The group list shows the type 113 note with its type label.
		waitFor(() -> rows(list(group)) > 0);
		assertEquals("团游一", title(list(group), 0));
		assertEquals("萌宝团游", text(row(list(group), 0), R.id.tv_app_type_item_one_type));
		YouJiTieShiActivity tips = open(YouJiTieShiActivity.class, new Intent());
		assertEquals(View.GONE, tips.findViewById(R.id.btn_edit).getVisibility());
		// The tips come from the server's data: two rows, and no edit button.
		waitFor(() -> rows(list(tips)) == 2);
		assertEquals("出游行李清单", title(list(tips), 0));
		tapRow(list(tips), 1);
		YouJiDetailActivity tip = open(YouJiDetailActivity.class, nextScreen(tips));
		waitFor(() -> "带宝宝坐飞机的小贴士".equals(text(tip, R.id.tv_app_detail_body_one_title)));
	}

	/** J8: the hotels with the most readers and replies. */
	@Test
	public void hotelPopularityList() throws Exception {
		as("13909000203");
		// 100 reads on hotel 5 put it at the top of the five hotels.
		read("hotelBasic/findByHotelId", 5, 100);
		JiuDianRenQiActivity a = open(JiuDianRenQiActivity.class, new Intent());
		XListView list = list(a);
		waitFor(() -> rows(list) == 5);
		assertEquals("外滩观景酒店", title(list, 0));
		assertEquals("知名观景区", text(row(list, 0), R.id.tv_app_type_item_one_type));
		assertEquals("880.0元", text(row(list, 0), R.id.tv_app_type_item_one_pay_two));
		tapRow(list, 0);
		Intent intent = nextScreen(a);
		assertEquals(JiuDianDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("ACTION_JIU_DIAN_DETAIL_REN_QI", intent.getStringExtra("action"));
		assertEquals(5, ((JiuDianBean) intent.getSerializableExtra("bean")).getId());
	}

	/** J9: a type's hotels of all cities, then of the city picked in the popup. */
	@Test
	public void hotelsByTypeAndCity() throws Exception {
		as("13909000204");
		JiuDianKaiXinActivity a = open(JiuDianKaiXinActivity.class, new Intent());
		assertEquals("开心游乐场", text(a, R.id.app_type_header_title));
		XListView list = list(a);
		// Before a city is picked, the category lists the hotels of every city.
		waitFor(() -> rows(list) == 2);
		assertEquals("海洋乐园度假酒店", title(list, 0));
		assertEquals("欢乐谷亲子酒店", title(list, 1));
		assertEquals("选择城市", text(a, R.id.btn_search_by_city));
		click(a, R.id.btn_search_by_city);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView cities = (ListView) popup.getContentView().findViewById(R.id.lv_pop_user_identity);
		assertEquals(2, cities.getAdapter().getCount());
		// Picking the first of the two cities sets the button text, closes the popup and narrows
		// the list to that city's single hotel.
		cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
		assertEquals("北京", text(a, R.id.btn_search_by_city));
		assertTrue(!popup.isShowing());
		waitFor(() -> rows(list) == 1);
		assertEquals("欢乐谷亲子酒店", title(list, 0));
		tapRow(list, 0);
		assertEquals("ACTION_JIU_DIAN_DETAIL_KAI_XIN", nextScreen(a).getStringExtra("action"));

		JiuDianZhiMingActivity sights = open(JiuDianZhiMingActivity.class, new Intent());
		waitFor(() -> rows(list(sights)) == 2);
		click(sights, R.id.btn_search_by_city);
		cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_user_identity);
		// In the second category, picking the other city leaves one hotel.
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		waitFor(() -> rows(list(sights)) == 1);
		assertEquals("外滩观景酒店", title(list(sights), 0));
		JiuDianTeSeActivity rooms = open(JiuDianTeSeActivity.class, new Intent());
		waitFor(() -> rows(list(rooms)) == 1);
		assertEquals("童趣亲子公寓", title(list(rooms), 0));
	}

	/** The lists' failure toast when the server can't be reached. */
	@Test
	public void failuresGiveTheirToasts() throws Exception {
		as("13909000205");
		// The property is set before any screen opens, so each screen's load fails.
		System.setProperty("http.proxyPort", "1");
		Class<?>[] screens = {YouJiRenQiActivity.class, YouJiTieShiActivity.class, JiuDianRenQiActivity.class, JiuDianTeSeActivity.class};
		for (int i = 0; i < screens.length; i++) {
			open((Class<? extends Activity>) screens[i], new Intent());
			// The toast count is cumulative over the test, so screen i must raise it to i + 1. The
			// copy into a final local lets the lambda use it.
			final int shown = i + 1;
			waitFor(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("请检查您的网络,或者当前服务器正在维护", ShadowToast.getTextOfLatestToast());
		}
	}
}
