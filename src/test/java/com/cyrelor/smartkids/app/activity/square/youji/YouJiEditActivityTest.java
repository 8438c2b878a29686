/*
 * Drives the note editor through its own views and checks what ends up in the server's store. The
 * helpers add a photo and press publish. To add a photo, addPhoto taps a slot, answers the gallery
 * intent with a small picture and types a caption. publishShows presses publish and expects a
 * given toast. One test writes a full note from the holiday list and follows it back to that list.
 * The other presses publish after each field is filled, in the order the editor checks them.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.R;

import listview.XListView;

public class YouJiEditActivityTest extends YouJiTestCase {

	/**
	 * Slot i is child i of the photo row. The row gains one empty slot after each picked photo, so
	 * three photos give four children.
	 */
	private static View slot(YouJiEditActivity a, int i) {
		return ((LinearLayout) a.findViewById(R.id.view_app_edit_one_add_photo)).getChildAt(i);
	}

	/** Taps photo slot i, picks a picture in the gallery and types its caption. */
	private static void addPhoto(YouJiEditActivity a, int i, String caption) throws Exception {
		assertTrue(slot(a, i).findViewById(R.id.btn_app_edit_add_photo).performClick());
		pick(a, picture());
		// A freshly picked photo must start with a blank caption. The field read is the first one
		// found under that id.
		assertEquals("", text(a, R.id.et_app_edit_one_image_explain));
		type(a, R.id.et_app_edit_one_image_explain, caption);
	}

	/**
	 * Reads the latest toast at once, so it only suits the editor's own checks made before any
	 * request. The server's answer is awaited with waitForToast instead.
	 */
	private static void publishShows(YouJiEditActivity a, String toast) {
		click(a, R.id.btn_app_edit_one_publish);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** J10: a note with three captioned photos, written from the holidays list, is kept and listed there. */
	@Test
	public void writesANote() throws Exception {
		long userId = as("13909000301").getUserId();
		YouJiBinFenActivity holidays = open(YouJiBinFenActivity.class, new Intent());
		click(holidays, R.id.btn_edit);
		YouJiEditActivity a = open(YouJiEditActivity.class, nextScreen(holidays));
		assertEquals("新游记", text(a, R.id.btn_select_one));
		assertEquals("缤纷假期", text(a, R.id.tv_app_edit_one_type));
		// The caption field stays disabled until a photo has been picked.
		assertFalse(a.findViewById(R.id.et_app_edit_one_image_explain).isEnabled());
		type(a, R.id.et_app_edit_one_title, "颐和园一日");
		type(a, R.id.et_app_edit_one_pay, "150");
		type(a, R.id.et_app_edit_one_days, "1");
		type(a, R.id.et_app_edit_one_start_context, "早上出发");
		addPhoto(a, 0, "划船");
		addPhoto(a, 1, "长廊");
		addPhoto(a, 2, "佛香阁");
		assertEquals(View.VISIBLE, slot(a, 0).findViewById(R.id.btn_app_edit_cancel_photo).getVisibility());
		assertEquals(4, ((LinearLayout) a.findViewById(R.id.view_app_edit_one_add_photo)).getChildCount());
		type(a, R.id.et_app_edit_one_end_context, "傍晚回家");
		// Counted before publishing, so the later check proves that one publish adds exactly one
		// points record for this user.
		int points = count("integrals", "userId", userId);
		click(a, R.id.btn_app_edit_one_publish);
		waitForToast("发帖成功");
		assertTrue(a.isFinishing());

		List<JSONObject> mine = server.store().where("publishes", "title", "颐和园一日");
		assertEquals(1, mine.size());
		JSONObject note = mine.get(0);
		// 112 is the holiday type that the holiday list hands to the editor. The note field is
		// matched as a pattern, "宝宝" with any number of years, not a fixed age.
		assertEquals(112, note.getInt("type"));
		assertEquals(userId, note.getLong("userId"));
		assertEquals(150.0, note.getDouble("price"), 0);
		assertTrue(note.getString("note").matches("宝宝\\d+岁"));
		JSONArray images = note.getJSONArray("images");
		assertEquals(3, images.length());
		assertEquals("长廊", images.getJSONObject(1).getString("imageExplain"));
		assertTrue(server.store().image(images.getJSONObject(0).getString("bigImagePath")).length > 0);
		assertEquals(points + 1, count("integrals", "userId", userId));

		XListView list = (XListView) holidays.findViewById(R.id.app_list_view);
		// The holiday list opened first must reload by itself and put the new note in its first
		// row. waitFor polls because the reload is asynchronous.
		waitFor(() -> rows(list) > 0 && "颐和园一日".equals(text(row(list, 0), R.id.tv_app_type_item_one_title)));
	}

	/** J10's input checks, in the code's order; a removed photo leaves too few. */
	@Test
	public void emptyFieldsGiveTheirToasts() throws Exception {
		as("13909000302");
		// Opened directly with the group tour type and action, so the type label comes from these
		// extras.
		Intent intent = new Intent().putExtra("type", 113).putExtra("action", "ACTION_YOU_JI_EDIT_TUAN_YOU");
		YouJiEditActivity a = open(YouJiEditActivity.class, intent);
		assertEquals("萌宝团游", text(a, R.id.tv_app_edit_one_type));
		publishShows(a, "标题不能为空");
		type(a, R.id.et_app_edit_one_title, "迪士尼");
		publishShows(a, "花费价格不能为空");
		type(a, R.id.et_app_edit_one_pay, "800");
		publishShows(a, "旅途时间不能为空");
		type(a, R.id.et_app_edit_one_days, "2");
		publishShows(a, "游记出发记录不能为空");
		type(a, R.id.et_app_edit_one_start_context, "坐地铁去");
		// With every text field filled but no photo yet, the editor stops with this literal
		// message.
		publishShows(a, "explainBeans 为 null");
		addPhoto(a, 0, "城堡");
		addPhoto(a, 1, "花车");
		// The third caption is left empty, so the caption check is the next to fail.
		addPhoto(a, 2, "");
		publishShows(a, "精彩记录说明不能为空");
		type(a, R.id.et_app_edit_one_image_explain, "烟花");
		publishShows(a, "游记回归记录不能为空");
		// Removing the second photo leaves three children: two photos and the empty slot.
		assertTrue(slot(a, 1).findViewById(R.id.btn_app_edit_cancel_photo).performClick());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.view_app_edit_one_add_photo)).getChildCount());
		type(a, R.id.et_app_edit_one_end_context, "累了");
		// The toast must match exactly, trailing space included. With only two photos left, the
		// count check fails.
		publishShows(a, "explainBeans size 小于 4 ");
		// None of the rejected presses stored a note.
		assertEquals(0, server.store().where("publishes", "title", "迪士尼").size());
	}
}
