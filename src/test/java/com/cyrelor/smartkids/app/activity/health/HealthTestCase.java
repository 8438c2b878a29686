package com.cyrelor.smartkids.app.activity.health;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.application.BaseApplication;
import com.cyrelor.smartkids.common.util.HttpOption;

import listview.XListView;

/** Helpers of the health tab's tests: users in their own sessions, posts and replies made through the replacement's calls. */
public abstract class HealthTestCase extends AppTestCase {

	protected static final String HOST = "http://api.example/smart/";

	/** Signs this phone's user in, in a new session of its own. */
	protected static UserBean as(String phone) throws Exception {
		BaseApplication.SCOOKIE = null;
		BaseApplication.JSESSIONID = null;
		return signedIn(phone, "宝宝" + phone.substring(7));
	}

	protected static JSONObject call(String path, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(HttpOption.getResponseForPost(HOST + path, params));
	}

	/** The session user posts; returns the post's id. */
	protected static long post(String type, String title, String content, String... more) throws Exception {
		String[] kv = new String[6 + more.length];
		System.arraycopy(new String[] {"helpEachType", type, "helpEachTitle", title, "helpEachContent", content}, 0, kv, 0, 6);
		System.arraycopy(more, 0, kv, 6, more.length);
		return call("health/helpEach/addHelpEach", kv).getJSONObject("context").getLong("id");
	}

	/** The session user replies to the post (or, with replyId, to one of its replies); returns the reply's id. */
	protected static long reply(long postId, String text, long replyId) throws Exception {
		call("health/helpEach/addReply", "helpEachId", postId + "", "replyContent", text, "replyType", "613",
				"replyId", replyId + "");
		synchronized (server.store()) {
			return server.store().table("helpEachReplies").get(server.store().table("helpEachReplies").size() - 1).getLong("id");
		}
	}

	protected static JSONObject postRecord(long id) {
		return server.store().find("helpEachs", id);
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent()).setup().get();
	}

	/** Taps the list's "load more" footer. */
	protected static void tapFooter(XListView list) {
		ListAdapter adapter = list.getAdapter();
		assertTrue(adapter.getView(adapter.getCount() - 1, null, list).performClick());
	}

	/** The text of a view of data row i (0-based) of an XListView. */
	protected static String rowText(XListView list, int i, int id) {
		View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
