/*
 * Tests the three list screens reached from the personal tab: collections, my posts and joined
 * activities. Each test creates content through helpers or direct posts, presses the tab's button
 * and opens the screen from the intent it started. It then waits for the list and taps rows,
 * checking the class and extras of the detail screen that would open. Index 0 of these lists is
 * not a data row, so tapped rows start at 1, and the footer is the adapter's last item.
 */
package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuJieDaDetailActivity;
import com.cyrelor.smartkids.app.activity.health.yingyang.YingYangDetailActivity;
import com.cyrelor.smartkids.app.activity.square.huodong.HuoDongYunMaDetailActivity;
import com.cyrelor.smartkids.app.activity.square.liaotianshi.HuaTiFengShangDetailActivity;
import com.cyrelor.smartkids.app.activity.square.youji.YouJiDetailActivity;
import com.cyrelor.smartkids.app.activity.square.youji.JiuDianDetailActivity;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.app.entity.JiuDianBean;
import com.cyrelor.smartkids.app.entity.YouJiBean;

/** Jobs 9, 10 and 11 of the personal tab: my collections, my posts, the activities I joined. */
public class PersonalCollectionActivityTest extends PersonalTestCase {

	@Test
	public void collectionsListWhatIcollectedByTab() throws Exception {
		// A first member creates a travel note and a recipe, and their id is kept to check the
		// recipe's author extra later. The collecting is done after switching to a second member.
		member("13910000191");
		long them = id("13910000191");
		long note = travelNote("古镇两日");
		long dish = recipe("南瓜粥");
		PersonalActivity tab = personalTab(member("13910000110"));
		// collected on the detail screens, each with the post's own type
		post("http://api.example/smart/persional/addStoreUp", "postId", "" + note, "postType", "112");
		post("http://app-backend.example/smart/persional/addStoreUp", "postId", "1", "postType", "122");
		post("http://api.example/app/persional/addStoreUp", "postId", "" + dish, "postType", "412");
		click(tab, R.id.btn_personal_collection);
		PersonalCollectionActivity mine = open(PersonalCollectionActivity.class, nextScreen(tab));
		assertEquals("各类收藏", text(mine, R.id.tv_personal_title));
		ListView list = (ListView) mine.findViewById(R.id.souchang_xListView1);
		// The first tab expects zero data rows, since nothing of its kind was collected.
		waitForRows(list, 0);
		// no topic collected: the footer has nothing more to show, and the next tab still loads
		assertTrue(row(list, list.getAdapter().getCount() - 1).performClick());
		waitForToast("没有更多数据");

		// Every tab reloads the same ListView, so each check waits for rows of the new kind.
		tab(mine, R.id.rb_personal_collection_travels);
		waitForRows(list, 1);
		tapRow(list, 1);
		Intent next = nextScreen(mine);
		assertEquals(YouJiDetailActivity.class.getName(), next.getComponent().getClassName());
		YouJiBean bean = (YouJiBean) next.getSerializableExtra("bean");
		assertEquals("古镇两日", bean.getTitle());
		// The note's bean carries storeUp 1, and the action extra is shouchang.
		assertEquals(1, bean.getStoreUp());
		assertEquals("shouchang", next.getStringExtra("action"));

		tab(mine, R.id.rb_personal_collection_hotel);
		// The wait also checks the item's class, since a single leftover row from the travel tab
		// would match the count alone.
		waitFor(() -> dataRows(list) == 1 && list.getAdapter().getItem(1) instanceof JiuDianBean);
		tapRow(list, 1);
		next = nextScreen(mine);
		assertEquals(JiuDianDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("欢乐谷亲子酒店", ((JiuDianBean) next.getSerializableExtra("bean")).getName());

		tab(mine, R.id.rb_personal_collection_nutrition);
		// Likewise, the nutrition row is recognised by having an app_jifen_item_tv4 view.
		waitFor(() -> dataRows(list) == 1 && row(list, 1).findViewById(R.id.app_jifen_item_tv4) != null);
		assertEquals("南瓜粥", text(row(list, 1), R.id.app_jifen_item_tv4));
		tapRow(list, 1);
		next = nextScreen(mine);
		assertEquals(YingYangDetailActivity.class.getName(), next.getComponent().getClassName());
		// The recipe screen gets its id, storeUp and author as strings. The author is the first
		// member, not the one collecting.
		assertEquals("" + dish, next.getStringExtra("id"));
		assertEquals("1", next.getStringExtra("storeUp"));
		assertEquals("" + them, next.getStringExtra("userId"));
	}

	@Test
	public void myPostsListWhatIPostedByTab() throws Exception {
		PersonalActivity tab = personalTab(member("13910000111"));
		// Type 213 is shown on the row as the bracketed category label checked below.
		long topic = topic(213, "宝宝几点睡", "大家的宝宝", 0);
		question("发烧怎么办");
		click(tab, R.id.btn_pensonal_issuance);
		PersonalIssuanceActivity mine = open(PersonalIssuanceActivity.class, nextScreen(tab));
		assertEquals("我的发布", text(mine, R.id.tv_personal_title));
		ListView list = (ListView) mine.findViewById(R.id.lv_personal_issuance);
		waitForRows(list, 1);
		assertEquals("宝宝几点睡", text(row(list, 1), R.id.app_jifen_item_tv4));
		assertEquals("【感情驿站】", text(row(list, 1), R.id.app_jifen_item_tv3));
		tapRow(list, 1);
		Intent next = nextScreen(mine);
		assertEquals(HuaTiFengShangDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("" + topic, next.getStringExtra("id"));
		// A topic opened from my posts carries this action extra.
		assertEquals("ACTION_HUA_TI_FENG_SHANG_REN_QI", next.getStringExtra("action"));

		// The answers tab lists the question from question() and opens HuZhuJieDaDetailActivity
		// with its title.
		tab(mine, R.id.rb_personal_issuance_answers);
		waitForRows(list, 1);
		tapRow(list, 1);
		next = nextScreen(mine);
		assertEquals(HuZhuJieDaDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("发烧怎么办", next.getStringExtra("helpEachTitle"));
	}

	@Test
	public void joinedActivitiesListThemAndOpenOne() throws Exception {
		PersonalActivity tab = personalTab(member("13910000112"));
		// joined on the staff's first activity, as its detail screen sends it
		post("http://api.example/app/activityBasic/applyActivity", "activityId", "1", "replyType", "312",
				"replyContent", "【周末亲子手工坊】我来啦");
		click(tab, R.id.btn_personal_activities);
		PersonalActivityActivity joined = open(PersonalActivityActivity.class, nextScreen(tab));
		assertEquals("参加活动", text(joined, R.id.tv_personal_title));
		ListView list = (ListView) joined.findViewById(R.id.personal_huodong_list);
		waitForRows(list, 1);
		tapRow(list, 1);
		Intent next = nextScreen(joined);
		assertEquals(HuoDongYunMaDetailActivity.class.getName(), next.getComponent().getClassName());
		HuoDondBean bean = (HuoDondBean) next.getSerializableExtra("bean");
		assertEquals(1, bean.getId());
		assertEquals("周末亲子手工坊", bean.getTitle());
		// The bean shows the activity as joined, with isJoinActivity 1.
		assertEquals(1, bean.getIsJoinActivity());
		assertEquals("ACTION_YUN_MA_REN_QI", next.getStringExtra("action"));
	}
}
