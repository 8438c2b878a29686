package com.cyrelor.smartkids.app.activity.square.liaotianshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.common.application.BaseApplication;
import com.cyrelor.smartkids.common.util.HttpOption;

/** What the topic tests share: users on a new app session, topics and replies, rows, taps and pulls. */
abstract class HuaTiCase extends AppTestCase {

	/** A user signed in on a new app session (as after a fresh start); returns the user's id. */
	static long signedInAfresh(String phone) throws Exception {
		BaseApplication.SCOOKIE = null;
		BaseApplication.JSESSIONID = null;
		return signedIn(phone, "bao" + phone.substring(9)).getUserId();
	}

	/** The session's user writes a topic through the replacement's own call; returns its id. */
	static long topic(int type, String title, String content) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("countent", content);
		params.put("type", type);
		params.put("note", "宝宝1岁");
		params.put("integralUP", 0);
		String answer = HttpOption.getResponseForPut("http://api.example/smart/topicBasic/addTopic", params);
		return new JSONObject(answer).getJSONObject("context").getLong("id");
	}

	/** The session's user replies to the topic, or (parent not 0) to one of its replies; returns the reply's id. */
	static long reply(long topicId, String content, long parent) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("topicID", topicId + "");
		params.put("content", content);
		if (parent != 0) {
			params.put("parentReplyID", parent + "");
		}
		HttpOption.getResponseForPut("http://api.example/app/topicBasic/addTopicReply", params);
		synchronized (server.store()) {
			return server.store().table("topicReplies").get(server.store().table("topicReplies").size() - 1).getLong("id");
		}
	}

	static JSONObject topicRecord(long id) {
		return server.store().find("topics", id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView shows. */
	static int image(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Data row i (0-based) of a list with a header row. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Taps data row i of a list and returns the Intent of the screen it opens. */
	static Intent tapRow(Activity screen, ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextScreen(screen);
	}

	/** The index of the data row whose title view shows this text, or -1. */
	static int rowOf(ListView list, int titleId, String title) {
		for (int i = 0; i < rows(list); i++) {
			if (title.equals(text(row(list, i), titleId))) {
				return i;
			}
		}
		return -1;
	}

	/** A screen built from the Intent another screen passed; the controller can end it. */
	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The 谈天说地 list (type true, as the topics screen passes it) once it shows rows. */
	static HuaTiTanTianActivity tanTian(boolean type) {
		HuaTiTanTianActivity screen = open(HuaTiTanTianActivity.class, new Intent().putExtra("type", type));
		ListView list = (ListView) screen.findViewById(R.id.tantianshuodi_xListView1);
		waitFor(() -> rows(list) > 0);
		return screen;
	}

	/** The Intent of a topic's detail, from a tap on its row in a 谈天说地 list as a user would. */
	static Intent tapTopic(HuaTiTanTianActivity screen, long topicId) {
		ListView list = (ListView) screen.findViewById(R.id.tantianshuodi_xListView1);
		int i = rowOf(list, R.id.huatietantian_list_item_tv4, topicRecord(topicId).optString("title"));
		assertTrue(i >= 0);
		Intent intent = tapRow(screen, list, i);
		assertEquals(topicId + "", intent.getStringExtra("id"));
		return intent;
	}

	/** A topic's detail opened from a new 谈天说地 list, once its first load is in. */
	static HuaTiFengShangDetailActivity detail(long topicId) {
		long readers = topicRecord(topicId).optLong("readers");
		HuaTiFengShangDetailActivity detail = open(HuaTiFengShangDetailActivity.class, tapTopic(tanTian(true), topicId));
		waitFor(() -> topicRecord(topicId).optLong("readers") > readers);
		return detail;
	}

	static LinearLayout replies(Activity detail) {
		return (LinearLayout) detail.findViewById(R.id.app_detail_activity_three_LinearLayout);
	}

	static String replyText(Activity detail, int row, int id) {
		return text(replies(detail).getChildAt(row), id);
	}
}
