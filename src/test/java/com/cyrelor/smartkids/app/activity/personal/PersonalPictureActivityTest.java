/*
 * Tests the baby album and its full-screen viewer. The first test adds a picture through a grid
 * cell and a gallery result, then checks the store and the open tab's photo count. It then enters
 * edit mode, marks the picture and deletes it through the confirm dialog. The second test uploads
 * two pictures directly, opens the album, taps the second cell and checks that the viewer opens at
 * that picture and closes on a tap. Before edit mode, the grid shows one more cell than there are
 * pictures, so an empty album has count 1.
 */
package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;

/** Jobs 5 and 6 of the personal tab: the baby's album and its full-screen viewer. */
public class PersonalPictureActivityTest extends PersonalTestCase {

	/**
	 * optLong gives 0 if the user record has no babyId.
	 */
	private static long babyId(String phone) {
		return server.store().first("users", "registerPhone", phone).optLong("babyId");
	}

	/**
	 * Builds a fresh cell for the position and passes it to performItemClick, so the grid's item
	 * listener runs without a layout pass.
	 */
	private static void tap(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, 0);
	}

	@Test
	public void albumAddsAPhotoFromTheGalleryAndDeletesIt() throws Exception {
		PersonalActivity tab = personalTab(member("13910000105"));
		click(tab, R.id.btn_personal_photo);
		Intent next = nextScreen(tab);
		assertEquals(5, next.getIntExtra("data", 0));
		PersonalPictureActivity album = open(PersonalPictureActivity.class, next);
		GridView grid = (GridView) album.findViewById(R.id.activity_personal_picture_gridview);
		// A new member's album shows only the single non-photo cell.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		tap(grid, 0);
		Intent gallery = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, ExpatiationActivityTest.picked());
		// One picture is now in the store for this baby, and the tab that is still open shows a
		// photo count of 1.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		List<?> photos = server.store().where("babyPhotos", "babyId", babyId("13910000105"));
		assertEquals(1, photos.size());
		waitFor(() -> "1".equals(text(tab, R.id.personal_activity_photograph_count)));

		assertEquals("返回", wordOn(album.findViewById(R.id.btn_personal_title_left)));
		// Edit mode changes the title and turns the left button into delete.
		click(album, R.id.btn_personal_title_right);
		assertEquals("编辑相册", text(album, R.id.tv_personal_title));
		assertEquals("删除", wordOn(album.findViewById(R.id.btn_personal_title_left)));
		View cell = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(cell, 0, 0);
		// The visible marker shows the cell is chosen; the dialog then names the count, 1.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.personal_gridview_imageview2).getVisibility());
		// Runs queued main-thread work from the tap before delete is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		click(album, R.id.btn_personal_title_left);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("你确定要删除你选中的1图片", ((TextView) dialog.findViewById(R.id.memu_textView1)).getText().toString());
		assertTrue(dialog.findViewById(R.id.memu_textView3).performClick());
		waitForToast("图片删除完成");
		assertTrue(server.store().where("babyPhotos", "babyId", babyId("13910000105")).isEmpty());
		waitFor(() -> "0".equals(text(tab, R.id.personal_activity_photograph_count)));
		// After deletion the grid count is 0, not the 1 of a new album.
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void tappingAPhotoOpensTheViewerAtItAndATapClosesIt() throws Exception {
		member("13910000106");
		java.util.Map<String, Object> upload = new java.util.HashMap<String, Object>();
		// The map is reused, with file replaced each round, so two put requests upload two
		// pictures.
		for (int i = 0; i < 2; i++) {
			upload.put("file", new java.io.File(ExpatiationActivityTest.picked().getData().getPath()));
			com.cyrelor.smartkids.common.util.HttpOption.getResponseForPut("http://app-server.example/smart/persional/addImageBaby", upload);
		}
		PersonalPictureActivity album = open(PersonalPictureActivity.class, intent(PersonalPictureActivity.class).putExtra("data", 5));
		GridView grid = (GridView) album.findViewById(R.id.activity_personal_picture_gridview);
		// Two pictures give three cells.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

		tap(grid, 1);
		Intent next = nextScreen(album);
		assertEquals(ViewphotoActivity.class.getName(), next.getComponent().getClassName());
		// The int extra is the tapped position. The pager holds two pages, one per picture, and
		// starts at that page.
		assertEquals(1, next.getIntExtra("int", -1));
		ViewphotoActivity viewer = open(ViewphotoActivity.class, next);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.acttivi_viewphoto_viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// A down event and then an up event 5 pixels and 10 ms later count as a tap, which
		// finishes the viewer.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 105, 100, 0));
		assertTrue(viewer.isFinishing());
	}
}
