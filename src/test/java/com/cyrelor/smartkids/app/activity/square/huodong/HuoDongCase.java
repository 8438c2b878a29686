package com.cyrelor.smartkids.app.activity.square.huodong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.common.application.BaseApplication;
import com.cyrelor.smartkids.common.util.HttpOption;

import listview.XListView;

/** What the activity tests share: users on a new app session, the activities' rows, replies. */
abstract class HuoDongCase extends AppTestCase {

	/** A user signed in on a new app session (as after a fresh start); returns the user's id. */
	static long signedInAfresh(String phone) throws Exception {
		BaseApplication.SCOOKIE = null;
		BaseApplication.JSESSIONID = null;
		return signedIn(phone, "bao" + phone.substring(9)).getUserId();
	}

	static JSONObject activity(long id) {
		return server.store().find("activities", id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The data rows of a screen's app_list_view (its XListView), once loaded. */
	static XListView list(Activity activity) {
		return (XListView) activity.findViewById(R.id.app_list_view);
	}

	static HuoDondBean row(ListView list, int i) {
		return (HuoDondBean) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	/** Taps the row of this activity in a list screen and returns the Intent of the detail it opens. */
	static Intent tapRow(Activity screen, long activityId) {
		XListView list = list(screen);
		for (int i = 0; i < rows(list); i++) {
			if (row(list, i).getId() == activityId) {
				int position = i + list.getHeaderViewsCount();
				list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
				return nextScreen(screen);
			}
		}
		throw new AssertionError("no row for activity " + activityId);
	}

	/** Waits until a list screen shows rows. */
	static <T extends Activity> T openList(Class<T> type) {
		T screen = open(type, new Intent());
		waitFor(() -> rows(list(screen)) > 0);
		return screen;
	}

	/** How many broadcasts of this action the app has sent that carry an activity ("bean"). */
	static int loads(String action) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction()) && i.hasExtra("bean")) {
				n++;
			}
		}
		return n;
	}

	/** The detail of an activity as a user opens it from its category list, once it has loaded. */
	static HuoDongYunMaDetailActivity openDetail(long activityId) {
		Class<? extends Activity> listScreen = null;
		switch (activity(activityId).optInt("themeType")) {
		case 312: listScreen = HuoDongMengBaoActivity.class; break;
		case 313: listScreen = HuoDongXinYiActivity.class; break;
		case 314: listScreen = HuoDongJiShiLuActivity.class; break;
		case 322: listScreen = YunMaWenXinActivity.class; break;
		case 323: listScreen = YunMaShaLongActivity.class; break;
		default: listScreen = YunMaJiShiLuActivity.class; break;
		}
		Intent intent = tapRow(openList(listScreen), activityId);
		String action = intent.getStringExtra("action");
		int before = loads(action);
		HuoDongYunMaDetailActivity detail = open(HuoDongYunMaDetailActivity.class, intent);
		waitFor(() -> loads(action) > before);
		return detail;
	}

	/** Someone else's reply through the replacement's own call; the app's user signs in again after. */
	static long replyAs(String phone, long activityId, String content, long toReplyId, String returnTo) throws Exception {
		signedInAfresh(phone);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("replyType", activity(activityId).optInt("themeType"));
		params.put("activityId", activityId);
		params.put("replyContent", content);
		if (toReplyId != 0) {
			params.put("replyId", toReplyId);
		}
		String answer = HttpOption.getResponseForPut("http://api.example/app/activityBasic/addActivityReply", params);
		assertTrue(answer, answer.contains("\"code\":\"1\""));
		long id = server.store().table("activityReplies").get(server.store().table("activityReplies").size() - 1).getLong("id");
		signedInAfresh(returnTo);
		return id;
	}
}
