package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.HttpOption;

/** Helpers of the message and personal tabs' tests (phones 13910xxxxxx). */
public abstract class PersonalTestCase extends AppTestCase {

	/**
	 * A user as the sign-in screens leave one: registered, relation picked (the first of
	 * array_position), baby created, signed in (HttpOption now acts for this user).
	 */
	protected static UserBean member(String phone) throws Exception {
		signedIn(phone, "bb" + phone.substring(7));
		post("http://api.example/userBasic/addIdentity", "userIdentity", "1");
		return signedIn(phone, "bb" + phone.substring(7));
	}

	protected static long id(String phone) {
		return server.store().first("users", "registerPhone", phone).optLong("id");
	}

	/** A call the app makes, sent as the signed-in user. */
	protected static String post(String url, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return HttpOption.getResponseForPost(url, params);
	}

	/** A call the app sends as a multipart form (File values are files), as the signed-in user; its answer. */
	protected static JSONObject upload(String url, Object... keyValues) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(HttpOption.getResponseForPut(url, params));
	}

	/** A small picture, as the gallery hands one back. */
	protected static File picture() throws Exception {
		return new File(ExpatiationActivityTest.picked().getData().getPath());
	}

	/** The signed-in user writes a travel note with three captioned photos (its lists need three); returns its id. */
	protected static long travelNote(String title) throws Exception {
		return upload("http://api.example/smart/publishBasic/addPublish", "title", title, "type", "112", "startContext", "出发",
				"file1", picture(), "imageExplain1", "一", "file2", picture(), "imageExplain2", "二",
				"file3", picture(), "imageExplain3", "三").getJSONObject("context").getLong("id");
	}

	/** The signed-in user writes a topic of this type, earning points within the limit given; returns its id. */
	protected static long topic(int type, String title, String content, int points) throws Exception {
		return upload("http://api.example/smart/topicBasic/addTopic", "title", title, "countent", content, "type", "" + type,
				"integralUP", "" + points).getJSONObject("context").getLong("id");
	}

	/** The signed-in user asks a question (Q&A type 613); returns its id. */
	protected static long question(String title) throws Exception {
		return new JSONObject(post("http://api.example/smart/health/helpEach/addHelpEach", "helpEachType", "613",
				"helpEachTitle", title, "helpEachContent", title + "?")).getJSONObject("context").getLong("id");
	}

	/** The signed-in user posts a recipe (nutrition type 412) with its photo; returns its id. */
	protected static long recipe(String title) throws Exception {
		return upload("http://api.example/app/health/nutrition/addNutrition", "nutritionType", "412", "nutritionTitle", title,
				"nutritionContent", title + "的做法", "imageFile", picture()).getJSONObject("context").getLong("id");
	}

	protected static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The personal tab as MainActivity starts it for a signed-in user. */
	protected static PersonalActivity personalTab(UserBean user) {
		return open(PersonalActivity.class, intent(PersonalActivity.class).putExtra("bean", user));
	}

	/** Waits until the list shows this many data rows (header and footer rows aside). */
	protected static void waitForRows(final ListView list, final int rows) {
		waitFor(() -> dataRows(list) == rows);
	}

	protected static int dataRows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view at this list position (header row included), as the list draws it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a list row the way the user does. */
	protected static void tapRow(ListView list, int position) {
		View row = row(list, position);
		assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
	}

	/** Taps a tab (a RadioButton) the way the user does. */
	protected static void tab(Activity activity, int id) {
		CompoundButton tab = (CompoundButton) activity.findViewById(id);
		tab.performClick();
		assertTrue(tab.isChecked());
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
