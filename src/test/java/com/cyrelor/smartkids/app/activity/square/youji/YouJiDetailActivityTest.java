/*
 * Exercises the travel-note detail screen reached from the holidays list: the note's fields,
 * pictures and paged replies, replying with text or a picture, replying to a reply, enlarging a
 * reply's picture, following and collecting, sharing, the moving header and the failure toasts.
 * fromList opens the list, taps the newest note and returns the intent it would start; openNote
 * opens that intent and waits for the title. Tests switch users with as, so that the author, the
 * repliers and the reader differ, and they check the server's store beside the screen.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.YouJiBean;

import listview.XListView;

public class YouJiDetailActivityTest extends YouJiTestCase {

	/** The holidays list's Intent for its newest note, which must have this title. */
	private static Intent fromList(final String title) {
		// The wait requires the title on row 0 as well as a row count, because the list runs
		// newest first and the note was just created.
		YouJiBinFenActivity list = open(YouJiBinFenActivity.class, new Intent());
		final XListView l = (XListView) list.findViewById(R.id.app_list_view);
		waitFor(() -> rows(l) > 0 && title.equals(text(row(l, 0), R.id.tv_app_type_item_one_title)));
		tapRow(l, 0);
		// Returns the intent without opening it, so callers can check its extras before opening
		// the screen.
		return nextScreen(list);
	}

	private static YouJiDetailActivity openNote(final String title) {
		final YouJiDetailActivity d = open(YouJiDetailActivity.class, fromList(title));
		waitFor(() -> title.equals(text(d, R.id.tv_app_detail_body_one_title)));
		return d;
	}

	private static LinearLayout replies(YouJiDetailActivity d) {
		return (LinearLayout) d.findViewById(R.id.view_app_detail_body_one_reply);
	}

	private static View replyRow(YouJiDetailActivity d, int i) {
		return replies(d).getChildAt(i);
	}

	/**
	 * The resource id the button's drawable was created from, which tells selected icons from
	 * plain ones.
	 */
	private static int imageOf(YouJiDetailActivity d, int id) {
		return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** J11: the note with its author, pictures and captions, replies (ten, then more from the bottom). */
	@Test
	public void readsANote() throws Exception {
		// Three users in turn: the author, one who adds eleven replies, and the reader who opens
		// the note, so the reader's screen names the first two.
		as("13909000401");
		long id = note(112, "長城一日");
		as("13909000402");
		for (int i = 1; i <= 11; i++) {
			reply("publishBasic/addPublishReply", "publishId", id, "回复" + i);
		}
		as("13909000403");
		Intent intent = fromList("長城一日");
		assertEquals("ACTION_YOU_JI_DETAIL_BIN_FEN", intent.getStringExtra("action"));
		final YouJiDetailActivity d = open(YouJiDetailActivity.class, intent);
		waitFor(() -> replies(d).getChildCount() == 10);
		assertEquals("nick0401", text(d, R.id.tv_app_detail_user_nick));
		assertEquals("宝宝1岁", text(d, R.id.tv_app_detail_user_baby_birthday_description));
		assertEquals("缤纷假期", text(d, R.id.tv_app_detail_body_one_type));
		assertEquals("300.0元", text(d, R.id.tv_app_detail_body_one_pay_one));
		assertEquals("3天", text(d, R.id.tv_app_detail_body_one_days_one));
		assertEquals("出发了", text(d, R.id.tv_app_detail_body_one_start_context));
		assertEquals("回来了", text(d, R.id.tv_app_detail_body_one_end_context));
		LinearLayout items = (LinearLayout) d.findViewById(R.id.view_app_detail_body_one_item);
		assertEquals(3, items.getChildCount());
		assertEquals("第2张", text(items.getChildAt(1), R.id.tv_app_detail_body_one_item));
		assertEquals("11F", text(replyRow(d, 0), R.id.app_reply_two_tv1));
		assertEquals("回复11", text(replyRow(d, 0), R.id.app_reply_two_tv));
		assertEquals("nick0402", text(replyRow(d, 0), R.id.app_reply_two_tv2));
		assertEquals("nick0401", text(replyRow(d, 0), R.id.app_reply_two_tv3));
		assertEquals("的发布", text(replyRow(d, 0), R.id.tv_app_reply_two_default_reply_two));
		// The reader's open is the note's first view, so browse is 1.
		assertEquals(1, record("publishes", id).getLong("browse"));

		((View) d.findViewById(R.id.view_app_detail_body_one).getParent()).scrollTo(0, 100000);
		pull(d.findViewById(R.id.scroll_view_app_detail_activity_one), -200);
		waitFor(() -> replies(d).getChildCount() == 11);
		assertEquals("回复1", text(replyRow(d, 10), R.id.app_reply_two_tv));
		((View) d.findViewById(R.id.view_app_detail_body_one).getParent()).scrollTo(0, 0);
		pull(d.findViewById(R.id.scroll_view_app_detail_activity_one), 200);
		waitFor(() -> record("publishes", id).optLong("browse") == 2);
		waitFor(() -> replies(d).getChildCount() == 10);
	}

	/** J12: a reply in the main box (text, or a picture alone) is kept, shown, and told to the author. */
	@Test
	public void repliesToTheNote() throws Exception {
		long author = as("13909000411").getUserId();
		long id = note(112, "故宫看雪");
		long me = as("13909000412").getUserId();
		final YouJiDetailActivity d = openNote("故宫看雪");
		click(d, R.id.btn_app_reply_send_one_send);
		// Refused when neither text nor a picture is given.
		assertEquals("回复内容或者回复图片两者必须有一个", ShadowToast.getTextOfLatestToast());
		// The padded text is stored and shown trimmed, as floor 1F.
		type(d, R.id.et_app_reply_send_one_content, "  下次一起去  ");
		click(d, R.id.btn_app_reply_send_one_send);
		waitFor(() -> replies(d).getChildCount() == 1);
		assertEquals("下次一起去", text(replyRow(d, 0), R.id.app_reply_two_tv));
		assertEquals("1F", text(replyRow(d, 0), R.id.app_reply_two_tv1));
		assertEquals("", text(d, R.id.et_app_reply_send_one_content));
		// The reply also sends one message to the note's author, with type 112.
		List<JSONObject> told = server.store().where("messages", "relationId", id);
		assertEquals(1, told.size());
		assertEquals(author, told.get(0).getLong("toUserId"));
		assertEquals(112, told.get(0).getInt("type"));

		assertEquals("图片", wordOn(d.findViewById(R.id.btn_app_reply_send_one_img)));
		assertEquals("发送", text(d, R.id.btn_app_reply_send_one_send));
		// A picture with no text is accepted; the second stored reply holds an image, and the top
		// row, the newest, shows it.
		click(d, R.id.btn_app_reply_send_one_img);
		pick(d, picture());
		click(d, R.id.btn_app_reply_send_one_send);
		waitFor(() -> replies(d).getChildCount() == 2);
		JSONObject kept = server.store().where("publishReplies", "publishId", id).get(1);
		assertEquals(me, kept.getLong("userId"));
		assertTrue(server.store().image(kept.getString("replyBigImagePath")).length > 0);
		assertEquals(View.VISIBLE, replyRow(d, 0).findViewById(R.id.app_reply_two_iv2).getVisibility());
	}

	/** J13 and J14: a reply to a reply quotes it; a reply's picture opens large. */
	@Test
	public void repliesToAReplyAndEnlargesItsPicture() throws Exception {
		as("13909000421");
		long id = note(112, "天坛祈年殿");
		as("13909000422");
		reply("publishBasic/addPublishReply", "publishId", id, "很壮观");
		as("13909000423");
		final YouJiDetailActivity d = openNote("天坛祈年殿");
		waitFor(() -> replies(d).getChildCount() == 1);
		// The dialog quotes the answered reply's nickname and text.
		assertTrue(replyRow(d, 0).findViewById(R.id.app_reply_two_iv3).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("nick0422", text(dialog.findViewById(android.R.id.content), R.id.reply_to_reply_menu_tv2));
		assertEquals("很壮观", text(dialog.findViewById(android.R.id.content), R.id.reply_to_reply_menu_tv4));
		// Sending with nothing entered is refused; the picture and text are added before the next
		// send.
		assertTrue(dialog.findViewById(R.id.btn_app_reply_send_one_send).performClick());
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.findViewById(R.id.btn_app_reply_send_one_img).performClick());
		pick(d, picture());
		((EditText) dialog.findViewById(R.id.et_app_reply_send_one_content)).setText("是啊");
		assertTrue(dialog.findViewById(R.id.btn_app_reply_send_one_send).performClick());
		waitForToast("回复成功！");
		assertFalse(dialog.isShowing());
		waitFor(() -> replies(d).getChildCount() == 2);
		View answer = replyRow(d, 0);
		assertEquals("是啊", text(answer, R.id.app_reply_two_tv));
		assertEquals("nick0422", text(answer, R.id.app_reply_two_tv3));
		assertEquals("的发言", text(answer, R.id.tv_app_reply_two_default_reply_two));
		assertEquals("很壮观", text(answer, R.id.app_reply_two_tv4));

		// Tapping the reply's picture opens a large view, and tapping that view closes it.
		assertTrue(answer.findViewById(R.id.app_reply_two_iv2).performClick());
		Dialog large = ShadowDialog.getLatestDialog();
		assertTrue(large.isShowing());
		assertTrue(large.findViewById(R.id.view_dialog_show_img).performClick());
		assertFalse(large.isShowing());
	}

	/** J15 and J16: following the author and collecting the note, each undone by a second tap. */
	@Test
	public void followsAndCollects() throws Exception {
		long author = as("13909000431").getUserId();
		long id = note(112, "圆明园秋色");
		YouJiDetailActivity own = openNote("圆明园秋色");
		// On the author's own note the follow and collect buttons are disabled.
		assertFalse(own.findViewById(R.id.btn_app_detail_user_attention).isEnabled());
		assertFalse(own.findViewById(R.id.btn_app_detail_user_collection).isEnabled());
		long me = as("13909000432").getUserId();
		final YouJiDetailActivity d = openNote("圆明园秋色");
		assertEquals(R.drawable.attention, imageOf(d, R.id.btn_app_detail_user_attention));
		click(d, R.id.btn_app_detail_user_attention);
		waitFor(() -> imageOf(d, R.id.btn_app_detail_user_attention) == R.drawable.attention_selected);
		assertEquals(author, server.store().first("attentions", "userId", me).getLong("attentionUserId"));
		click(d, R.id.btn_app_detail_user_collection);
		waitFor(() -> imageOf(d, R.id.btn_app_detail_user_collection) == R.drawable.collection_selected);
		// The button words stay the same after toggling; only the icons change.
		assertEquals("关注", wordOn(d.findViewById(R.id.btn_app_detail_user_attention)));
		assertEquals("收藏", wordOn(d.findViewById(R.id.btn_app_detail_user_collection)));
		assertEquals(id, server.store().first("storeUps", "userId", me).getLong("postId"));

		Intent again = fromList("圆明园秋色");
		// The list passes the collection state in the bean, so the reopened screen starts
		// selected.
		assertEquals(1, ((YouJiBean) again.getSerializableExtra("bean")).getStoreUp());
		final YouJiDetailActivity d2 = open(YouJiDetailActivity.class, again);
		waitFor(() -> imageOf(d2, R.id.btn_app_detail_user_collection) == R.drawable.collection_selected);
		assertEquals(R.drawable.attention_selected, imageOf(d2, R.id.btn_app_detail_user_attention));
		// A second tap on each undoes it, and both store tables are emptied for this user.
		click(d2, R.id.btn_app_detail_user_attention);
		click(d2, R.id.btn_app_detail_user_collection);
		waitFor(() -> imageOf(d2, R.id.btn_app_detail_user_collection) == R.drawable.collection);
		assertEquals(R.drawable.attention, imageOf(d2, R.id.btn_app_detail_user_attention));
		assertEquals(0, count("attentions", "userId", me));
		assertEquals(0, count("storeUps", "userId", me));
	}

	/** J17 and J22: sharing; the header hides while the finger moves up; back leaves. */
	@Test
	public void sharesAndMovesItsHeader() throws Exception {
		as("13909000441");
		note(112, "北海划船");
		as("13909000442");
		YouJiDetailActivity d = openNote("北海划船");
		assertEquals("分享", wordOn(d.findViewById(R.id.btn_app_detail_user_share)));
		click(d, R.id.btn_app_detail_user_share);
		waitForToast("分享成功");
		View body = d.findViewById(R.id.view_app_detail_body_one);
		View header = d.findViewById(R.id.view_app_detail_body_one_include);
		long t = SystemClock.uptimeMillis();
		// The finger moves up 50 pixels, which hides the header, then down 100 from there, which
		// shows it again.
		body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 250, 0));
		assertEquals(View.GONE, header.getVisibility());
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 350, 0));
		assertEquals(View.VISIBLE, header.getVisibility());
		click(d, R.id.view_app_detail_activity_one_main);
		click(d, R.id.btn_detail_back);
		assertTrue(d.isFinishing());
	}

	/** J11's failure (a note that is gone) and J12's (the server can't be reached). */
	@Test
	public void failuresGiveTheirToasts() throws Exception {
		as("13909000451");
		note(112, "景山日出");
		as("13909000452");
		// A note id absent from the store makes the load fail with the first toast.
		YouJiBean gone = new YouJiBean();
		gone.setId(99999);
		open(YouJiDetailActivity.class, new Intent().putExtra("bean", gone).putExtra("action", "ACTION_YOU_JI_DETAIL_BIN_FEN"));
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		YouJiDetailActivity d = openNote("景山日出");
		// Setting the http.proxyPort property is how the reply's request is made to fail, which
		// gives the second toast.
		System.setProperty("http.proxyPort", "1");
		type(d, R.id.et_app_reply_send_one_content, "好");
		click(d, R.id.btn_app_reply_send_one_send);
		waitForToast("请检查您的网络，或者服务器正在维护");
	}
}
