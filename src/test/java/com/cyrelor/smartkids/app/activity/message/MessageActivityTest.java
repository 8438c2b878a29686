/*
 * Drives the user-message screen against the test server. Each test has one or more members post
 * replies, answers or activity posts, then opens MessageActivity for the receiving user. It checks
 * the new and old counts, the text of each row and the screen a tapped row starts. The helpers
 * repliedTopic, messages and newRow are shared by the tests. Opening a message moves it from the
 * new count to the old count, and the tests confirm this by reopening the list. The last test sets
 * http.proxyPort to a port that has just been closed, so that requests fail.
 */
package com.cyrelor.smartkids.app.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.liuyan.LiuyanParticularsActivity;
import com.cyrelor.smartkids.app.activity.personal.PersonalTestCase;
import com.cyrelor.smartkids.app.activity.square.huodong.HuoDongYunMaDetailActivity;
import com.cyrelor.smartkids.app.activity.square.liaotianshi.HuaTiFengShangDetailActivity;
import com.cyrelor.smartkids.app.entity.DoctorBean;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.app.entity.LiuYanBean;
import com.cyrelor.smartkids.app.entity.MessageBean;
import com.cyrelor.smartkids.app.entity.UserBean;

/** Jobs 26 to 28: the message list, opening a message, reading a system message. */
public class MessageActivityTest extends PersonalTestCase {

	/**
	 * Topic-reply endpoint, shared by repliedTopic and the first test so that both send the same
	 * form fields.
	 */
	private static final String TOPIC_REPLY = "http://api.example/app/topicBasic/addTopicReply";

	/** The owner's topic, and a second user's reply to it as the topic's screen sends it; returns the topic. */
	private static long repliedTopic(String owner, String replier) throws Exception {
		// The topic is created while the owner is signed in. The switch to the replier before the
		// upload means the reply comes from another member, and the tests then expect it as a new
		// message for the owner.
		member(owner);
		long topic = topic(212, "宝宝挑食怎么办", "不吃青菜", 0);
		member(replier);
		upload(TOPIC_REPLY, "topicID", "" + topic, "content", "试试做成饺子");
		return topic;
	}

	/**
	 * Opens the list for user and returns it once the new count reads fresh in parentheses; for
	 * example, fresh 5 must show "(5)". The old count is asserted at once, so it must already be
	 * set when the new count arrives. The helper is called again after an action to see the counts
	 * move.
	 */
	private static MessageActivity messages(UserBean user, int fresh, int old) {
		MessageActivity tab = open(MessageActivity.class, intent(MessageActivity.class).putExtra("bean", user));
		waitFor(() -> ("(" + fresh + ")").equals(text(tab, R.id.message_title_xin_count)));
		assertEquals("(" + old + ")", text(tab, R.id.message_title_jiu_count));
		return tab;
	}

	/**
	 * Returns the child at index of the new-messages container; index 0 is the top row. For an
	 * index outside the children, ViewGroup.getChildAt gives null.
	 */
	private static View newRow(MessageActivity tab, int index) {
		return ((LinearLayout) tab.findViewById(R.id.message_xin)).getChildAt(index);
	}

	@Test
	public void listShowsNewRepliesAndSystemMessages() throws Exception {
		// The owner posts a topic, a question and a recipe and also replies on their own topic. A
		// second member then replies once to each of the three.
		member("13910000126");
		long topic = topic(212, "宝宝挑食怎么办", "不吃青菜", 0);
		long question = question("发烧怎么办");
		long dish = recipe("南瓜粥");
		// The count of 5 below is made up of the second member's three replies plus two system
		// rows, so this self-reply adds no row.
		upload(TOPIC_REPLY, "topicID", "" + topic, "content", "我自己补充一句");
		member("13910000136");
		upload(TOPIC_REPLY, "topicID", "" + topic, "content", "试试做成饺子");
		post("http://api.example/smart/health/helpEach/addReply", "helpEachId", "" + question, "replyContent", "多喝水");
		upload("http://api.example/app/health/nutrition/addReply", "nutritionId", "" + dish, "replyContent", "看着不错");
		// The member is signed in again to get the bean for the list. The three replies appear in
		// reverse order of posting (recipe, question, topic), followed by the two system rows,
		// with no old rows.
		MessageActivity tab = messages(member("13910000126"), 5, 0);
		assertEquals("用户消息", text(tab, R.id.tv_personal_title));
		View reply = newRow(tab, 0);
		assertEquals("营养", text(reply, R.id.message_item_textView1));
		assertEquals("你发布的", text(reply, R.id.message_item_textView2));
		assertEquals("南瓜粥", text(reply, R.id.message_item_textView3));
		assertEquals("有新消息啦！", text(reply, R.id.message_item_textView4));
		assertEquals("完美解答", text(newRow(tab, 1), R.id.message_item_textView1));
		assertEquals("发烧怎么办", text(newRow(tab, 1), R.id.message_item_textView3));
		// Some labels end in a space, and the expected strings keep it.
		assertEquals("话题 ", text(newRow(tab, 2), R.id.message_item_textView1));
		assertEquals("宝宝挑食怎么办", text(newRow(tab, 2), R.id.message_item_textView3));
		assertEquals("系统消息 ", text(newRow(tab, 3), R.id.message_item_textView1));
		assertEquals("系统提醒 ", text(newRow(tab, 4), R.id.message_item_textView1));
		// The new list is visible first; tapping the old title shows the second scroll view and
		// hides the first.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.message_scrollView1).getVisibility());
		click(tab, R.id.message_title_jiu);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.message_ScrollView2).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.message_scrollView1).getVisibility());
	}

	@Test
	public void openingAReplyMessageOpensThePostAndFilesItAsRead() throws Exception {
		// The owner has 3 new rows here: the reply plus the two system rows that every fresh
		// member has.
		long topic = repliedTopic("13910000127", "13910000137");
		UserBean owner = member("13910000127");
		MessageActivity tab = messages(owner, 3, 0);
		// performClick returns true only when a click listener is set, so this also proves the row
		// is tappable.
		assertTrue(newRow(tab, 0).performClick());
		Intent next = nextScreen(tab);
		assertEquals(HuaTiFengShangDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("" + topic, next.getStringExtra("id"));
		assertEquals("宝宝挑食怎么办", next.getStringExtra("title"));
		assertEquals("不吃青菜", next.getStringExtra("content"));
		// The topic's fields arrive as string extras, including type 212 as given to topic() in
		// repliedTopic.
		assertEquals("212", next.getStringExtra("topicType"));
		assertEquals("" + owner.getUserId(), next.getStringExtra("userId"));
		// After opening, the owner's first stored message has newOrOld 2, and the list then shows
		// 2 new and 1 old.
		assertEquals(2, server.store().first("messages", "toUserId", owner.getUserId()).getInt("newOrOld"));
		messages(owner, 2, 1);
	}

	@Test
	public void aReplyInAGatheringRecordOpensTheActivity() throws Exception {
		UserBean owner = member("13910000130");
		// The owner replies on activity 8. That reply's id is read back from the store, and the
		// second member answers it by sending it as replyId.
		String reply = "http://api.example/smart/activityBasic/addActivityReply";
		upload(reply, "activityId", "8", "replyContent", "我们也去了");
		// Takes the first stored activity reply whose userIdRelation is the owner; only one exists
		// at this point.
		long mine = server.store().where("activityReplies", "userIdRelation", owner.getUserId()).get(0).getLong("id");
		member("13910000140");
		upload(reply, "activityId", "8", "replyId", "" + mine, "replyContent", "下次一起");
		MessageActivity tab = messages(member("13910000130"), 3, 0);
		assertEquals("活动 ", text(newRow(tab, 0), R.id.message_item_textView1));
		assertTrue(newRow(tab, 0).performClick());
		Intent next = nextScreen(tab);
		assertEquals(HuoDongYunMaDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen gets a whole HuoDondBean, so its id is compared instead of a string
		// extra.
		assertEquals(8, ((HuoDondBean) next.getSerializableExtra("bean")).getId());
	}

	@Test
	public void anExpertsAnswerOpensTheConversation() throws Exception {
		UserBean user = member("13910000125");
		// The user leaves a word for doctor 1, and the new id is read from the context object of
		// the JSON response.
		long word = new JSONObject(post("http://api.example/app/health/leaveWord/addLeaveWordToDoctor", "doctorId", "1",
				"leaveWordContent", "宝宝不爱喝奶")).getJSONObject("context").getLong("id");
		// the expert answers (what only the maker's staff would do)
		post("http://api.example/app/health/leaveWord/addReply", "leaveWordId", "" + word, "direction", "2",
				"replyContent", "少量多次");
		// There are 3 new rows: the doctor's answer plus the two system rows.
		MessageActivity tab = messages(user, 3, 0);
		assertEquals("留言 ", text(newRow(tab, 0), R.id.message_item_textView1));
		// The third text shows the doctor's name, the same name carried by the DoctorBean checked
		// below.
		assertEquals("王春华", text(newRow(tab, 0), R.id.message_item_textView3));
		assertTrue(newRow(tab, 0).performClick());
		Intent next = nextScreen(tab);
		assertEquals(LiuyanParticularsActivity.class.getName(), next.getComponent().getClassName());
		LiuYanBean bean = (LiuYanBean) next.getSerializableExtra("bean");
		assertEquals(word, bean.getLeaveWordId());
		assertEquals("宝宝不爱喝奶", bean.getLeaveWorldContent());
		DoctorBean doctor = (DoctorBean) next.getSerializableExtra("doctorBean");
		assertEquals(1, doctor.getDoctorId());
		assertEquals("王春华", doctor.getDoctorName());
	}

	@Test
	public void aSystemMessageOpensOnItsOwnPage() throws Exception {
		UserBean user = member("13910000128");
		// A fresh member has only the two system rows; row 1 opens with type 96.
		MessageActivity tab = messages(user, 2, 0);
		assertTrue(newRow(tab, 1).performClick());
		Intent next = nextScreen(tab);
		assertEquals(MessageSystemActivity.class.getName(), next.getComponent().getClassName());
		// The default of 0 makes a missing type extra fail the check instead of matching.
		assertEquals(96, next.getIntExtra("type", 0));
		assertEquals("欢迎加入", ((MessageBean) next.getSerializableExtra("data")).getTitle());

		// The page is opened with the very intent the list built, so it is checked with exactly
		// the extras the list sent.
		MessageSystemActivity page = open(MessageSystemActivity.class, next);
		assertEquals("系统提醒", text(page, R.id.tv_personal_title));
		assertEquals("欢迎加入", text(page, R.id.activity_message_system_title));
		assertEquals("2015-03-01 09:00:00", text(page, R.id.activity_message_system_time));
		assertTrue(text(page, R.id.activity_message_system_tv).startsWith("记录宝宝的成长"));
		// The back button finishes the page. Reopening the list then shows 1 new and 1 old, so
		// this system message has moved to old.
		click(page, R.id.btn_personal_title_left);
		assertTrue(page.isFinishing());
		messages(user, 1, 1);
	}

	@Test
	public void unreachableServerIsToldOnLoadingAndOnOpening() throws Exception {
		UserBean user = member("13910000129");
		MessageActivity tab = messages(user, 2, 0);
		// Port 0 binds any free port. Closing it right away leaves http.proxyPort pointing where
		// nothing listens, so the list loaded earlier stays on screen while later requests fail.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		assertTrue(newRow(tab, 0).performClick());
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		// Clears the toast from the tap, so the second expectation must be met by a toast from
		// reloading the list.
		ShadowToast.reset();
		open(MessageActivity.class, intent(MessageActivity.class).putExtra("bean", user));
		waitForToast("请检查您的网络,或者当前服务器正在维护");
	}
}
