/*
 * Covers the topic detail as reached from a tap in the 谈天说地 list. It checks what the detail shows,
 * paging replies by pulls, following the author and collecting the topic, replying with a photo to
 * the topic or to a reply, the photo dialog, sharing, and hiding the header on a drag. Content is
 * written under one user and viewed under another, because the author's own detail disables follow
 * and collect and the author's own replies send no message. Checks read both the views and the
 * store's topics, topicReplies, attentions, storeUps and messages tables. A later tap in the list
 * carries the follow and collect state as Intent extras, and the second detail shows that state at
 * once.
 */
package com.cyrelor.smartkids.app.activity.square.liaotianshi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;

/** The topic detail: the topic and its replies, follow, collect, replying and replying to a reply. */
public class HuaTiDetailTest extends HuaTiCase {

	/**
	 * Rows come back in creation order, so get(0) is the first reply stored for the topic.
	 */
	static List<JSONObject> repliesOf(long topicId) {
		return server.store().where("topicReplies", "topicId", topicId);
	}

	static List<JSONObject> messagesTo(long userId) {
		return server.store().where("messages", "toUserId", userId);
	}

	@Test
	public void showsTheTopicAndPagesItsReplies() throws Exception {
		signedInAfresh("13908000241");
		long id = topic(212, "周末去哪玩", "推荐几个适合一岁宝宝的地方。");
		signedInAfresh("13908000242");
		for (int i = 1; i <= 12; i++) {
			reply(id, "回复" + i, 0);
		}
		HuaTiTanTianActivity list = tanTian(true);
		// start returns the controller, so the test can later destroy the detail and look at the
		// list it came from.
		ActivityController<HuaTiFengShangDetailActivity> controller = start(HuaTiFengShangDetailActivity.class, tapTopic(list, id));
		HuaTiFengShangDetailActivity detail = controller.get();
		waitFor(() -> replies(detail).getChildCount() == 10);
		// Readers is 1 after this single open, so writing the topic, replying and listing it leave
		// the count unchanged.
		assertEquals(1, topicRecord(id).getLong("readers"));
		assertEquals("nick0241", text(detail, R.id.tv_app_detail_user_nick));
		assertEquals("宝宝1岁", text(detail, R.id.tv_app_detail_user_baby_birthday_description));
		assertEquals("【谈天说地】", text(detail, R.id.app_detail_body_three_tv1));
		assertEquals("周末去哪玩", text(detail, R.id.app_detail_body_three_tv2));
		assertEquals("推荐几个适合一岁宝宝的地方。", text(detail, R.id.app_detail_body_three_tv3));
		// The date view shows createDate from index 5 up to 16, which drops the year and the
		// seconds.
		assertEquals(topicRecord(id).getString("createDate").substring(5, 16), text(detail, R.id.app_detail_body_three_tv4));
		// A topic without an image hides the topic image view.
		assertEquals(View.GONE, detail.findViewById(R.id.app_detail_body_three_iv1).getVisibility());
		assertTrue(detail.findViewById(R.id.btn_app_detail_user_attention).isEnabled());
		assertEquals("回复12", replyText(detail, 0, R.id.app_reply_two_tv));
		assertEquals("12F", replyText(detail, 0, R.id.app_reply_two_tv1));
		assertEquals("nick0242", replyText(detail, 0, R.id.app_reply_two_tv2));
		// A reply to the topic quotes the topic author's nick, followed by "的发布".
		assertEquals("nick0241", replyText(detail, 0, R.id.app_reply_two_tv3));
		assertEquals("的发布", replyText(detail, 0, R.id.tv_app_reply_two_default_reply_two));

		ViewGroup pull = (ViewGroup) detail.findViewById(R.id.scroll_view_app_detail_activity_three);
		pull.getChildAt(1).scrollTo(0, 100000);
		// With 12 replies, the first page shows 10 rows and one pull from the bottom loads the
		// other 2.
		drag(pull, 400, 250);
		waitFor(() -> replies(detail).getChildCount() == 12);
		assertEquals("回复1", replyText(detail, 11, R.id.app_reply_two_tv));
		// The oldest reply sits last and carries floor 1F.
		assertEquals("1F", replyText(detail, 11, R.id.app_reply_two_tv1));
		pull.getChildAt(1).scrollTo(0, 0);
		drag(pull, 100, 300);
		waitFor(() -> replies(detail).getChildCount() == 10);

		// Back in the list, the row shows the counts the detail last had.
		controller.pause().stop().destroy();
		ListView rows = (ListView) list.findViewById(R.id.tantianshuodi_xListView1);
		int i = rowOf(rows, R.id.huatietantian_list_item_tv4, "周末去哪玩");
		waitFor(() -> text(row(rows, i), R.id.huatietantian_list_item_tv5).equals(topicRecord(id).optLong("readers") + ""));
		// The replies column of the row now reads 12, the number of replies the detail loaded.
		assertEquals("12", text(row(rows, i), R.id.huatietantian_list_item_tv6));
	}

	@Test
	public void followsAndUnfollowsTheAuthor() throws Exception {
		long author = signedInAfresh("13908000251");
		long id = topic(212, "爸爸带娃日记", "今天第一次自己带一整天。");
		HuaTiFengShangDetailActivity own = detail(id);
		// On the author's own topic, both follow and collect are disabled.
		assertFalse(own.findViewById(R.id.btn_app_detail_user_attention).isEnabled());
		assertFalse(own.findViewById(R.id.btn_app_detail_user_collection).isEnabled());

		long me = signedInAfresh("13908000252");
		HuaTiFengShangDetailActivity detail = detail(id);
		// image reads the drawable's source resource through its shadow, which is how the follow
		// state is compared.
		assertEquals(R.drawable.attention, image(detail.getWindow().getDecorView(), R.id.btn_app_detail_user_attention));
		click(detail, R.id.btn_app_detail_user_attention);
		waitFor(() -> image(detail.getWindow().getDecorView(), R.id.btn_app_detail_user_attention) == R.drawable.attention_selected);
		// Following stores one attentions record from the viewer to the author.
		assertEquals(1, server.store().select("attentions", r -> r.optLong("userId") == me && r.optLong("attentionUserId") == author).size());

		Intent again = tapTopic(tanTian(true), id);
		// The list passes attention "1" for a followed author, and the detail shows the selected
		// drawable without waiting for a load.
		assertEquals("1", again.getStringExtra("attention"));
		HuaTiFengShangDetailActivity second = open(HuaTiFengShangDetailActivity.class, again);
		assertEquals(R.drawable.attention_selected, image(second.getWindow().getDecorView(), R.id.btn_app_detail_user_attention));
		click(second, R.id.btn_app_detail_user_attention);
		waitFor(() -> image(second.getWindow().getDecorView(), R.id.btn_app_detail_user_attention) == R.drawable.attention);
		// Unfollowing removes the viewer's attentions record.
		assertTrue(server.store().select("attentions", r -> r.optLong("userId") == me).isEmpty());
	}

	@Test
	public void collectsAndUncollectsTheTopic() throws Exception {
		signedInAfresh("13908000261");
		long id = topic(212, "辅食食谱收藏", "南瓜小米粥的做法。");
		long me = signedInAfresh("13908000262");
		HuaTiFengShangDetailActivity detail = detail(id);
		assertEquals(R.drawable.collection, image(detail.getWindow().getDecorView(), R.id.btn_app_detail_user_collection));
		click(detail, R.id.btn_app_detail_user_collection);
		waitFor(() -> image(detail.getWindow().getDecorView(), R.id.btn_app_detail_user_collection) == R.drawable.collection_selected);
		// The collect record stores the topic id as postId and the topic type, 212, as postType.
		assertEquals(1, server.store().select("storeUps", r -> r.optLong("userId") == me && r.optLong("postId") == id
				&& r.optInt("postType") == 212).size());

		Intent again = tapTopic(tanTian(true), id);
		assertEquals("1", again.getStringExtra("storeUp"));
		HuaTiFengShangDetailActivity second = open(HuaTiFengShangDetailActivity.class, again);
		click(second, R.id.btn_app_detail_user_collection);
		waitFor(() -> image(second.getWindow().getDecorView(), R.id.btn_app_detail_user_collection) == R.drawable.collection);
		assertTrue(server.store().select("storeUps", r -> r.optLong("userId") == me).isEmpty());
	}

	@Test
	public void repliesToTheTopicWithAPhoto() throws Exception {
		long author = signedInAfresh("13908000271");
		long id = topic(212, "宝宝不爱喝水", "有什么办法让宝宝多喝水？");
		signedInAfresh("13908000272");
		HuaTiFengShangDetailActivity detail = detail(id);
		type(detail, R.id.et_app_reply_send_one_content, "用带吸管的杯子试试");
		click(detail, R.id.btn_app_reply_send_one_img);
		pickPhoto(detail);
		click(detail, R.id.btn_app_reply_send_one_send);
		waitFor(() -> replies(detail).getChildCount() == 1);
		assertEquals("用带吸管的杯子试试", replyText(detail, 0, R.id.app_reply_two_tv));
		assertEquals("1F", replyText(detail, 0, R.id.app_reply_two_tv1));
		assertEquals(View.VISIBLE, replies(detail).getChildAt(0).findViewById(R.id.app_reply_two_iv2).getVisibility());
		assertEquals("", text(detail, R.id.et_app_reply_send_one_content));
		JSONObject reply = repliesOf(id).get(0);
		// The stored image has the same bytes as the PHOTO file.
		assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), server.store().image(reply.getString("image")));
		// A reply to the topic raises its stored replays count.
		assertEquals(1, topicRecord(id).getInt("replays"));
		JSONObject message = messagesTo(author).get(0);
		// The message to the author takes the topic's type, 212, and the topic id as relationId.
		assertEquals(212, message.getInt("type"));
		assertEquals(id, message.getLong("relationId"));
		assertEquals("宝宝不爱喝水", message.getString("title"));
		assertEquals("用带吸管的杯子试试", message.getString("content"));
		assertEquals(1, message.getInt("newOrOld"));

		// The author's own reply tells nobody.
		signedInAfresh("13908000271");
		HuaTiFengShangDetailActivity own = detail(id);
		type(own, R.id.et_app_reply_send_one_content, "谢谢");
		click(own, R.id.btn_app_reply_send_one_send);
		waitFor(() -> replies(own).getChildCount() == 2);
		// The author's own reply adds a row but no second message.
		assertEquals(1, messagesTo(author).size());
	}

	@Test
	public void repliesToAReplyWithAPhoto() throws Exception {
		long author = signedInAfresh("13908000281");
		long id = topic(212, "第一次去游乐场", "宝宝玩得很开心。");
		signedInAfresh("13908000282");
		long first = reply(id, "旋转木马最受欢迎", 0);
		signedInAfresh("13908000283");
		HuaTiFengShangDetailActivity detail = detail(id);
		waitFor(() -> replies(detail).getChildCount() == 1);
		assertTrue(replies(detail).getChildAt(0).findViewById(R.id.app_reply_two_iv3).performClick());
		// Reply-to mode changes the input hint so that it names the nick being answered.
		assertEquals("请输入对nick0282回复：", ((EditText) detail.findViewById(R.id.et_app_reply_send_one_content)).getHint().toString());
		type(detail, R.id.et_app_reply_send_one_content, "我家宝宝也爱坐");
		click(detail, R.id.btn_app_reply_send_one_img);
		pickPhoto(detail);
		click(detail, R.id.btn_app_reply_send_one_send);
		waitFor(() -> replies(detail).getChildCount() == 2);
		assertEquals("我家宝宝也爱坐", replyText(detail, 0, R.id.app_reply_two_tv));
		assertEquals("nick0282", replyText(detail, 0, R.id.app_reply_two_tv3));
		assertEquals("的发言", replyText(detail, 0, R.id.tv_app_reply_two_default_reply_two));
		assertEquals("旋转木马最受欢迎", replyText(detail, 0, R.id.app_reply_two_tv4));
		JSONObject reply = repliesOf(id).get(1);
		// The new reply stores the answered reply's id as parentReplyId.
		assertEquals(first, reply.getLong("parentReplyId"));
		assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), server.store().image(reply.getString("image")));
		// The author now holds two messages, one for each reply written by other users.
		assertEquals(2, messagesTo(author).size());

		// The next plain reply goes to the topic, without the photo.
		type(detail, R.id.et_app_reply_send_one_content, "顺便问问门票多少钱");
		click(detail, R.id.btn_app_reply_send_one_send);
		waitFor(() -> replies(detail).getChildCount() == 3);
		// After a send, the reply-to mode and the picked photo are both cleared, so this reply has
		// parent 0 and an empty image.
		assertEquals(0, repliesOf(id).get(2).getLong("parentReplyId"));
		assertEquals("", repliesOf(id).get(2).getString("image"));
	}

	@Test
	public void sharesEnlargesAReplyPhotoAndHidesTheHeaderOnASwipe() throws Exception {
		signedInAfresh("13908000291");
		long id = topic(212, "晒晒宝宝的画", "三岁画的小房子。");
		HuaTiFengShangDetailActivity detail = detail(id);
		click(detail, R.id.btn_app_detail_user_share);
		waitForToast("分享成功");

		type(detail, R.id.et_app_reply_send_one_content, "这是照片");
		click(detail, R.id.btn_app_reply_send_one_img);
		pickPhoto(detail);
		click(detail, R.id.btn_app_reply_send_one_send);
		waitFor(() -> replies(detail).getChildCount() == 1);
		assertTrue(replies(detail).getChildAt(0).findViewById(R.id.app_reply_two_iv2).performClick());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Tapping the dialog's container closes the enlarged photo.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_show_img).performClick());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		View touch = detail.findViewById(R.id.app_detail_activity_touch);
		View header = detail.findViewById(R.id.app_detail_activity_include);
		// An upward drag on the touch area, from 300 to 100, hides the header. A downward drag,
		// from 300 to 500, shows it again.
		drag(touch, 300, 100);
		assertEquals(View.GONE, header.getVisibility());
		drag(touch, 300, 500);
		assertEquals(View.VISIBLE, header.getVisibility());
	}
}
