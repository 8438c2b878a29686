/*
 * Follows posts made through post() and reply() into their detail screens. It checks what the
 * screens render, what user actions write to the store, and what the lists pass on in the Intent.
 * A scenario signs in one user to post, optionally others to reply, and a last user to view, so
 * readers, nicknames and follow or collect rows trace back to specific sessions. The private
 * helpers reach a detail as the UI does: open a list, wait for the expected first row, click
 * position 1 and open the detail from the resulting Intent. serverBack() sets http.proxyPort to
 * the server's port after each test.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.HealthActivity;
import com.cyrelor.smartkids.app.activity.health.HealthTestCase;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import listview.XListView;

/** The Q&A details: case and answer threads, replies, follow, collect, share and the AB vote; then the checks and failures. */
public class HuZhuDetailTest extends HealthTestCase {

	@After
	public void serverBack() {
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Opens the case list, picks the case type from its menu and taps the first row. */
	private static Intent caseFromList(int caseType, String title) {
		HuZhuAnLiActivity anLi = open(HuZhuAnLiActivity.class);
		XListView list = (XListView) anLi.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0);
		click(anLi, R.id.btn_search_by_city);
		// The menu is a popup found through the application shadow. Case types start at 1 while
		// menu positions start at 0, so type 5 is position 4.
		PopupWindow pop = shadowOf(anLi.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.lv_pop_user_identity)).performItemClick(null, caseType - 1, caseType - 1);
		// Matching the title keeps the click from landing on a row of the list as it stood before
		// the type filter applied.
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_item_case_title).equals(title));
		list.performItemClick(null, 1, 0);
		return nextScreen(anLi);
	}

	/**
	 * Same click-through as caseFromList but without a type filter, generic over the list screen
	 * class.
	 */
	private static <T extends Activity> Intent firstRow(Class<T> listType, String title) {
		T screen = open(listType);
		XListView list = (XListView) screen.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_item_case_title).equals(title));
		list.performItemClick(null, 1, 0);
		return nextScreen(screen);
	}

	/**
	 * Waits for an exact child count rather than a minimum, so a page holding more replies than
	 * expected does not satisfy it.
	 */
	private static LinearLayout replies(Activity detail, int id, int count) {
		LinearLayout rows = (LinearLayout) detail.findViewById(id);
		waitFor(() -> rows.getChildCount() == count);
		return rows;
	}

	/**
	 * Gives the resource id the icon's drawable was created from, so tests can compare it with
	 * R.drawable values such as attention and attention_selected.
	 */
	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void caseDetailShowsThePostAndPagesItsReplies() throws Exception {
		as("13905000301");
		// caseType and caseAnswer are extra key-value pairs that post() appends after the three
		// standard fields.
		long id = post("612", "湿疹反复", "脸上起红疹", "caseType", "5", "caseAnswer", "保湿，穿棉质衣服");
		as("13905000302");
		// Another user adds twelve replies, so a first page of ten leaves two for the load-more
		// pull.
		for (int i = 1; i <= 12; i++) {
			reply(id, "回复" + i, 0);
		}
		as("13905000303");
		// A third user views the case, which is expected to raise helpEachReaders to 1. The newest
		// reply is on top, labelled by its floor number, so reply 12 shows as "12F".
		HuZhuAnLiDetailActivity detail = open(HuZhuAnLiDetailActivity.class, caseFromList(5, "湿疹反复"));
		assertEquals("nick0301", text(detail, R.id.tv_app_detail_user_nick));
		assertEquals("脸上起红疹", text(detail, R.id.tv_huzhu_detail_case_content));
		assertEquals("保湿，穿棉质衣服", text(detail, R.id.tv_huzhu_detail_caseAnswer));
		LinearLayout rows = replies(detail, R.id.view_an_li_reply_list, 10);
		assertEquals("12F", text(rows.getChildAt(0), R.id.app_reply_two_tv1));
		assertEquals("回复12", text(rows.getChildAt(0), R.id.app_reply_two_tv));
		assertEquals("nick0302", text(rows.getChildAt(0), R.id.app_reply_two_tv2));
		assertEquals("nick0301", text(rows.getChildAt(0), R.id.app_reply_two_tv3));
		assertEquals("的发布", text(rows.getChildAt(0), R.id.tv_app_reply_two_default_reply_two));
		assertEquals(1, postRecord(id).getInt("helpEachReaders"));

		View ptr = detail.findViewById(R.id.scroll_view_app_detail_activity_six);
		// Child 1 of the pull-to-refresh view is taken as its ScrollView. Scrolling to the content
		// height puts it at the bottom, and the negative pull is then expected to load the rest,
		// with the oldest reply, 1F, last at index 11.
		android.widget.ScrollView scroll = (android.widget.ScrollView) ((android.view.ViewGroup) ptr).getChildAt(1);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		pull(ptr, -300);
		replies(detail, R.id.view_an_li_reply_list, 12);
		assertEquals("1F", text(rows.getChildAt(11), R.id.app_reply_two_tv1));
		assertEquals("回复1", text(rows.getChildAt(11), R.id.app_reply_two_tv));
	}

	@Test
	public void replyToACaseIsKeptAndShown() throws Exception {
		as("13905000304");
		long id = post("612", "夜里咳嗽", "一躺下就咳", "caseType", "6", "caseAnswer", "垫高枕头");
		UserBean me = as("13905000305");
		HuZhuAnLiDetailActivity detail = open(HuZhuAnLiDetailActivity.class, caseFromList(6, "夜里咳嗽"));
		// The reader count reaching 1 shows the viewer's open was recorded before the reply is
		// typed.
		waitFor(() -> postRecord(id).optInt("helpEachReaders") == 1);
		// The spaces around the text are deliberate: both the shown and the stored reply must be
		// trimmed, and the input box must be empty afterwards.
		type(detail, R.id.et_app_reply_send_one_content, "  多喝温水  ");
		click(detail, R.id.btn_app_reply_send_one_send);
		LinearLayout rows = replies(detail, R.id.view_an_li_reply_list, 1);
		assertEquals("多喝温水", text(rows.getChildAt(0), R.id.app_reply_two_tv));
		assertEquals("1F", text(rows.getChildAt(0), R.id.app_reply_two_tv1));
		assertEquals("", text(detail, R.id.et_app_reply_send_one_content));
		JSONObject kept = server.store().first("helpEachReplies", "helpEachId", id);
		assertEquals(me.getUserId(), kept.getLong("userId"));
		assertEquals("多喝温水", kept.getString("replyContent"));
	}

	@Test
	public void replyToAReplyQuotesIt() throws Exception {
		as("13905000306");
		long id = post("612", "不爱吃饭", "挑食怎么办", "caseType", "7", "caseAnswer", "少吃零食");
		as("13905000307");
		long first = reply(id, "我家也这样", 0);
		UserBean me = as("13905000308");
		HuZhuAnLiDetailActivity detail = open(HuZhuAnLiDetailActivity.class, caseFromList(7, "不爱吃饭"));
		LinearLayout rows = replies(detail, R.id.view_an_li_reply_list, 1);
		// The dialog must name the quoted reply's author. The new reply is then listed first,
		// quoting the earlier text, and its stored replyId is the id reply() returned for that
		// earlier reply.
		rows.getChildAt(0).findViewById(R.id.app_reply_two_iv3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("nick0307", ((android.widget.TextView) dialog.getWindow().findViewById(R.id.reply_to_reply_menu_tv2)).getText().toString());
		((android.widget.EditText) dialog.getWindow().findViewById(R.id.et_app_reply_send_one_content)).setText("试试换个做法");
		dialog.getWindow().findViewById(R.id.btn_app_reply_send_one_send).performClick();
		waitForToast("回复成功！");
		assertFalse(dialog.isShowing());
		replies(detail, R.id.view_an_li_reply_list, 2);
		View mine = rows.getChildAt(0);
		assertEquals("试试换个做法", text(mine, R.id.app_reply_two_tv));
		assertEquals("nick0307", text(mine, R.id.app_reply_two_tv3));
		assertEquals("的发言", text(mine, R.id.tv_app_reply_two_default_reply_two));
		assertEquals("我家也这样", text(mine, R.id.app_reply_two_tv4));
		JSONObject kept = server.store().first("helpEachReplies", "replyContent", "试试换个做法");
		assertEquals(first, kept.getLong("replyId"));
		assertEquals(me.getUserId(), kept.getLong("userId"));
	}

	@Test
	public void followAndUnfollowThePoster() throws Exception {
		UserBean poster = as("13905000309");
		post("612", "出牙发烧", "长牙时低烧", "caseType", "8", "caseAnswer", "多观察");
		HuZhuAnLiDetailActivity own = open(HuZhuAnLiDetailActivity.class, caseFromList(8, "出牙发烧"));
		// The poster's own detail has the follow button disabled, so the follow steps use a second
		// user.
		assertFalse(own.findViewById(R.id.btn_app_detail_user_attention).isEnabled());
		UserBean me = as("13905000310");
		HuZhuAnLiDetailActivity detail = open(HuZhuAnLiDetailActivity.class, caseFromList(8, "出牙发烧"));
		assertEquals(R.drawable.attention, icon(detail, R.id.btn_app_detail_user_attention));
		click(detail, R.id.btn_app_detail_user_attention);
		waitFor(() -> icon(detail, R.id.btn_app_detail_user_attention) == R.drawable.attention_selected);
		// Exactly one attentions row from viewer to poster must exist. caseFromList is then called
		// again only for its Intent, which must carry hasAttention "1".
		assertEquals(1, server.store().select("attentions", a -> a.optLong("userId") == me.getUserId()
				&& a.optLong("attentionUserId") == poster.getUserId()).size());
		assertEquals("1", caseFromList(8, "出牙发烧").getStringExtra("hasAttention"));

		click(detail, R.id.btn_app_detail_user_attention);
		waitFor(() -> icon(detail, R.id.btn_app_detail_user_attention) == R.drawable.attention);
		// The second tap must remove every attentions row of this viewer and bring back the plain
		// icon.
		assertTrue(server.store().where("attentions", "userId", me.getUserId()).isEmpty());
	}

	@Test
	public void collectAndUncollectThePost() throws Exception {
		as("13905000311");
		long id = post("612", "晒太阳补钙", "每天晒多久", "caseType", "9", "caseAnswer", "半小时");
		UserBean me = as("13905000312");
		HuZhuAnLiDetailActivity detail = open(HuZhuAnLiDetailActivity.class, caseFromList(9, "晒太阳补钙"));
		assertEquals(R.drawable.collection, icon(detail, R.id.btn_app_detail_user_collection));
		click(detail, R.id.btn_app_detail_user_collection);
		waitFor(() -> icon(detail, R.id.btn_app_detail_user_collection) == R.drawable.collection_selected);
		// Collecting writes a storeUps row holding the post's id and type 612, and the list then
		// passes hasCollect "1". A second tap deletes the row.
		JSONObject kept = server.store().first("storeUps", "userId", me.getUserId());
		assertEquals(id, kept.getLong("postId"));
		assertEquals(612, kept.getInt("postType"));
		assertEquals("1", caseFromList(9, "晒太阳补钙").getStringExtra("hasCollect"));

		click(detail, R.id.btn_app_detail_user_collection);
		waitFor(() -> icon(detail, R.id.btn_app_detail_user_collection) == R.drawable.collection);
		assertNull(server.store().first("storeUps", "userId", me.getUserId()));
	}

	@Test
	public void shareHandsThePostToTheShareService() throws Exception {
		as("13905000313");
		post("612", "防蚊", "宝宝被蚊子咬了", "caseType", "10", "caseAnswer", "用蚊帐");
		as("13905000314");
		HuZhuAnLiDetailActivity detail = open(HuZhuAnLiDetailActivity.class, caseFromList(10, "防蚊"));
		// Only the success toast is checked; no store table is read for sharing.
		click(detail, R.id.btn_app_detail_user_share);
		waitForToast("分享成功");
	}

	@Test
	public void answerThreadTakesAnswersAndReplies() throws Exception {
		as("13905000315");
		long id = post("613", "怎么戒夜奶", "一岁半还要夜奶");
		UserBean me = as("13905000316");
		HuZhuJieDaDetailActivity detail = open(HuZhuJieDaDetailActivity.class, firstRow(HuZhuJieDaActivity.class, "怎么戒夜奶"));
		assertEquals("一岁半还要夜奶", text(detail, R.id.tv_huzhu_jieda_content1));
		waitFor(() -> postRecord(id).optInt("helpEachReaders") == 1);
		type(detail, R.id.et_app_reply_send_one_content, "睡前喂饱");
		click(detail, R.id.btn_app_reply_send_one_send);
		LinearLayout rows = replies(detail, R.id.view_jie_da_list, 1);
		assertEquals("睡前喂饱", text(rows.getChildAt(0), R.id.app_reply_two_tv));
		JSONObject answer = server.store().first("helpEachReplies", "helpEachId", id);
		assertEquals(me.getUserId(), answer.getLong("userId"));
		// The first answer to a question is stored with orderNumber 1.
		assertEquals(1, answer.getInt("orderNumber"));

		rows.getChildAt(0).findViewById(R.id.app_reply_two_iv3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.getWindow().findViewById(R.id.et_app_reply_send_one_content)).setText("补充：白天多喂");
		dialog.getWindow().findViewById(R.id.btn_app_reply_send_one_send).performClick();
		waitForToast("回复成功！");
		replies(detail, R.id.view_jie_da_list, 2);
		// The answer's text appears quoted in the new reply's row, which shows at index 0.
		assertEquals("睡前喂饱", text(rows.getChildAt(0), R.id.app_reply_two_tv4));

		// A positive pull refreshes the detail. It counts as a second read, and the reply list
		// still holds two rows, so the refresh replaces the rows rather than appending them.
		pull(detail.findViewById(R.id.scroll_view_app_detail_activity_seven), 300);
		waitFor(() -> postRecord(id).optInt("helpEachReaders") == 2);
		replies(detail, R.id.view_jie_da_list, 2);
	}

	@Test
	public void followInAbPkIsShownWhenItIsOpenedAgain() throws Exception {
		as("13905000319");
		post("614", "用不用学步车", "你怎么选？", "caseAnswer", "A：用 B：不用");
		as("13905000320");
		HuZhuPKActivity pkList = open(HuZhuPKActivity.class);
		XListView list = (XListView) pkList.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_item_case_title).equals("用不用学步车"));
		list.performItemClick(null, 1, 0);
		// A controller is used so the test can drive pause, stop and destroy by hand after the
		// back button. Idling the main looper lets queued work run before the same row is clicked
		// again, and the reopened detail must show the followed icon.
		org.robolectric.android.controller.ActivityController<HuZhuPKDetailActivity> detail =
				org.robolectric.Robolectric.buildActivity(HuZhuPKDetailActivity.class, nextScreen(pkList)).setup();
		click(detail.get(), R.id.btn_app_detail_user_attention);
		waitFor(() -> icon(detail.get(), R.id.btn_app_detail_user_attention) == R.drawable.attention_selected);
		click(detail.get(), R.id.btn_detail_back);
		detail.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.performItemClick(null, 1, 0);
		HuZhuPKDetailActivity again = open(HuZhuPKDetailActivity.class, nextScreen(pkList));
		assertEquals(R.drawable.attention_selected, icon(again, R.id.btn_app_detail_user_attention));
	}

	@Test
	public void voteCountsOncePerUser() throws Exception {
		as("13905000317");
		long id = post("614", "穿袜子睡觉吗", "你怎么选？", "caseAnswer", "A：穿 B：不穿");
		UserBean me = as("13905000318");
		HuZhuPKActivity pkList = open(HuZhuPKActivity.class);
		XListView list = (XListView) pkList.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_item_case_title).equals("穿袜子睡觉吗"));
		list.performItemClick(null, 1, 0);
		HuZhuPKDetailActivity detail = open(HuZhuPKDetailActivity.class, nextScreen(pkList));
		assertEquals("A：穿 B：不穿", text(detail, R.id.tv_huzhu_pk_caseAnswer));
		// Voting B must toast, disable the send icon and make the list row's comment count show 1.
		detail.findViewById(R.id.rbtn_b).performClick();
		click(detail, R.id.iv_sendmsg);
		waitForToast("您选择了答案B");
		assertFalse(detail.findViewById(R.id.iv_sendmsg).isEnabled());
		waitFor(() -> rowText(list, 0, R.id.tv_item_comment_number).equals("1"));

		list.performItemClick(null, 1, 0);
		HuZhuPKDetailActivity again = open(HuZhuPKDetailActivity.class, nextScreen(pkList));
		// The reopened detail's Intent carries countB "1", so the first vote reached the list's
		// data.
		assertEquals("1", again.getIntent().getStringExtra("countB"));
		again.findViewById(R.id.rbtn_a).performClick();
		click(again, R.id.iv_sendmsg);
		// A rejected vote gives no signal to wait for, so a fixed sleep and an idle come before
		// checking that nothing changed. The vote table must still hold one row for this user,
		// with choose 2 from the B vote.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(org.robolectric.shadows.ShadowToast.showedToast("您选择了答案A"));
		assertTrue(again.findViewById(R.id.iv_sendmsg).isEnabled());
		assertEquals(1, server.store().where("helpEachVotes", "userId", me.getUserId()).size());
		assertEquals(2, server.store().where("helpEachVotes", "helpEachId", id).get(0).getInt("choose"));
	}
}
