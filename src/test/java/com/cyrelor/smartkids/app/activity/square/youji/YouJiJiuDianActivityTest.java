/*
 * Checks the hub screen, which has a notes tab and a hotels tab. It covers pinned rows, the
 * category buttons, the sign-in prompt for tourists, the detail screens, the online count and the
 * failure toasts. Notes are made through the shared helpers' server calls and pinned by setting a
 * flag in the store. Hotels and some pinned notes already exist in the server's data. Rows load
 * asynchronously, so pinnedRow polls the pinned container until a child shows the wanted title.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.entity.JiuDianBean;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.common.util.HttpOption;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

public class YouJiJiuDianActivityTest extends YouJiTestCase {

	/**
	 * The container the hub fills with one child per pinned note or hotel of the selected tab.
	 */
	private static LinearLayout pinned(YouJiJiuDianActivity hub) {
		return (LinearLayout) hub.findViewById(R.id.app_zhi_ding_view);
	}

	private static View pinnedRow(final YouJiJiuDianActivity hub, final String title) {
		// The one-element array lets the lambda hand back the row it found, since a lambda cannot
		// assign a local variable. The assignment inside the condition keeps the last lookup,
		// which is non-null once the wait ends.
		final View[] row = new View[1];
		waitFor(() -> (row[0] = childWith(pinned(hub), R.id.tv_zhi_ding_you_ji_jiu_dian_title, title)) != null);
		return row[0];
	}

	/** J1: the notes the staff pinned (theirs from the start too), with their type, cost, days, readers and replies. */
	@Test
	public void showsPinnedNotes() throws Exception {
		as("13909000101");
		long holiday = note(112, "北京三日游");
		long group = note(113, "海边团游");
		// pin sets the "chief" field on the stored note. Both notes must then show as pinned, each
		// with its own type label.
		pin(holiday);
		pin(group);
		// One reply, so the row's reply count must read "1".
		reply("publishBasic/addPublishReply", "publishId", holiday, "真好玩");
		YouJiJiuDianActivity hub = open(YouJiJiuDianActivity.class, new Intent());
		assertEquals("亲子游记", text(hub, R.id.btn_select_one));
		// The selected tab's label is drawn in blue.
		assertEquals(hub.getResources().getColor(R.color.color_blue), ((TextView) hub.findViewById(R.id.btn_select_one)).getCurrentTextColor());
		assertEquals("缤纷假期", text(hub, R.id.tv_type_two));
		View row = pinnedRow(hub, "北京三日游");
		assertEquals("缤纷假期", text(row, R.id.tv_zhi_ding_you_ji_jiu_dian_type));
		// 300.0 and 3 days are the price and days that every note made by note() carries.
		assertEquals("300.0", text(row, R.id.tv_zhi_ding_you_ji_jiu_dian_pay_two));
		assertEquals("3 天", text(row, R.id.tv_zhi_ding_you_ji_jiu_dian_days_two));
		assertEquals("1", text(row, R.id.tv_zhi_ding_you_ji_jiu_dian_replys));
		assertEquals("萌宝团游", text(pinnedRow(hub, "海边团游"), R.id.tv_zhi_ding_you_ji_jiu_dian_type));
		// The test does not create this pinned note; it comes from the server's data. The end text
		// of its detail confirms that this note is the one opened.
		assertTrue(pinnedRow(hub, "带娃去海边").performClick());
		YouJiDetailActivity staff = open(YouJiDetailActivity.class, nextScreen(hub));
		waitFor(() -> "北戴河".equals(text(staff, R.id.tv_app_detail_body_one_end_context)));
	}

	/** J2: the hotel tab shows the pinned hotels of both cities, and the hotel categories. */
	@Test
	public void hotelTabShowsPinnedHotels() throws Exception {
		as("13909000102");
		YouJiJiuDianActivity hub = open(YouJiJiuDianActivity.class, new Intent());
		click(hub, R.id.btn_select_two);
		View row = pinnedRow(hub, "欢乐谷亲子酒店");
		assertEquals("开心游乐场", text(row, R.id.tv_zhi_ding_you_ji_jiu_dian_type));
		// For hotels, the same row views show an average price label and the price. The days slot
		// holds the hotel's description.
		assertEquals("均价:", text(row, R.id.tv_zhi_ding_you_ji_jiu_dian_pay_one));
		assertEquals("458.0", text(row, R.id.tv_zhi_ding_you_ji_jiu_dian_pay_two));
		assertEquals("游乐场旁，亲子套房", text(row, R.id.tv_zhi_ding_you_ji_jiu_dian_days_two));
		assertEquals("12-01 10:00", text(row, R.id.tv_zhi_ding_you_ji_jiu_dian_time));
		assertEquals("特色亲子间", text(pinnedRow(hub, "童趣亲子公寓"), R.id.tv_zhi_ding_you_ji_jiu_dian_type));
		// A hotel in the data that is not pinned gets no row.
		assertNull(childWith(pinned(hub), R.id.tv_zhi_ding_you_ji_jiu_dian_title, "颐和园景观酒店"));
		// The category label under the tabs follows the selected tab.
		assertEquals("开心游乐场", text(hub, R.id.tv_type_two));
		assertEquals(hub.getResources().getColor(R.color.color_blue), ((TextView) hub.findViewById(R.id.btn_select_two)).getCurrentTextColor());
	}

	/** J3: the four buttons open the notes' or the hotels' lists; a tourist is asked to sign in. */
	@Test
	public void categoriesOpenTheirLists() throws Exception {
		as("13909000103");
		YouJiJiuDianActivity hub = open(YouJiJiuDianActivity.class, new Intent());
		// In the notes tab, button one opens the popularity list and button four opens the tips
		// list. After switching to hotels, buttons two and three open the two hotel categories.
		click(hub, R.id.btn_type_one);
		assertEquals(YouJiRenQiActivity.class.getName(), nextScreen(hub).getComponent().getClassName());
		click(hub, R.id.btn_type_four);
		assertEquals(YouJiTieShiActivity.class.getName(), nextScreen(hub).getComponent().getClassName());
		click(hub, R.id.btn_select_two);
		click(hub, R.id.btn_type_two);
		assertEquals(JiuDianKaiXinActivity.class.getName(), nextScreen(hub).getComponent().getClassName());
		click(hub, R.id.btn_type_three);
		assertEquals(JiuDianZhiMingActivity.class.getName(), nextScreen(hub).getComponent().getClassName());

		// The tourist flag is set before a second hub is opened. That hub's category buttons then
		// show the sign-in dialog instead of a list.
		SharedPreferencesUtils.setBoolean(hub, "smartkids_info", "IS_TOURIST_LOGIN", true);
		YouJiJiuDianActivity tourist = open(YouJiJiuDianActivity.class, new Intent());
		click(tourist, R.id.btn_type_one);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and starts no screen.
		assertTrue(dialog.findViewById(R.id.btn_need_login_cancel).performClick());
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(tourist).getNextStartedActivity());
		click(tourist, R.id.btn_type_two);
		// OK starts the login screen and finishes the hub.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_need_login_ok).performClick());
		assertEquals(LoginActivity.class.getName(), nextScreen(tourist).getComponent().getClassName());
		assertTrue(tourist.isFinishing());
	}

	/** J4: a pinned note or hotel opens its detail; coming back, the row shows the new reader. */
	@Test
	public void pinnedItemsOpenTheirDetails() throws Exception {
		as("13909000104");
		long id = note(112, "香山看红叶");
		pin(id);
		YouJiJiuDianActivity hub = open(YouJiJiuDianActivity.class, new Intent());
		assertTrue(pinnedRow(hub, "香山看红叶").performClick());
		Intent intent = nextScreen(hub);
		assertEquals(YouJiDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The action extra marks the detail as opened from a pinned row, and the bean carries the
		// tapped note.
		assertEquals("ACTION_YOU_JI_DETAIL_ZHI_DING", intent.getStringExtra("action"));
		assertEquals(id, ((YouJiBean) intent.getSerializableExtra("bean")).getId());
		open(YouJiDetailActivity.class, intent);
		// Opening the detail counts one reader. The row is looked up again on every poll, so a
		// refilled container is also seen.
		waitFor(() -> "1".equals(text(childWith(pinned(hub), R.id.tv_zhi_ding_you_ji_jiu_dian_title, "香山看红叶"),
				R.id.tv_zhi_ding_you_ji_jiu_dian_readers)));

		click(hub, R.id.btn_select_two);
		assertTrue(pinnedRow(hub, "童趣亲子公寓").performClick());
		intent = nextScreen(hub);
		assertEquals(JiuDianDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Hotels use their own action and a hotel bean.
		assertEquals("ACTION_JIU_DIAN_DETAIL_ZHI_DING", intent.getStringExtra("action"));
		assertEquals("童趣亲子公寓", ((JiuDianBean) intent.getSerializableExtra("bean")).getName());
	}

	/** J5: leaving the hub takes the user off its online count and tells the square. */
	@Test
	public void leavingUpdatesTheOnlineCount() throws Exception {
		as("13909000105");
		Map<String, String> enter = new HashMap<String, String>();
		enter.put("type", "1");
		// Marks this user as present first, so the count taken next includes them and leaving can
		// lower it by one.
		HttpOption.getResponseForPost("http://app-server.example/smart/online/updateOnlineNumber", enter);
		int before = count("online", "section", "youJi");
		YouJiJiuDianActivity hub = open(YouJiJiuDianActivity.class, new Intent());
		click(hub, R.id.btn_app_back);
		assertTrue(hub.isFinishing());
		// The update after leaving is asynchronous, so the test polls until the count is exactly
		// one lower.
		waitFor(() -> count("online", "section", "youJi") == before - 1);
		boolean told = false;
		// Scans every broadcast the application sent. The |= keeps the result true once the
		// online-number action has been seen.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "ACTION_FIND_SQUARE_ONLINE_NUMBER".equals(sent.getAction());
		}
		assertTrue(told);
	}

	/** J1's failures: no network at all, then a server that can't be reached. */
	@Test
	public void failuresGiveTheirToasts() throws Exception {
		as("13909000106");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the hub shows the not-connected toast as soon as it opens and
		// fills no pinned rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		YouJiJiuDianActivity hub = open(YouJiJiuDianActivity.class, new Intent());
		assertEquals("您的手机未连接网路", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pinned(hub).getChildCount());

		// The system property is changed before the tab switch, so the hotel tab's request fails.
		// The awaited toast confirms this.
		System.setProperty("http.proxyPort", "1");
		click(hub, R.id.btn_select_two);
		waitForToast("请检查您的网络,或者当前服务器正在维护");
	}
}
