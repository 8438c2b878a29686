/*
 * Checks two kinds of feedback on the personal screens. The first is the toast for rejected input
 * in the opinion form, the info editor and the album's delete action. The second is the toast each
 * screen shows when the server can't be reached. In the second test the album is opened while the
 * server still answers. http.proxyPort is then pointed at a closed port, and the screens are
 * visited in turn through failsWith.
 */
package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.UserBean;

/** The personal tab's input checks, and what the user is told when the server can't be reached. */
public class PersonalChecksTest extends PersonalTestCase {

	@Test
	public void inputChecksShowTheirToasts() throws Exception {
		UserBean user = member("13910000114");
		SettingsOpinionActivity opinion = open(SettingsOpinionActivity.class, intent(SettingsOpinionActivity.class));
		// An empty form gets the empty-content toast. Three spaces pass that check, but the
		// submission is then expected to fail.
		click(opinion, R.id.bt_settings_opinion_submit);
		waitForToast("意见反馈不能为空");
		type(opinion, R.id.et_settings_opinion_text, "   ");
		click(opinion, R.id.bt_settings_opinion_submit);
		waitForToast("提交反馈失败！");

		ExpatiationActivity edit = open(ExpatiationActivity.class, intent(ExpatiationActivity.class)
				.putExtra("nick", user.getUserNick()).putExtra("userbaby", 1).putExtra("jifenMax", 280));
		// Only the old password is typed, so the editor rejects the empty new one.
		type(edit, R.id.activity_expatiation_former_password1, "123456");
		click(edit, R.id.btn_expatiation);
		waitForToast("密码不能为空");
		// Waits for the latest dialog to close before reading the store; the password must still
		// be the old one.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("123456", server.store().first("users", "registerPhone", "13910000114").getString("password"));

		// The album gets data 5, the value the personal tab sends. Entering edit mode and pressing
		// delete with nothing chosen gives the select-first toast.
		PersonalPictureActivity album = open(PersonalPictureActivity.class, intent(PersonalPictureActivity.class).putExtra("data", 5));
		GridView grid = (GridView) album.findViewById(R.id.activity_personal_picture_gridview);
		waitFor(() -> grid.getAdapter() != null);
		click(album, R.id.btn_personal_title_right);
		click(album, R.id.btn_personal_title_left);
		waitForToast("请选择要删除的图片");
	}

	/**
	 * Clears every recorded toast, runs the action on the test thread, then waits for the text.
	 * The wait therefore starts from an empty toast record instead of counting an earlier step's
	 * toast.
	 */
	private static void failsWith(String toast, Runnable action) {
		ShadowToast.reset();
		action.run();
		waitForToast(toast);
	}

	@Test
	public void unreachableServerGivesEachScreensToast() throws Exception {
		UserBean user = member("13910000115");
		// The album is opened and loaded before the network is cut, so its grid has an adapter and
		// cells for the upload attempt near the end.
		PersonalPictureActivity album = open(PersonalPictureActivity.class, intent(PersonalPictureActivity.class).putExtra("data", 5));
		GridView grid = (GridView) album.findViewById(R.id.activity_personal_picture_gridview);
		waitFor(() -> grid.getAdapter() != null);
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();

		// Opening the tab fails to load and shows its own toast. This is awaited directly, before
		// any failsWith.
		PersonalActivity tab = personalTab(user);
		waitForToast("网络访问异常");
		failsWith("注销失败", () -> {
			click(tab, R.id.btn_exit_TextView);
			ShadowDialog.getLatestDialog().findViewById(R.id.memu_textView3).performClick();
		});
		failsWith("网络访问异常！", () -> open(PersonalIntegralActivity.class, intent(PersonalIntegralActivity.class)));
		failsWith("网络异常", () -> open(PersonalHumanActivity.class, intent(PersonalHumanActivity.class)));
		failsWith("网络异常", () -> open(PersonalCollectionActivity.class, intent(PersonalCollectionActivity.class)));
		failsWith("网络异常", () -> open(PersonalIssuanceActivity.class, intent(PersonalIssuanceActivity.class)));
		failsWith("网络异常", () -> open(PersonalActivityActivity.class, intent(PersonalActivityActivity.class)));
		Intent page = intent(PersonaldetailsActivity.class).putExtra("userId", "1").putExtra("nick", "n")
				.putExtra("headerBigImgPath", "").putExtra("loginTime", "1").putExtra("helpExp", "0");
		// The details page loads at once and fails. Its toast is awaited outside failsWith, and
		// the unfollow step then clears the record first.
		PersonaldetailsActivity details = open(PersonaldetailsActivity.class, page);
		waitForToast("网络异常");
		failsWith("取消关注失败", () -> click(details, R.id.guanzhu_imageView5));
		failsWith("亲！网络不给力！", () -> {
			// Runnable.run can't throw checked exceptions, so picked()'s exception is wrapped.
			// Tapping cell 0 is expected to start the gallery, and the result leads to an upload
			// that fails.
			try {
				grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
				Intent gallery = shadowOf(album).getNextStartedActivityForResult().intent;
				shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, ExpatiationActivityTest.picked());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A changed name is typed so that submitting reaches the network request and its failure
		// toast.
		ExpatiationActivity edit = open(ExpatiationActivity.class, intent(ExpatiationActivity.class).putExtra("userbaby", 1));
		type(edit, R.id.activity_expatiation_name, "改名");
		failsWith("请检查您的网络，或者服务器正在维护", () -> click(edit, R.id.btn_expatiation));
		SetStateActivity settings = open(SetStateActivity.class, intent(SetStateActivity.class));
		failsWith("请检查网络，或服务器正在维护", () -> click(settings, R.id.btn_check_version));
	}
}
