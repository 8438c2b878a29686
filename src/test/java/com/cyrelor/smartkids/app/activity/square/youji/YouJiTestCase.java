package com.cyrelor.smartkids.app.activity.square.youji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.application.BaseApplication;
import com.cyrelor.smartkids.common.util.HttpOption;

import listview.XListView;

/** Helpers of the travel notes' and hotels' tests: users in sessions of their own, notes and replies made through the replacement's calls. */
public abstract class YouJiTestCase extends AppTestCase {

	protected static final String HOST = "http://api.example/smart/";

	/** Signs this phone's user (with a baby) in, in a new session of its own. */
	protected static UserBean as(String phone) throws Exception {
		BaseApplication.SCOOKIE = null;
		BaseApplication.JSESSIONID = null;
		return signedIn(phone, "宝宝" + phone.substring(7));
	}

	/** A small picture in a file, as the gallery would hand one back. */
	protected static File picture() throws Exception {
		File f = File.createTempFile("youji", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** The session user writes a note with three captioned photos; returns its id. */
	protected static long note(int type, String title) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("title", title);
		p.put("startContext", "出发了");
		p.put("endContext", "回来了");
		p.put("type", type);
		p.put("price", 300.0);
		p.put("days", 3);
		p.put("note", "宝宝1岁");
		p.put("imageCount", 3);
		for (int i = 1; i <= 3; i++) {
			p.put("file" + i, picture());
			p.put("imageExplain" + i, "第" + i + "张");
		}
		String answer = HttpOption.getResponseForPut(HOST + "publishBasic/addPublish", p);
		return new JSONObject(answer).getJSONObject("context").getLong("id");
	}

	/** The session user replies to a note or hotel (path "publishBasic/addPublishReply", key "publishId"...). */
	protected static void reply(String path, String key, long id, String text) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put(key, id + "");
		p.put("replyContent", text);
		HttpOption.getResponseForPut(HOST + path, p);
	}

	/** The staff pins a note (what only the maker's staff would do). */
	protected static void pin(long noteId) throws Exception {
		synchronized (server.store()) {
			server.store().find("publishes", noteId).put("chief", 1);
		}
	}

	protected static JSONObject record(String table, long id) {
		synchronized (server.store()) {
			return server.store().find(table, id);
		}
	}

	protected static int count(String table, String field, Object value) {
		return server.store().where(table, field, value).size();
	}

	/** Answers the gallery the activity opened with this picture. */
	protected static void pick(Activity activity, File file) {
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Data row i (0-based) of an XListView. */
	protected static View row(XListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Taps data row i of an XListView. */
	protected static void tapRow(XListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
	}

	/** The child of a container whose view with this id shows the text, or null. */
	protected static View childWith(ViewGroup container, int id, String text) {
		for (int i = 0; i < container.getChildCount(); i++) {
			if (text.equals(text(container.getChildAt(i), id))) {
				return container.getChildAt(i);
			}
		}
		return null;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
