/*
 * Robolectric tests for the expert-message screens, run against a local replacement server whose
 * store the tests both seed and inspect. Each test switches the session user with as(), seeds
 * messages and replies through call(), then drives the screens and waits on views that fill
 * asynchronously. The helpers chain: expert() opens the expert list and taps a row to get the
 * Intent, and messages() opens that Intent and waits until the newest message has loaded. Outcomes
 * are checked twice: in the rendered rows and in the server's stored records. The failure test
 * points HTTP at an unusable proxy port, so the @After method restores it before the next test.
 */
package com.cyrelor.smartkids.app.activity.health.liuyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.HealthTestCase;
import com.cyrelor.smartkids.app.entity.DoctorBean;
import com.cyrelor.smartkids.app.entity.UserBean;

import listview.XListView;

/** The experts: the list, the messages to one expert, writing one, the conversation; then the checks and failures. */
public class LiuYanTest extends HealthTestCase {

	/**
	 * Runs after every test, because failuresShowTheirToasts sets the proxy port to 1; without
	 * this reset, later tests in the same JVM would send their requests to port 1 and fail.
	 */
	@After
	public void serverBack() {
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Opens the expert list and taps the expert's row (0-based); returns the Intent it starts. */
	private static Intent expert(int row) {
		ZhuanJiaActivity zhuanJia = open(ZhuanJiaActivity.class);
		LinearLayout rows = (LinearLayout) zhuanJia.findViewById(R.id.app_zhi_ding_view);
		// The rows arrive from the server asynchronously, so clicking before both are added would
		// reach for a child that does not exist yet.
		waitFor(() -> rows.getChildCount() == 2);
		assertTrue(rows.getChildAt(row).performClick());
		return nextScreen(zhuanJia);
	}

	/** The session user writes to the expert through the replacement; returns the message's id. */
	private static long message(long doctorId, String text) throws Exception {
		// The server's answer wraps the new record under "context", and the id read from it is
		// what answer() needs to attach a reply.
		return call("health/leaveWord/addLeaveWordToDoctor", "doctorId", doctorId + "", "leaveWordContent", text,
				"integralUP", "0").getJSONObject("context").getLong("id");
	}

	/** The expert answers a message (a reply in direction 2). */
	private static void answer(long messageId, String text) throws Exception {
		call("health/leaveWord/addReply", "leaveWordId", messageId + "", "replyContent", text, "direction", "2");
	}

	/** The messages to the expert, once the newest one shows this text. */
	private static LiuYanActivity messages(Intent intent, String newest) {
		LiuYanActivity liuYan = open(LiuYanActivity.class, intent);
		XListView list = (XListView) liuYan.findViewById(R.id.lv_leave_words);
		// Waiting for the newest text, and not just for any row, ensures the list reflects this
		// test's seeded messages rather than an earlier or empty load.
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_leave_word_content).equals(newest));
		return liuYan;
	}

	@Test
	public void expertListShowsTheExpertsAndOpensTheirMessages() throws Exception {
		as("13906000101");
		ZhuanJiaActivity zhuanJia = open(ZhuanJiaActivity.class);
		LinearLayout rows = (LinearLayout) zhuanJia.findViewById(R.id.app_zhi_ding_view);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("专家留言", text(zhuanJia, R.id.btn_select_one));
		assertEquals("王春华", text(rows.getChildAt(0), R.id.tv_doctor_detail_name));
		assertEquals("市儿童医院", text(rows.getChildAt(1), R.id.tv_doctor_detail_hospital));
		assertEquals("婴幼儿湿疹", text(rows.getChildAt(1), R.id.tv_doctor_detail_skill));

		rows.getChildAt(1).performClick();
		Intent next = nextScreen(zhuanJia);
		assertEquals(LiuYanActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("李明", ((DoctorBean) next.getSerializableExtra("bean")).getDoctorName());
	}

	@Test
	public void messagesToOneExpertArePagedAndOpenTheirConversation() throws Exception {
		// The first user's message is written and answered before the second user's ten, so it is
		// the oldest of eleven and falls onto the second page.
		UserBean first = as("13906000201");
		long answered = message(2, "宝宝脸上有湿疹怎么办？");
		answer(answered, "先保湿，少洗热水澡。");
		as("13906000202");
		for (int i = 1; i <= 10; i++) {
			message(2, "留言" + i);
		}
		as("13906000203");
		LiuYanActivity liuYan = messages(expert(1), "留言10");
		XListView list = (XListView) liuYan.findViewById(R.id.lv_leave_words);
		// Only one page of ten shows at first, newest first, although eleven messages exist.
		assertEquals(10, rows(list));
		assertEquals("专家留言", text(liuYan, R.id.app_type_header_title));
		assertEquals("李明", rowText(list, 0, R.id.tv_leave_word_doctor_name));

		tapFooter(list);
		waitFor(() -> rows(list) == 11);
		// The list adapter has a header at position 0, so the eleventh data row is fetched at
		// position 11 and the newest at position 1.
		View row = list.getAdapter().getView(11, null, list);
		assertEquals("宝宝脸上有湿疹怎么办？", text(row, R.id.tv_leave_word_content));
		assertEquals(first.getUserNick(), text(row, R.id.tv_leave_word_user_nick));
		// The position label is 1-based, so the oldest of eleven rows reads "11".
		assertEquals("11", text(row, R.id.tv_leave_word_position));
		// The answered message shows the da drawable, while the unanswered newest one at position
		// 1 shows wei.
		assertEquals(R.drawable.da, shadowOf(((ImageView) row.findViewById(R.id.iv_leave_word_is_answer)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.wei, shadowOf(((ImageView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.iv_leave_word_is_answer)).getDrawable()).getCreatedFromResId());

		list.performItemClick(null, 11, 0);
		Intent next = nextScreen(liuYan);
		assertEquals(LiuyanParticularsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("李明", ((DoctorBean) next.getSerializableExtra("doctorBean")).getDoctorName());
		click(liuYan, R.id.btn_edit);
		assertEquals(LiuYanEditActivity.class.getName(), nextScreen(liuYan).getComponent().getClassName());

		// Scrolls back to the top so the downward pull starts a refresh and not a scroll.
		list.scrollListBy(-10000);
		pull(list, 300);
		list.performItemClick(null, 1, 0); // a row still shown while the refresh is on its way opens nothing
		assertNull(shadowOf(liuYan).getNextStartedActivity());
		// The refresh reloads only the first page, so the list drops from eleven rows back to ten.
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void writingToTheExpertAddsTheMessageAndItsPoints() throws Exception {
		UserBean user = as("13906000301");
		Intent toExpert = expert(0);
		LiuYanActivity liuYan = open(LiuYanActivity.class, toExpert);
		click(liuYan, R.id.btn_edit);
		LiuYanEditActivity edit = open(LiuYanEditActivity.class, nextScreen(liuYan));
		assertEquals("王春华", text(edit, R.id.tv_leave_word_edit_doctor_name));
		assertEquals("【小儿营养与喂养】", text(edit, R.id.tv_leave_word_edit_doctor_skill));

		// The surrounding spaces are trimmed before storing, as the stored content checked below
		// shows.
		type(edit, R.id.et_leave_word_edit_content, "  八个月的宝宝一天吃几顿辅食？ ");
		click(edit, R.id.btn_leave_word_edit_submit);
		waitForToast("你已向王春华专家成功发表留言,请等待回复!");
		assertTrue(edit.isFinishing());
		JSONObject word = server.store().first("leaveWords", "userId", user.getUserId());
		assertEquals("八个月的宝宝一天吃几顿辅食？", word.getString("leaveWordContent"));
		// Row 0 of the expert list carries doctor id 1, the same id the other tests pass to
		// message() for that expert.
		assertEquals(1, word.getLong("doctorId"));
		JSONObject points = server.store().first("integrals", "userId", user.getUserId());
		// Posting a message earns 10 points, and the same amount is added to the user's helpExp.
		assertEquals(10, points.getInt("integral"));
		assertEquals(10, server.store().find("users", user.getUserId()).getLong("helpExp"));
		XListView list = (XListView) liuYan.findViewById(R.id.lv_leave_words);
		// The message screen stays open underneath and refreshes, so the new message reaches the
		// top of its list.
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_leave_word_content).equals("八个月的宝宝一天吃几顿辅食？"));
	}

	@Test
	public void conversationTakesRepliesAndRepliesToTheExpert() throws Exception {
		UserBean author = as("13906000401");
		long id = message(1, "宝宝不爱吃蔬菜");
		answer(id, "把蔬菜做成泥，混在米粥里。");
		// The seeded message is answered before the screen opens, so its conversation already
		// holds one reply.
		LiuYanActivity liuYan = messages(expert(0), "宝宝不爱吃蔬菜");
		((XListView) liuYan.findViewById(R.id.lv_leave_words)).performItemClick(null, 1, 0);
		Intent toConversation = nextScreen(liuYan);
		LiuyanParticularsActivity detail = open(LiuyanParticularsActivity.class, toConversation);
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.view_leave_word_detail_replaies);
		waitFor(() -> replies.getChildCount() == 1);
		assertEquals("留言详情", text(detail, R.id.tv_personal_title));
		assertEquals("宝宝不爱吃蔬菜", text(detail, R.id.tv_leave_word_detail_content));
		View doctorRow = replies.getChildAt(0);
		assertEquals("王春华给", text(doctorRow, R.id.tv_app_reply_two_default_reply_one));
		assertEquals(author.getUserNick(), text(doctorRow, R.id.app_reply_two_tv3));
		assertEquals("把蔬菜做成泥，混在米粥里。", text(doctorRow, R.id.app_reply_two_tv));
		// The reply box is shown because the viewer is the message's author.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.view_leave_word_detail_send_reply).getVisibility());

		type(detail, R.id.et_app_reply_send_one_content, "谢谢医生，试试看");
		click(detail, R.id.btn_app_reply_send_one_send);
		// The author's own reply is added on top, pushing the expert's reply down to index 1.
		waitFor(() -> replies.getChildCount() == 2);
		assertEquals("谢谢医生，试试看", text(replies.getChildAt(0), R.id.app_reply_two_tv));
		assertEquals("用户给", text(replies.getChildAt(0), R.id.tv_app_reply_two_default_reply_one));
		assertEquals("王春华", text(replies.getChildAt(0), R.id.app_reply_two_tv3));
		// The reply-to-reply icon is hidden on the author's own row, which is why the next step
		// taps the row at index 1.
		assertEquals(View.GONE, replies.getChildAt(0).findViewById(R.id.app_reply_two_iv3).getVisibility());

		assertTrue(replies.getChildAt(1).findViewById(R.id.app_reply_two_iv3).performClick());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("回复王春华专家的留言", ((android.widget.TextView) dialog.findViewById(R.id.tv_title_dialog_reply_to_reply)).getText().toString());
		((EditText) dialog.findViewById(R.id.et_reply_content_dialog_reply_to_reply)).setText("米粥里放多少合适？");
		assertTrue(dialog.findViewById(R.id.btn_send_reply_dialog_reply_to_reply).performClick());
		waitFor(() -> replies.getChildCount() == 3);
		// A reply to a reply shows the quoted parent text in its tv4 field.
		assertEquals("把蔬菜做成泥，混在米粥里。", text(replies.getChildAt(0), R.id.app_reply_two_tv4));
		JSONObject child = server.store().first("leaveWordReplies", "replyContent", "米粥里放多少合适？");
		JSONObject parent = server.store().first("leaveWordReplies", "replyContent", "把蔬菜做成泥，混在米粥里。");
		// On the server, replyId links the child reply to the expert's reply.
		assertEquals(parent.getLong("id"), child.getLong("replyId"));
		assertEquals(author.getUserId(), child.getLong("userId"));

		// A different user opening the same conversation sees all three replies, but no reply box.
		as("13906000402");
		LiuyanParticularsActivity other = open(LiuyanParticularsActivity.class, toConversation);
		LinearLayout seen = (LinearLayout) other.findViewById(R.id.view_leave_word_detail_replaies);
		waitFor(() -> seen.getChildCount() == 3);
		assertEquals(View.GONE, other.findViewById(R.id.view_leave_word_detail_send_reply).getVisibility());
	}

	@Test
	public void emptyMessageAndEmptyReplyAreRefused() throws Exception {
		as("13906000501");
		long id = message(1, "宝宝夜里哭闹");
		LiuYanActivity liuYan = messages(expert(0), "宝宝夜里哭闹");
		click(liuYan, R.id.btn_edit);
		LiuYanEditActivity edit = open(LiuYanEditActivity.class, nextScreen(liuYan));
		// Input made only of blanks counts as empty once trimmed.
		type(edit, R.id.et_leave_word_edit_content, "   ");
		click(edit, R.id.btn_leave_word_edit_submit);
		waitForToast("留言内容不能为空");

		((XListView) liuYan.findViewById(R.id.lv_leave_words)).performItemClick(null, 1, 0);
		LiuyanParticularsActivity detail = open(LiuyanParticularsActivity.class, nextScreen(liuYan));
		type(detail, R.id.et_app_reply_send_one_content, " ");
		click(detail, R.id.btn_app_reply_send_one_send);
		waitForToast("回复内容不能为空");
		// Neither refusal reaches the server, so the message still has no replies.
		assertEquals(0, server.store().where("leaveWordReplies", "leaveWordId", id).size());
	}

	@Test
	public void failuresShowTheirToasts() throws Exception {
		as("13906000601");
		Intent toExpert = expert(1);
		DoctorBean gone = (DoctorBean) toExpert.getSerializableExtra("bean");
		// The bean is changed only in this test's Intent, so the post names an expert id the
		// server rejects.
		gone.setDoctorId(99);
		LiuYanEditActivity edit = open(LiuYanEditActivity.class, new Intent().putExtra("bean", gone));
		type(edit, R.id.et_leave_word_edit_content, "还在吗？");
		click(edit, R.id.btn_leave_word_edit_submit);
		waitForToast("发表留言失败!");

		// Nothing listens on port 1, so the list's load fails and the network-error toast appears.
		System.setProperty("http.proxyPort", "1");
		open(ZhuanJiaActivity.class);
		waitForToast("请检查您的网络,或者当前服务器正在维护");
	}
}
