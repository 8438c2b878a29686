/*
 * Covers the category screens that list topics: the popularity ranking ordered by activity, a
 * category list that pages ten at a time and refreshes on a pull, and writing a topic with a
 * photo, which is checked in the store and then seen on the list that opened the editor. Each test
 * signs in afresh, seeds topics and replies through the HuaTiCase helpers, and waits for
 * asynchronous loads before reading rows.
 */
package com.cyrelor.smartkids.app.activity.square.liaotianshi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.common.util.CommonUtil;

/** The popularity ranking, a category list with its pages, and writing a topic with a photo. */
public class HuaTiListsTest extends HuaTiCase {

	@Test
	public void popularityRanksByReadersAndRepliesAndOpensTheTappedTopic() throws Exception {
		signedInAfresh("13908000211");
		// The busy topic gets four replies and the quiet one a single reply, so busy must rank
		// first and show "4" in tv6.
		long quiet = topic(222, "上班族怎么带娃", "下班后陪宝宝的时间太少了。");
		long busy = topic(223, "春季童装推荐", "这些款式宝宝穿着舒服。");
		for (int i = 0; i < 4; i++) {
			reply(busy, "好看" + i, 0);
		}
		reply(quiet, "同感", 0);
		HuaTiRenQiActivity screen = open(HuaTiRenQiActivity.class, new Intent().putExtra("type", false));
		ListView list = (ListView) screen.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0);
		assertEquals("人气榜", text(screen, R.id.app_type_header_title));
		assertEquals("春季童装推荐", text(row(list, 0), R.id.app_jifen_item_tv4));
		assertEquals("【流行时尚】", text(row(list, 0), R.id.app_jifen_item_tv3));
		assertEquals("4", text(row(list, 0), R.id.app_jifen_item_tv6));
		// Rank badges are checked by the drawable id, no1 for the first row and no2 for the
		// second.
		assertEquals(R.drawable.no1, image(row(list, 0), R.id.app_jifen_item_iv3));
		assertEquals("上班族怎么带娃", text(row(list, 1), R.id.app_jifen_item_tv4));
		assertEquals(R.drawable.no2, image(row(list, 1), R.id.app_jifen_item_iv3));

		Intent first = tapRow(screen, list, 0);
		assertEquals(busy + "", first.getStringExtra("id"));
		assertEquals("ACTION_HUA_TI_FENG_SHANG_REN_QI", first.getStringExtra("action"));
		assertEquals(quiet + "", tapRow(screen, list, 1).getStringExtra("id"));

		// The ranking has no refresh: a pull down leaves no header showing.
		View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		assertEquals(0, list.getFirstVisiblePosition());
		drag(list, 100, 400);
		assertEquals(0, header.getLayoutParams().height);
	}

	@Test
	public void aCategoryListPagesAndRefreshes() throws Exception {
		signedInAfresh("13908000221");
		// Twelve topics of type 224 are one more than a page of ten; the newest, number 11, comes
		// first, so topic 0 only appears after the next page loads.
		long[] ids = new long[12];
		for (int i = 0; i < 12; i++) {
			ids[i] = topic(224, "萌宝好物" + i, "推荐第" + i + "件");
		}
		HuaTiFengShangActivity hub = open(HuaTiFengShangActivity.class, new Intent());
		click(hub, R.id.btn_select_two);
		click(hub, R.id.btn_type_four);
		HuaTiJingYanActivity screen = open(HuaTiJingYanActivity.class, nextScreen(hub));
		ListView list = (ListView) screen.findViewById(R.id.tantianshuodi_xListView1);
		waitFor(() -> rows(list) == 10);
		assertEquals("萌宝购物", text(screen, R.id.app_type_header_title));
		assertEquals("萌宝好物11", text(row(list, 0), R.id.huatietantian_list_item_tv4));
		assertEquals("1", text(row(list, 0), R.id.huatietantian_list_item_iv3));
		assertEquals("【萌宝购物】", text(row(list, 0), R.id.huatietantian_list_item_tv3));
		assertEquals("nick0221", text(row(list, 0), R.id.huatietantian_list_item_tv1));
		assertEquals("宝宝1岁", text(row(list, 0), R.id.huatietantian_list_item_tv2));

		// The adapter's last item is the load-more footer, and clicking it fetches the remaining
		// two topics.
		assertTrue(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick());
		waitFor(() -> rows(list) == 12);
		assertEquals("萌宝好物0", text(row(list, 11), R.id.huatietantian_list_item_tv4));
		Intent last = tapRow(screen, list, 11);
		assertEquals(ids[0] + "", last.getStringExtra("id"));
		assertEquals("ACTION_HUA_TI_FENG_SHANG_TYPE_THEREE", last.getStringExtra("action"));

		// Scrolling far up puts the list at its top; a pull elsewhere does not refresh.
		list.scrollListBy(-10000); // back to the top, where a pull refreshes
		drag(list, 100, 400);
		// Right after the pull the adapter has cleared its rows, and the ListView's count must
		// already agree with it.
		assertEquals(list.getAdapter().getCount(), list.getCount()); // the list view is told of the emptied rows
		waitFor(() -> rows(list) == 10);
		assertEquals("萌宝好物11", text(row(list, 0), R.id.huatietantian_list_item_tv4));
	}

	@Test
	public void writesATopicWithAPhotoAndTheListShowsIt() throws Exception {
		long me = signedInAfresh("13908000231");
		HuaTiTanTianActivity list = open(HuaTiTanTianActivity.class, new Intent().putExtra("type", false));
		assertEquals("职场风向", text(list, R.id.app_type_header_title));
		click(list, R.id.btn_edit);
		Intent intent = nextScreen(list);
		// The first category's editor is opened with topic type 222.
		assertEquals(222, intent.getIntExtra("type", 0));
		assertEquals("ACTION_HUA_TI_FENG_SHANG_EDIT_ONE", intent.getStringExtra("action"));

		AddContentActivity write = open(AddContentActivity.class, intent);
		// The title is typed with surrounding spaces, and the store must hold it trimmed.
		type(write, R.id.activity_add_content_ed1, "  复工后宝宝谁带  ");
		type(write, R.id.activity_add_content_ed2, "老人带还是请阿姨？");
		click(write, R.id.btn_app_edit_add_photo);
		pickPhoto(write);
		click(write, R.id.activity_add_content_tv2);
		waitForToast("发帖成功");
		assertTrue(write.isFinishing());
		List<JSONObject> mine = server.store().where("topics", "userId", me);
		assertEquals(1, mine.size());
		JSONObject topic = mine.get(0);
		assertEquals(222, topic.getInt("topicType"));
		assertEquals("复工后宝宝谁带", topic.getString("title"));
		assertEquals("老人带还是请阿姨？", topic.getString("content"));
		// The expected note gives the age in whole years: total days from 2014-03-01 divided by
		// 365 with integer division.
		assertEquals("宝宝" + CommonUtil.getTotalDay("2014-03-01", "yyyy-MM-dd", 0) / 365 + "岁", topic.getString("note"));
		// The uploaded image must match the picked photo byte for byte.
		assertArrayEquals(java.nio.file.Files.readAllBytes(PHOTO.toPath()), server.store().image(topic.getString("bigImagePath")));
		// Posting a topic also gives the user a points record with a positive integral.
		JSONObject points = server.store().where("integrals", "userId", me).get(0);
		assertEquals("发表话题", points.getString("note"));
		assertTrue(points.getInt("integral") > 0);

		// The list screen opened at the start reloads and shows the new topic on top.
		ListView rows = (ListView) list.findViewById(R.id.tantianshuodi_xListView1);
		waitFor(() -> rows(rows) > 0 && "复工后宝宝谁带".equals(text(row(rows, 0), R.id.huatietantian_list_item_tv4)));
	}
}
