/*
 * Drives the activities list screen under Robolectric and checks what it shows and where each tap
 * leads, against the records in server.store(). Each test signs a user in on a new session, opens
 * the screen and waits until the pinned area holds its rows, since those rows arrive only after
 * the screen has opened. The second tab button swaps the pinned rows, the category captions and
 * the screen that each category icon starts. A tourist session instead gets a sign-in dialog when
 * it taps a row or an icon. The helpers pinned and rowText read the pinned container and one text
 * view inside one of its rows.
 */
package com.cyrelor.smartkids.app.activity.square.huodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.common.application.BaseApplication;
import com.cyrelor.smartkids.common.util.HttpOption;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/** The activities screen: pinned activities of both tabs, opening one, the categories, the guest prompt. */
public class HuoDongYunMaActivityTest extends HuoDongCase {

	/**
	 * Pinned rows are added as children of this LinearLayout, so its child count is the number of
	 * pinned activities on show.
	 */
	static LinearLayout pinned(HuoDongYunMaActivity screen) {
		return (LinearLayout) screen.findViewById(R.id.app_zhi_ding_view);
	}

	/**
	 * A ClassCastException follows if the id names a view in the row that is not a TextView.
	 */
	static String rowText(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePinnedActivitiesOfEachTab() throws Exception {
		signedInAfresh("13907000101");
		// Repeats the findReply request until the stored readers and replays of activity 1 differ.
		// With equal numbers, the two count assertions below would still pass if the two views
		// were swapped.
		while (activity(1).getLong("readers") == activity(1).getLong("replays")) {
			HttpOption.getResponseForPost("http://api.example/app/activityBasic/findReply", java.util.Collections.singletonMap("id", "1"));
		}
		HuoDongYunMaActivity screen = open(HuoDongYunMaActivity.class, new Intent());
		// The first tab's seed data has two pinned activities, 萌宝活动 and 活动记实录, so the load is done
		// once two rows are present.
		waitFor(() -> pinned(screen).getChildCount() == 2);
		View first = pinned(screen).getChildAt(0);
		assertEquals("【萌宝活动】", rowText(first, R.id.qinzihuodong_item_tv_type));
		assertEquals(activity(1).getString("title"), rowText(first, R.id.qinzihuodong_item_tv_title));
		assertEquals(activity(1).getLong("readers") + "", rowText(first, R.id.qinzihuodong_item_tv_readers));
		assertEquals(activity(1).getLong("replays") + "", rowText(first, R.id.qinzihuodong_item_tv_replays));
		// The row shows the creation time as month-day hour:minute.
		assertEquals("03-02 10:00", rowText(first, R.id.qinzihuodong_item_tv_createDate));
		assertEquals("【活动记实录】", rowText(pinned(screen).getChildAt(1), R.id.qinzihuodong_item_tv_type));
		assertEquals("萌宝活动", text(screen, R.id.tv_type_two));

		// Checking the row's type as well as the count makes sure the single row comes from the
		// second tab's load and not from a container still being refilled.
		click(screen, R.id.btn_select_two);
		waitFor(() -> pinned(screen).getChildCount() == 1
				&& rowText(pinned(screen).getChildAt(0), R.id.qinzihuodong_item_tv_type).equals("【温馨聚会】"));
		assertEquals(activity(5).getString("title"), rowText(pinned(screen).getChildAt(0), R.id.qinzihuodong_item_tv_title));
		// After the switch, the category captions take the second tab's names.
		assertEquals("温馨聚会", text(screen, R.id.tv_type_two));
		assertEquals("聚会记实录", text(screen, R.id.tv_type_four));
	}

	@Test
	public void tappingAPinnedActivityOpensItsDetail() throws Exception {
		signedInAfresh("13907000102");
		HuoDongYunMaActivity screen = open(HuoDongYunMaActivity.class, new Intent());
		waitFor(() -> pinned(screen).getChildCount() == 2);
		// performClick returns true only when a click listener ran, so this also asserts that the
		// row is clickable.
		assertTrue(pinned(screen).getChildAt(0).performClick());
		Intent detail = nextScreen(screen);
		assertEquals(HuoDongYunMaDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the tapped row's HuoDondBean, which here has id 1, plus the action
		// string ACTION_HUO_DONG_ZHI_DING.
		assertEquals(1, ((HuoDondBean) detail.getSerializableExtra("bean")).getId());
		assertEquals("ACTION_HUO_DONG_ZHI_DING", detail.getStringExtra("action"));
	}

	@Test
	public void theFourIconsOpenTheCategoriesOfEachTab() throws Exception {
		signedInAfresh("13907000103");
		HuoDongYunMaActivity screen = open(HuoDongYunMaActivity.class, new Intent());
		// The same four icon ids serve both tabs, so index i pairs icon i with tabOne[i] before
		// the switch and with tabTwo[i] after it.
		int[] icons = { R.id.btn_type_one, R.id.btn_type_two, R.id.btn_type_three, R.id.btn_type_four };
		Class<?>[] tabOne = { HuoDongRenQiActivity.class, HuoDongMengBaoActivity.class, HuoDongXinYiActivity.class, HuoDongJiShiLuActivity.class };
		Class<?>[] tabTwo = { YunMaRenQiActivity.class, YunMaWenXinActivity.class, YunMaShaLongActivity.class, YunMaJiShiLuActivity.class };
		for (int i = 0; i < 4; i++) {
			click(screen, icons[i]);
			assertEquals(tabOne[i].getName(), nextScreen(screen).getComponent().getClassName());
		}
		// No wait follows the switch, so the icons must change their targets as soon as the button
		// is clicked.
		click(screen, R.id.btn_select_two);
		for (int i = 0; i < 4; i++) {
			click(screen, icons[i]);
			assertEquals(tabTwo[i].getName(), nextScreen(screen).getComponent().getClassName());
		}
	}

	@Test
	public void aGuestIsAskedToSignInFirst() throws Exception {
		// Clearing both session values before touristLogin makes the guest start on a new session
		// instead of the previous user's.
		BaseApplication.SCOOKIE = null;
		BaseApplication.JSESSIONID = null;
		HttpOption.getResponseForPost("http://api.example/userBasic/touristLogin", null);
		HttpOption.getResponseForPost("http://app-server.example/smart/online/updateOnlineNumber", java.util.Collections.singletonMap("type", "3"));
		// The IS_TOURIST_LOGIN flag in the smartkids_info preferences is what marks this session
		// as a guest when the screen opens.
		SharedPreferencesUtils.setBoolean(RuntimeEnvironment.getApplication(), "smartkids_info", "IS_TOURIST_LOGIN", true);
		HuoDongYunMaActivity guest = open(HuoDongYunMaActivity.class, new Intent());
		// A guest still sees the pinned rows. Only the taps are held back.
		waitFor(() -> pinned(guest).getChildCount() == 2);

		pinned(guest).getChildAt(0).performClick();
		// ShadowDialog.getLatestDialog returns the dialog shown most recently, which here is the
		// one the row tap raised.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getWindow().findViewById(R.id.btn_need_login_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closes the dialog and starts no screen.
		assertEquals(null, shadowOf(guest).getNextStartedActivity());

		click(guest, R.id.btn_type_two);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		// Choosing to sign in starts LoginActivity, closes the dialog and finishes the list
		// screen.
		again.getWindow().findViewById(R.id.btn_need_login_ok).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen(guest).getComponent().getClassName());
		assertFalse(again.isShowing());
		assertTrue(guest.isFinishing());
		// Waits until no record in the online table carries the guest's session.
		waitFor(() -> server.store().select("online", r -> r.optString("session").equals(BaseApplication.JSESSIONID)).isEmpty());
	}
}
