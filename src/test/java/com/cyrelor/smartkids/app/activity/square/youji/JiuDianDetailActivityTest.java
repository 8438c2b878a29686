/*
 * Exercises the hotel detail screen: stars, price, a carousel of photos, paged replies, replying
 * in the main box and in a reply dialog, the map and call actions, collecting and sharing, the
 * header that follows the finger, and the failure toasts. openHotel reaches a hotel the way a user
 * does, through the popularity list's intent, and keeps the detail's controller in shown. The
 * @After method and the tests use that controller to pause and stop the screen so that its
 * carousel ends. Replies and records are seeded or read through the YouJiTestCase helpers.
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
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.JiuDianBean;

import listview.XListView;

public class JiuDianDetailActivityTest extends YouJiTestCase {

	/**
	 * Controller of the detail most recently opened by openHotel; null until a test calls it.
	 */
	private ActivityController<JiuDianDetailActivity> shown;

	/** Stops the screen, which ends its photo carousel. */
	@After
	public void stopCarousel() {
		// Only screens built by openHotel are stopped here; screens opened with open are not
		// tracked.
		if (shown != null) {
			shown.pause().stop();
		}
	}

	/** Opens the hotel from the hotels' popularity list, as a user would, and waits for its detail. */
	private JiuDianDetailActivity openHotel(final String name) {
		JiuDianRenQiActivity list = open(JiuDianRenQiActivity.class, new Intent());
		final XListView l = (XListView) list.findViewById(R.id.app_list_view);
		// The popularity list is expected to hold exactly five hotels; the search below assumes
		// the name is among them.
		waitFor(() -> rows(l) == 5);
		int i = 0;
		while (!name.equals(text(row(l, i), R.id.tv_app_type_item_one_title))) {
			i++;
		}
		tapRow(l, i);
		// Built with Robolectric.buildActivity, unlike open, so the controller is kept for the
		// later pause and stop.
		shown = Robolectric.buildActivity(JiuDianDetailActivity.class, nextScreen(list)).setup();
		final JiuDianDetailActivity d = shown.get();
		waitFor(() -> name.equals(text(d, R.id.tv_app_detail_jiu_dian_title)));
		return d;
	}

	private static LinearLayout replies(JiuDianDetailActivity d) {
		return (LinearLayout) d.findViewById(R.id.view_app_detail_body_two_reply);
	}

	/** J18: the hotel's stars, price, photos (the carousel pages every 2 s) and replies, ten then more. */
	@Test
	public void readsAHotel() throws Exception {
		as("13909000501");
		// Eleven replies are one more than a page of ten, so the eleventh appears only after
		// pulling for more.
		for (int i = 1; i <= 11; i++) {
			reply("hotelBasic/addHotelReply", "hotelId", 2, "湖景" + i);
		}
		// Browse count taken before opening; viewing the hotel adds one.
		long browse = record("hotels", 2).optLong("browse");
		final JiuDianDetailActivity d = openHotel("颐和园景观酒店");
		assertEquals("五星级", text(d, R.id.tv_app_jiu_dian_xin_ji));
		// One star view per level, so a five-star hotel gets five children.
		assertEquals(5, ((LinearLayout) d.findViewById(R.id.view_app_jiu_dian_xin_ji)).getChildCount());
		assertEquals("620.0元", text(d, R.id.tv_app_detail_jiu_dian_pay));
		assertEquals("湖景房，园林早餐", text(d, R.id.tv_app_detail_jiu_dian_evaluation));
		assertEquals("窗外即是昆明湖，清晨可带宝宝沿湖散步看游船。", text(d, R.id.tv_app_detail_body_content));
		assertEquals("12-02 10:00", text(d, R.id.tv_app_detail_body_create_time));
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_theme_type_five).getVisibility());
		assertEquals(browse + 1, record("hotels", 2).getLong("browse"));
		final ViewPager pager = (ViewPager) d.findViewById(R.id.view_pager_hotel_theme_type_three);
		assertEquals(2, pager.getAdapter().getCount());
		// The carousel pages by itself, so page 1 is reached without any touch.
		waitFor(() -> pager.getCurrentItem() == 1);

		waitFor(() -> replies(d).getChildCount() == 10);
		View first = replies(d).getChildAt(0);
		// Replies run newest first, so the top row is floor 11F with the last reply's text.
		assertEquals("11F", text(first, R.id.app_reply_two_tv1));
		assertEquals("湖景11", text(first, R.id.app_reply_two_tv));
		assertEquals("nick0501", text(first, R.id.app_reply_two_tv2));
		assertEquals("萌宝小编", text(first, R.id.app_reply_two_tv3));
		assertEquals("的发布", text(first, R.id.tv_app_reply_two_default_reply_two));
		((View) d.findViewById(R.id.scroll_view_app_detail_activity_two_linearlayout).getParent()).scrollTo(0, 100000);
		pull(d.findViewById(R.id.scroll_view_app_detail_activity_two), -200);
		waitFor(() -> replies(d).getChildCount() == 11);
		assertEquals("湖景1", text(replies(d).getChildAt(10), R.id.app_reply_two_tv));
	}

	/** J19: a reply in the main box, and one to a reply in its dialog (which quotes it); empty ones are refused. */
	@Test
	public void repliesToTheHotel() throws Exception {
		long me = as("13909000502").getUserId();
		final JiuDianDetailActivity d = openHotel("海洋乐园度假酒店");
		// An empty main box is refused with a toast and nothing is sent.
		click(d, R.id.btn_app_reply_send_one_send);
		assertEquals("回复内容不能为空！", ShadowToast.getTextOfLatestToast());
		type(d, R.id.et_app_reply_send_one_content, "孩子喜欢海豚");
		click(d, R.id.btn_app_reply_send_one_send);
		waitFor(() -> replies(d).getChildCount() == 1);
		assertEquals("孩子喜欢海豚", text(replies(d).getChildAt(0), R.id.app_reply_two_tv));
		// The input box is cleared once the reply is shown.
		assertEquals("", text(d, R.id.et_app_reply_send_one_content));
		assertEquals(me, server.store().first("hotelReplies", "replyContent", "孩子喜欢海豚").getLong("userId"));

		// iv3 on a reply row opens the reply-to-reply dialog.
		assertTrue(replies(d).getChildAt(0).findViewById(R.id.app_reply_two_iv3).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.btn_app_reply_send_one_send).performClick());
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_app_reply_send_one_content)).setText("还有企鹅");
		assertTrue(dialog.findViewById(R.id.btn_app_reply_send_one_send).performClick());
		waitForToast("回复成功！");
		assertFalse(dialog.isShowing());
		waitFor(() -> replies(d).getChildCount() == 2);
		View answer = replies(d).getChildAt(0);
		// The answer becomes floor 2, sits on top, and quotes the first reply in tv4.
		assertEquals("2F", text(answer, R.id.app_reply_two_tv1));
		assertEquals("nick0502", text(answer, R.id.app_reply_two_tv3));
		assertEquals("的发言", text(answer, R.id.tv_app_reply_two_default_reply_two));
		assertEquals("孩子喜欢海豚", text(answer, R.id.app_reply_two_tv4));
	}

	/** J20 and J21: calling asks first, then dials the hotel's number; without a SIM it says so; the map shows its place. */
	@Test
	public void callsTheHotel() throws Exception {
		as("13909000503");
		JiuDianDetailActivity d = openHotel("外滩观景酒店");
		click(d, R.id.btn_app_detail_jiu_dian_see_map);
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		JSONObject hotel = server.store().first("hotels", "name", "外滩观景酒店");
		// The map intent is a geo URI built from the store's latitude and longitude, comma
		// separated.
		assertEquals("geo:" + hotel.getString("latitude") + "," + hotel.getString("longitude"), map.getDataString());
		click(d, R.id.btn_app_detail_jiu_dian_call_phone);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否需要呼叫02163215888?", text(dialog.findViewById(android.R.id.content), R.id.tv_need_call_title));
		// Cancel closes the call dialog without starting any activity.
		assertTrue(dialog.findViewById(R.id.btn_need_call_cancel).performClick());
		assertNull(shadowOf(d).getNextStartedActivity());
		click(d, R.id.btn_app_detail_jiu_dian_call_phone);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_need_call_ok).performClick());
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02163215888", call.getDataString());

		// Once the SIM is reported absent, the call button shows a toast and no dialog.
		shadowOf((TelephonyManager) d.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		click(d, R.id.btn_app_detail_jiu_dian_call_phone);
		assertEquals("请检查SIM卡是否安装", ShadowToast.getTextOfLatestToast());
	}

	/** J16, J17 and J22 on a hotel: collecting (kept for the next opening), sharing, the header, back. */
	@Test
	public void collectsSharesAndMovesItsHeader() throws Exception {
		long me = as("13909000504").getUserId();
		final JiuDianDetailActivity d = openHotel("童趣亲子公寓");
		final ImageView collect = (ImageView) d.findViewById(R.id.btn_app_detail_jiu_dian_collection);
		// Icons are compared by the resource id their drawable was created from.
		assertEquals(R.drawable.collection, shadowOf(collect.getDrawable()).getCreatedFromResId());
		click(d, R.id.btn_app_detail_jiu_dian_collection);
		waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.collection_selected);
		// Collecting a hotel stores a storeUps row with postType 124.
		assertEquals(124, server.store().first("storeUps", "userId", me).getInt("postType"));
		click(d, R.id.btn_app_detail_jiu_dian_share);
		waitForToast("分享成功");

		View body = d.findViewById(R.id.scroll_view_app_detail_activity_two_linearlayout);
		View header = d.findViewById(R.id.scroll_view_app_detail_activity_two_include);
		// A move from y 1000 up to 900 hides the header, and a move down to 1100 shows it again.
		long t = SystemClock.uptimeMillis();
		body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
		assertEquals(View.GONE, header.getVisibility());
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 1100, 0));
		assertEquals(View.VISIBLE, header.getVisibility());
		click(d, R.id.view_app_detail_activity_two_main);
		click(d, R.id.btn_detail_back);
		assertTrue(d.isFinishing());
		// Stops this screen now, because openHotel below replaces shown, so the @After method
		// would only stop the second one.
		shown.pause().stop();

		final JiuDianDetailActivity again = openHotel("童趣亲子公寓");
		// The list already marks the hotel as collected through storeUp 1 in the bean it passes.
		assertEquals(1, ((JiuDianBean) again.getIntent().getSerializableExtra("bean")).getStoreUp());
		final ImageView collect2 = (ImageView) again.findViewById(R.id.btn_app_detail_jiu_dian_collection);
		assertEquals(R.drawable.collection_selected, shadowOf(collect2.getDrawable()).getCreatedFromResId());
		click(again, R.id.btn_app_detail_jiu_dian_collection);
		waitFor(() -> shadowOf(collect2.getDrawable()).getCreatedFromResId() == R.drawable.collection);
		// The second tap removes the collection row from the store.
		assertEquals(0, count("storeUps", "userId", me));
	}

	/** J18's failure (a hotel that is gone) and J19's (the server can't be reached). */
	@Test
	public void failuresGiveTheirToasts() throws Exception {
		as("13909000505");
		// An id absent from the store makes the detail load fail with the first toast.
		JiuDianBean gone = new JiuDianBean();
		gone.setId(99999);
		open(JiuDianDetailActivity.class, new Intent().putExtra("bean", gone).putExtra("action", "ACTION_JIU_DIAN_DETAIL_REN_QI"));
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		JiuDianDetailActivity d = openHotel("欢乐谷亲子酒店");
		// Setting the http.proxyPort property is how the reply's request is made to fail, which
		// gives the second toast.
		System.setProperty("http.proxyPort", "1");
		type(d, R.id.et_app_reply_send_one_content, "好");
		click(d, R.id.btn_app_reply_send_one_send);
		waitForToast("请检查您的网络，或者服务器正在维护");
	}
}
