/*
 * Checks the input rules of the topic writer and the reply bar, and the toasts shown when a topic
 * has been removed or the server cannot be reached. Tests sign a user in with signedInAfresh,
 * create topics and replies with topic and reply, and reach a topic's detail through a tap in the
 * 谈天说地 list via detail or tapTopic. serverGone sets a JVM-wide system property, so the requests
 * that follow it in a test cannot connect.
 */
package com.cyrelor.smartkids.app.activity.square.liaotianshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.R;

/** The checks of the input and what the screens tell when the server cannot be reached or has no such topic. */
public class HuaTiChecksTest extends HuaTiCase {

	/** Points the app at a port where nothing listens. */
	static void serverGone() throws Exception {
		// Binding port 0 lets the system pick a free port. Closing the socket at once leaves that
		// port with nothing listening.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Test
	public void aNewTopicNeedsATitleWhileShownAndAContent() throws Exception {
		long me = signedInAfresh("13908000301");
		// Type 213 with action ACTION_HUA_TI_FENG_SHANG_EDIT_TWO opens the writer for the 【感情驿站】
		// category, which is the caption shown when the title is switched on.
		AddContentActivity write = open(AddContentActivity.class,
				new Intent().putExtra("type", 213).putExtra("action", "ACTION_HUA_TI_FENG_SHANG_EDIT_TWO"));
		type(write, R.id.activity_add_content_ed2, "内容");
		// A title of spaces alone is refused, and the toast is read at once because the check runs
		// before any request.
		type(write, R.id.activity_add_content_ed1, "   ");
		click(write, R.id.activity_add_content_tv2);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(write, R.id.activity_add_content_ed1, "标题");
		// The content is checked after the title, and spaces alone count as empty here as well.
		type(write, R.id.activity_add_content_ed2, "  ");
		click(write, R.id.activity_add_content_tv2);
		assertEquals("详细内容不能为空", ShadowToast.getTextOfLatestToast());

		// Without a title only the content is needed.
		click(write, R.id.activity_add_content_tv1);
		// Tapping the caption turns the title off: the caption becomes 添加新标题 and the title field
		// is hidden, so only the content is checked.
		assertEquals("添加新标题", text(write, R.id.activity_add_content_tv1));
		assertEquals(View.GONE, write.findViewById(R.id.activity_add_content_ed1).getVisibility());
		type(write, R.id.activity_add_content_ed2, "只有内容的话题");
		click(write, R.id.activity_add_content_tv2);
		waitForToast("发帖成功");
		List<JSONObject> mine = server.store().where("topics", "userId", me);
		assertEquals(1, mine.size());
		// A topic sent without a title is stored with an empty title and with the type the writer
		// was opened with.
		assertEquals("", mine.get(0).getString("title"));
		assertEquals(213, mine.get(0).getInt("topicType"));
		click(write, R.id.activity_add_content_tv1);
		// Tapping again switches the title back on and restores the category caption.
		assertEquals("【感情驿站】", text(write, R.id.activity_add_content_tv1));
	}

	@Test
	public void aReplyNeedsTextOrAPhoto() throws Exception {
		signedInAfresh("13908000311");
		long id = topic(212, "空回复检查", "内容");
		HuaTiFengShangDetailActivity detail = detail(id);
		click(detail, R.id.btn_app_reply_send_one_send);
		// The first check needs either text or a photo in the reply bar.
		assertEquals("回复内容或者回复图片两者必须有一个", ShadowToast.getTextOfLatestToast());
		reply(id, "有人回复", 0);
		HuaTiFengShangDetailActivity again = detail(id);
		waitFor(() -> replies(again).getChildCount() == 1);
		// The reply icon puts the bar into reply-to-a-reply mode, where an empty send gets 内容不能为空！
		// instead.
		assertTrue(replies(again).getChildAt(0).findViewById(R.id.app_reply_two_iv3).performClick());
		click(again, R.id.btn_app_reply_send_one_send);
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		// Neither refused send stored a reply, so the topic keeps only the one made with reply.
		assertEquals(1, server.store().where("topicReplies", "topicId", id).size());
	}

	@Test
	public void aTopicThatIsGoneAndAServerThatIsGoneAreTold() throws Exception {
		signedInAfresh("13908000321");
		long id = topic(212, "将被删除的话题", "内容");
		// The Intent is taken from the list before the topic is removed, so the detail opens for a
		// topic the server no longer has.
		Intent intent = tapTopic(tanTian(true), id);
		server.store().remove("topics", id);
		open(HuaTiFengShangDetailActivity.class, intent);
		waitForToast("网络访问异常！！");

		serverGone();
		open(HuaTiFengShangActivity.class, new Intent());
		// The list, the detail and the writer each word the connection failure in their own way.
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		open(HuaTiFengShangDetailActivity.class, intent);
		waitForToast("请检查您的网络，或者服务器正在维护");
		AddContentActivity write = open(AddContentActivity.class,
				new Intent().putExtra("type", 212).putExtra("action", "ACTION_HUA_TI_FENG_SHANG_EDIT_ONE"));
		type(write, R.id.activity_add_content_ed1, "标题");
		type(write, R.id.activity_add_content_ed2, "内容");
		click(write, R.id.activity_add_content_tv2);
		waitForToast("发帖失败,请检查您的网络,或者服务器正在维护");
	}
}
