/*
 * Exercises the activity detail screen opened through openDetail with an activity id. It covers
 * the header fields, replies paged by pulls, joining with and without points, replying with text,
 * a photo or to another reply, the image dialog, sharing, hiding the header on a swipe, and the
 * toasts on failure. Several tests seed data with HttpOption calls under one user's session and
 * then sign a second user in, so the screen shows content written by someone else. Results are
 * checked both on screen and in server.store() tables such as activityReplies, applies, integrals
 * and messages. The helpers replies, rowText and repliesOf read the reply container, one text in a
 * row, and the stored replies of an activity.
 */
package com.cyrelor.smartkids.app.activity.square.huodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.common.util.HttpOption;

import server.Json;

/** The activity detail: replies and their pages, joining, replying, a reply's image, sharing, the header. */
public class HuoDongYunMaDetailActivityTest extends HuoDongCase {

	/**
	 * Reply rows are children of this layout with the newest first, so row 0 is the latest reply.
	 */
	static LinearLayout replies(Activity detail) {
		return (LinearLayout) detail.findViewById(R.id.view_huo_dong_reply_list);
	}

	/**
	 * row indexes the reply container. A row that has not been added yet makes getChildAt return
	 * null.
	 */
	static String rowText(Activity detail, int row, int id) {
		return ((TextView) replies(detail).getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Tests take the last element as the newest reply, so they rely on the store returning rows in
	 * insertion order.
	 */
	static List<JSONObject> repliesOf(long activityId) {
		return server.store().where("activityReplies", "activityId", activityId);
	}

	@Test
	public void showsTheActivityAndPagesItsReplies() throws Exception {
		signedInAfresh("13907000302");
		// Twelve replies by another user give activity 7 more rows than the first page of 10
		// holds.
		for (int i = 1; i <= 12; i++) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("activityId", 7L);
			params.put("replyContent", "沙龙回复" + i);
			HttpOption.getResponseForPut("http://api.example/app/activityBasic/addActivityReply", params);
		}
		signedInAfresh("13907000301");
		long readers = activity(7).getLong("readers");
		HuoDongYunMaDetailActivity detail = openDetail(7);
		// Opening the detail raises the stored readers count of the activity by exactly one.
		assertEquals(readers + 1, activity(7).getLong("readers"));
		assertEquals("【特色沙龙】", text(detail, R.id.tv_yunma_detail_theme));
		assertEquals(activity(7).getString("title"), text(detail, R.id.tv_yunma_detail_title));
		// The body is the content, then "\n\r", then the note.
		assertEquals(activity(7).getString("content") + "\n\r" + activity(7).getString("note"), text(detail, R.id.tv_yunma_detail_theme_content));
		assertEquals("03-18 14:30", text(detail, R.id.tv_yunma_detail_create_time));
		// For this activity the status reads 进行中, the join button is disabled and the reply bar
		// shows.
		assertEquals("进行中", text(detail, R.id.tv_yunma_detail_baoming));
		assertFalse(detail.findViewById(R.id.tv_yunma_detail_baoming).isEnabled());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.view_reply_send_one).getVisibility());
		waitFor(() -> replies(detail).getChildCount() == 10);
		// The total comes from the store and not from the 12 replies added above, so any seeded
		// replies of activity 7 are counted too.
		int all = repliesOf(7).size();
		assertEquals(all + "", text(detail, R.id.tv_yunma_detail_baoming_nums));
		assertEquals("沙龙回复12", rowText(detail, 0, R.id.app_reply_two_tv));
		assertEquals("nick0302", rowText(detail, 0, R.id.app_reply_two_tv2));
		// The newest row carries the total as its floor. With 12 stored replies, row 0 would read
		// "12F".
		assertEquals(all + "F", rowText(detail, 0, R.id.app_reply_two_tv1));
		assertEquals("回复主题：", rowText(detail, 0, R.id.app_reply_two_tv3));

		ViewGroup pull = (ViewGroup) detail.findViewById(R.id.scroll_view_app_detail_activity_yunma);
		// The inner scroller is moved to its bottom first, so the upward drag from 400 to 250
		// counts as a pull for the next page rather than a scroll.
		pull.getChildAt(1).scrollTo(0, 100000);
		drag(pull, 400, 250);
		waitFor(() -> replies(detail).getChildCount() == all);
		// After the second page, the last row is the oldest reply.
		assertEquals("沙龙回复1", rowText(detail, all - 1, R.id.app_reply_two_tv));

		pull.getChildAt(1).scrollTo(0, 0);
		// At the top, a downward drag from 100 to 300 reloads only the first page, so the row
		// count falls back to 10.
		drag(pull, 100, 300);
		waitFor(() -> replies(detail).getChildCount() == 10);
		assertEquals("沙龙回复12", rowText(detail, 0, R.id.app_reply_two_tv));
	}

	@Test
	public void joiningAnActivityCostsItsPoints() throws Exception {
		long me = signedInAfresh("13907000311");
		HuoDongYunMaDetailActivity free = openDetail(1);
		// Activity 1 is open to joining, and its reply bar stays hidden until the user has joined.
		assertEquals("报名中", text(free, R.id.tv_yunma_detail_baoming));
		assertEquals(View.GONE, free.findViewById(R.id.view_reply_send_one).getVisibility());
		click(free, R.id.tv_yunma_detail_baoming);
		waitForToast("报名成功");
		assertEquals("已报名", text(free, R.id.tv_yunma_detail_baoming));
		assertFalse(free.findViewById(R.id.tv_yunma_detail_baoming).isEnabled());
		// After joining, the count view shows the activity's stored replays value.
		assertEquals(activity(1).getLong("replays") + "", text(free, R.id.tv_yunma_detail_baoming_nums));
		assertEquals(1, server.store().select("applies", j -> j.optLong("userId") == me && j.optLong("activityId") == 1).size());
		// Joining also stores a reply in the user's name that reads 【title】我来啦.
		JSONObject said = repliesOf(1).get(repliesOf(1).size() - 1);
		assertEquals("【" + activity(1).getString("title") + "】我来啦", said.getString("replyContent"));

		HuoDongYunMaDetailActivity costly = openDetail(3);
		click(costly, R.id.tv_yunma_detail_baoming);
		// A new user lacks the 50 points that activity 3 requires, and the refusal names the
		// amount.
		waitForToast("该活动报名积分需要:50,您当前积分不足,无法报名");
		server.store().insert("integrals", Json.obj("userId", me, "integral", 60, "note", "签到", "createDate", "2015-03-01 08:00:00"));
		// The screen is reopened after the 60 points are inserted, so the points check runs
		// against the new balance.
		costly = openDetail(3);
		click(costly, R.id.tv_yunma_detail_baoming);
		// costly is reassigned above, so the lambda needs this effectively final copy.
		HuoDongYunMaDetailActivity joined = costly;
		waitFor(() -> "已报名".equals(text(joined, R.id.tv_yunma_detail_baoming)));
		long points = 0;
		for (JSONObject r : server.store().where("integrals", "userId", me)) {
			points += r.getLong("integral");
		}
		// The sum 10 equals the 60 inserted minus the 50 that the join costs. This holds because
		// the earlier refusal shows the user started with fewer than 50 points and the sum comes
		// out at 10.
		assertEquals(10, points);
	}

	@Test
	public void repliesWithTextOrAPhoto() throws Exception {
		long me = signedInAfresh("13907000321");
		HuoDongYunMaDetailActivity detail = openDetail(2);
		click(detail, R.id.btn_app_reply_send_one_send);
		// Sending with neither text nor a photo is refused with a toast.
		waitForToast("回复内容或者回复图片两者必须有一个");
		// The reset clears earlier toasts, so showedToast below can only match the toast from the
		// whitespace attempt.
		ShadowToast.reset();
		type(detail, R.id.et_app_reply_send_one_content, "   ");
		click(detail, R.id.btn_app_reply_send_one_send);
		// No wait is needed here, because a content of spaces alone is rejected at once, before
		// any request.
		assertTrue(ShadowToast.showedToast("回复内容或者回复图片两者必须有一个"));

		type(detail, R.id.et_app_reply_send_one_content, "今天玩得很开心");
		click(detail, R.id.btn_app_reply_send_one_send);
		waitFor(() -> replies(detail).getChildCount() > 0 && rowText(detail, 0, R.id.app_reply_two_tv).equals("今天玩得很开心"));
		// A successful send empties the input.
		assertEquals("", text(detail, R.id.et_app_reply_send_one_content));
		JSONObject mine = repliesOf(2).get(repliesOf(2).size() - 1);
		// userIdRelation holds the id of the user who sent the reply.
		assertEquals(me, mine.getLong("userIdRelation"));

		ImageView addImage = (ImageView) detail.findViewById(R.id.btn_app_reply_send_one_img);
		// assertNotSame compares identity, so picking a photo must set a new drawable in place of
		// the placeholder.
		Object placeholder = addImage.getDrawable();
		click(detail, R.id.btn_app_reply_send_one_img);
		pickPhoto(detail);
		assertNotSame(placeholder, addImage.getDrawable());
		click(detail, R.id.btn_app_reply_send_one_send);
		// The upload finishes asynchronously. The stored reply gains a replyBigImagePath under
		// upload/ once the file has arrived.
		waitFor(() -> repliesOf(2).get(repliesOf(2).size() - 1).optString("replyBigImagePath").startsWith("upload/"));
		String path = repliesOf(2).get(repliesOf(2).size() - 1).getString("replyBigImagePath");
		// The stored image has as many bytes as the PHOTO file.
		assertEquals(PHOTO.length(), server.store().image(path).length);
		waitFor(() -> replies(detail).getChildAt(0).findViewById(R.id.app_reply_two_iv2).getVisibility() == View.VISIBLE);
		int all = repliesOf(2).size();
		assertEquals(all + "F", rowText(detail, 0, R.id.app_reply_two_tv1));
		// Floors count down from the newest: the reply just sent reads all+"F" and the one before
		// it reads (all-1)+"F".
		assertEquals(all - 1 + "F", rowText(detail, 1, R.id.app_reply_two_tv1));
	}

	@Test
	public void repliesToAReplyAndTellsItsAuthor() throws Exception {
		long other = signedInAfresh("13907000332");
		// theirs holds what replyAs returns, which is later compared with the new reply's
		// parentId.
		long theirs = replyAs("13907000332", 2, "有人一起吗", 0, "13907000331");
		HuoDongYunMaDetailActivity detail = openDetail(2);
		waitFor(() -> replies(detail).getChildCount() > 0);
		assertEquals("有人一起吗", rowText(detail, 0, R.id.app_reply_two_tv));
		// The reply icon on a row opens a dialog that quotes the row's author and text.
		assertTrue(replies(detail).getChildAt(0).findViewById(R.id.app_reply_two_iv3).performClick());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("nick0332", ((TextView) dialog.getWindow().findViewById(R.id.reply_to_reply_menu_tv2)).getText().toString());
		assertEquals("有人一起吗", ((TextView) dialog.getWindow().findViewById(R.id.reply_to_reply_menu_tv4)).getText().toString());
		dialog.getWindow().findViewById(R.id.btn_app_reply_send_one_send).performClick();
		// Inside that dialog, an empty answer gets a different toast from the one the main reply
		// bar shows.
		waitForToast("内容不能为空！");

		((EditText) dialog.getWindow().findViewById(R.id.et_app_reply_send_one_content)).setText("我去！");
		dialog.getWindow().findViewById(R.id.btn_app_reply_send_one_send).performClick();
		waitForToast("回复成功！");
		// A successful answer closes the dialog and puts the answer at the top, quoting the nick
		// and text it answered, followed by "的发言".
		assertFalse(dialog.isShowing());
		assertEquals("我去！", rowText(detail, 0, R.id.app_reply_two_tv));
		assertEquals("nick0332", rowText(detail, 0, R.id.app_reply_two_tv3));
		assertEquals("的发言", rowText(detail, 0, R.id.tv_app_reply_two_default_reply_two));
		assertEquals("有人一起吗", rowText(detail, 0, R.id.app_reply_two_tv4));
		assertEquals(theirs, repliesOf(2).get(repliesOf(2).size() - 1).getLong("parentId"));
		// Replying to someone else's reply stores exactly one message for that reply's author. Its
		// relationId is the activity id, and its title and content are the activity's title and
		// the answer.
		List<JSONObject> told = server.store().where("messages", "toUserId", other);
		assertEquals(1, told.size());
		assertEquals(312, told.get(0).getInt("type"));
		assertEquals(2, told.get(0).getLong("relationId"));
		assertEquals(activity(2).getString("title"), told.get(0).getString("title"));
		assertEquals("我去！", told.get(0).getString("content"));
		assertEquals(1, told.get(0).getInt("newOrOld"));
	}

	@Test
	public void showsAReplysImageFullSize() throws Exception {
		signedInAfresh("13907000342");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activityId", 6L);
		params.put("file", PHOTO);
		// A reply that carries only a file, with no text, gives the row an image to tap.
		HttpOption.getResponseForPut("http://api.example/app/activityBasic/addActivityReply", params);
		signedInAfresh("13907000341");
		HuoDongYunMaDetailActivity detail = openDetail(6);
		waitFor(() -> replies(detail).getChildCount() > 0);
		assertTrue(replies(detail).getChildAt(0).findViewById(R.id.app_reply_two_iv2).performClick());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ImageView big = (ImageView) dialog.getWindow().findViewById(R.id.iv_dialog_show_img);
		// The full-size image loads after the dialog opens, so the test waits until it has a
		// drawable.
		waitFor(() -> big.getDrawable() != null);
		// Tapping the dialog's container dismisses it.
		dialog.getWindow().findViewById(R.id.view_dialog_show_img).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sharesTheActivity() throws Exception {
		signedInAfresh("13907000351");
		HuoDongYunMaDetailActivity detail = openDetail(5);
		assertEquals("分享", wordOn(detail.findViewById(R.id.iv_yunma_detail_share)));
		click(detail, R.id.iv_yunma_detail_share);
		waitForToast("分享成功");
	}

	@Test
	public void swipingUpHidesTheHeaderAndDownShowsIt() throws Exception {
		signedInAfresh("13907000361");
		HuoDongYunMaDetailActivity detail = openDetail(4);
		// Activity 4 shows 已结束 in its status view.
		assertEquals("已结束", text(detail, R.id.tv_yunma_detail_baoming));
		View body = detail.findViewById(R.id.scroll_view_app_detail_activity_yunma_linearlayout);
		View header = detail.findViewById(R.id.scroll_view_app_detail_activity_yunma_include);
		long t = SystemClock.uptimeMillis();
		// Every event in the gesture shares the down time t. The first move goes up 50 pixels and
		// hides the header; the next goes 110 pixels down from there and shows it again.
		body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 450, 0));
		assertEquals(View.GONE, header.getVisibility());
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 560, 0));
		assertEquals(View.VISIBLE, header.getVisibility());
		// The main view has a click listener of its own, so performClick returns true.
		assertTrue(detail.findViewById(R.id.view_app_detail_activity_yunma_main).performClick());
	}

	@Test
	public void failuresAreToldToTheUser() throws Exception {
		signedInAfresh("13907000371");
		HuoDongYunMaDetailActivity first = openDetail(1);
		// Both screens are opened before either one joins, so both still offer the join button.
		HuoDongYunMaDetailActivity second = openDetail(1);
		click(first, R.id.tv_yunma_detail_baoming);
		waitForToast("报名成功");
		click(second, R.id.tv_yunma_detail_baoming);
		// The second join for the same user and activity is answered with 报名失败.
		waitForToast("报名失败");

		HuoDongYunMaDetailActivity detail = openDetail(2);
		// Proxy port 1 makes later requests fail to connect. The send shows a toast with a
		// full-width comma, while the list and detail loads show another wording.
		System.setProperty("http.proxyPort", "1");
		type(detail, R.id.et_app_reply_send_one_content, "在吗");
		click(detail, R.id.btn_app_reply_send_one_send);
		waitForToast("请检查您的网络，或者服务器正在维护");
		open(HuoDongYunMaActivity.class, new Intent());
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		ShadowToast.reset();
		// Reopening with the first detail's Intent repeats the detail load against the unreachable
		// port.
		open(HuoDongYunMaDetailActivity.class, detail.getIntent());
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		ShadowToast.reset();
		open(YunMaRenQiActivity.class, new Intent());
		waitForToast("请检查您的网络,或者当前服务器正在维护");
	}
}
