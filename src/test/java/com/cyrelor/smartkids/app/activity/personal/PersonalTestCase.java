package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.HttpOption;

import server.Json;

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

	/** A record the other tabs keep (their handlers are not in this branch). */
	protected static JSONObject seed(String table, Object... keyValues) {
		return server.store().insert(table, Json.obj(keyValues));
	}

	/** A travel note as the square tab keeps it: three photos, as its list needs. */
	protected static JSONObject travelNote(long owner, String title) {
		return seed("publishes", "userId", owner, "title", title, "type", 112, "startContext", "出发",
				"imageBigPath", "a.jpg,b.jpg,c.jpg", "imageSmallPath", "a.jpg,b.jpg,c.jpg",
				"imageExplain", "一@#@二@#@三", "createDate", "2015-04-01 10:00:00");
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
