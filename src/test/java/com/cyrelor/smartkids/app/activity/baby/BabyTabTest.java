/*
 * Tests the baby tab, BabyActivity opened with a signed-in UserBean as "bean", and supplies the
 * fixtures BabyInfoTest imports. The fixtures build state on the test backend through the app's
 * own HttpOption. parent() registers, creates a baby and signs in; relative() attaches a second
 * user to that baby; signedToday() posts the day's sign-in; addRecord() stores growth records;
 * babyTab() opens the tab past its greeting. Each test drives the tab's buttons, waits for views
 * or toasts, and reads server.store() to check what was saved. The helpers post as the session's
 * user, so a record or sign-in must follow the sign-in of the user it belongs to.
 */
package com.cyrelor.smartkids.app.activity.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.HttpOption;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/** The baby tab (jobs 15-21, 25): BabyActivity as MainActivity opens it, with the user as "bean". */
public class BabyTabTest extends AppTestCase {

	static Resources res() {
		// Resources of the Robolectric application, used to read the same string arrays the
		// screens index into.
		return RuntimeEnvironment.getApplication().getResources();
	}

	static String text(Activity a, int id) {
		// Casts to TextView, so it also serves buttons and edit fields, which extend it; a view of
		// any other type throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int shown(Activity a, int id) {
		// Returns View.VISIBLE, INVISIBLE or GONE, compared directly in the asserts.
		return a.findViewById(id).getVisibility();
	}

	/** A call to the backend replacement through the app's own HttpOption (the session's user). */
	static String post(String path, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		// keyValues are read as key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// Every value is sent as a string; the response text is returned, though most callers
		// ignore it.
		return HttpOption.getResponseForPost("http://server.example/smart/" + path, params);
	}

	/** The birthday the date picker would give for that many days ago ("yyyy-M-d"). */
	static String daysAgo(int days) {
		// Uses the current date in the default time zone. With the birth day counted as day one,
		// daysAgo(9) gives a baby shown as 10 days old.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		// Month and day are unpadded, the same form the date picker writes.
		return new SimpleDateFormat("yyyy-M-d").format(c.getTime());
	}

	/**
	 * A parent (role 1) who registered, created the baby (sex 1 boy / 2 girl, with a photo when
	 * asked) as CreateBabyActivity does, and signed in.
	 */
	static UserBean parent(String phone, String nick, int sex, String birthday, boolean photo) throws Exception {
		// Signs in without a nick first, so the identity and baby requests go out as this user.
		signedIn(phone, null);
		// Identity 1 is the role this fixture gives parents; relative() posts a different one.
		post("userBasic/addIdentity", "userIdentity", "1");
		Map<String, Object> baby = new HashMap<String, Object>();
		baby.put("bondPhone", phone);
		baby.put("babyNick", nick);
		// Sex is sent as text, 1 or 2.
		baby.put("babySex", sex + "");
		baby.put("birthday", birthday);
		// Only on request: a real 8 by 8 PNG in a temp file deleted when the JVM exits. Its width
		// is what showsThePhoto looks for.
		if (photo) {
			File file = File.createTempFile("baby", ".png");
			file.deleteOnExit();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
			baby.put("imageFile", file);
		}
		// The baby is created with the put helper, whose Object map lets the photo file travel
		// with the text fields.
		HttpOption.getResponseForPut("http://api.example/smart/babyBasic/addBaby", baby);
		// Signing in again returns the user with the new baby attached, which babyTab and later
		// assertions read through getBabyBean().
		return signedIn(phone, nick);
	}

	/** A relative who found the parent's baby and follows it with the last role of the list. */
	static UserBean relative(String phone, UserBean parent) throws Exception {
		signedIn(phone, null);
		// The role is 30 plus the number of entries in array_position; the greeting test expects
		// the last entry of that array back for this role.
		int role = 30 + res().getStringArray(R.array.array_position).length;
		// babyid is the parent's baby id, so the relative follows that same baby.
		post("friendHasBabyAction/updateuserIdentity", "userIdentity", role + "", "babyid",
				parent.getBabyBean().getBabyId() + "");
		return signedIn(phone, "");
	}

	/** Signs the user in for today (as on another visit) and signs in again. */
	static UserBean signedToday(String phone) throws Exception {
		// Posted as the session's user. The second sign-in then returns a bean already signed for
		// today, so the tab opens with the detail buttons shown.
		post("signBasic/sendSign", "integralUP", "1", "isSign", "1");
		return signedIn(phone, "");
	}

	static void addRecord(double height, double weight, double outTime, int condition) {
		// Stored against the signed-in user's baby with integralUP 0. The doubles go through
		// string concatenation, so 70 is sent as "70.0".
		post("babyRecord/addBabyRecord", "height", height + "", "weight", weight + "", "outTime", outTime + "",
				"condition", condition + "", "integralUP", "0");
	}

	/** The baby tab with the greeting over (3 s), as MainActivity opens it. */
	static BabyActivity babyTab(UserBean user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyActivity.class).putExtra("bean", user);
		final BabyActivity a = open(BabyActivity.class, intent);
		// The greeting view hides itself after its delay; waiting for GONE hands back a tab
		// already on its summary.
		waitFor(() -> shown(a, R.id.view_baby_activity_bottom_one) == View.GONE);
		return a;
	}

	static JSONObject stored(String table, long id) {
		// Looks up one stored row by table and id.
		return server.store().find(table, id);
	}

	static Dialog dialog() {
		// Only the most recent dialog is reachable this way.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void greetingShowsRoleTimeNickAndAgeThenTheSummary() throws Exception {
		UserBean parent = parent("13904000101", "豆豆", 1, daysAgo(9), false);
		// Opened directly rather than through babyTab, because the greeting itself is under test.
		BabyActivity a = open(BabyActivity.class, new Intent(RuntimeEnvironment.getApplication(), BabyActivity.class)
				.putExtra("bean", parent));
		String[] roles = res().getStringArray(R.array.array_position);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Maps the current hour to the array_when index with boundaries at 6, 8, 12, 14, 18 and
		// 21; for example, 13 → 3 and 22 → 6.
		int when = hour < 6 ? 0 : hour < 8 ? 1 : hour < 12 ? 2 : hour < 14 ? 3 : hour < 18 ? 4 : hour < 21 ? 5 : 6;
		assertEquals(View.VISIBLE, shown(a, R.id.view_baby_activity_bottom_one));
		assertEquals(roles[0], text(a, R.id.tv_zhao_hu_user_identity));
		assertEquals(res().getStringArray(R.array.array_when)[when], text(a, R.id.tv_zhao_hu_when));
		assertEquals("豆豆", text(a, R.id.tv_zhao_hu_baby_nick));
		// daysAgo(9) plus the birth day itself gives 10.
		assertEquals("10天", text(a, R.id.tv_zhao_hu_baby_today_old));
		waitFor(() -> shown(a, R.id.view_baby_activity_bottom_one) == View.GONE);
		// After the greeting, the summary and the sign button appear, because this fresh parent
		// has not signed today.
		assertEquals(View.VISIBLE, shown(a, R.id.view_baby_activity_bottom_two));
		assertEquals(View.VISIBLE, shown(a, R.id.btn_baby_sign));

		UserBean aunt = relative("13904000102", parent);
		BabyActivity b = open(BabyActivity.class, new Intent(RuntimeEnvironment.getApplication(), BabyActivity.class)
				.putExtra("bean", aunt));
		String last = roles[roles.length - 1];
		// The greeting shortens the last role when it is "其他亲属"; any other last entry is expected
		// as it stands.
		assertEquals("其他亲属".equals(last) ? "亲属" : last, text(b, R.id.tv_zhao_hu_user_identity));
		assertEquals("豆豆", text(b, R.id.tv_zhao_hu_baby_nick));
	}

	@Test
	public void summaryShowsSignSexNickAndTheLatestRecord() throws Exception {
		parent("13904000111", "小米", 1, "2025-5-10", false);
		// Two records: the summary shows only the second, latest one, and its condition 2 is named
		// on screen.
		addRecord(70.5, 8.2, 20, 1);
		addRecord(72.5, 8.6, 30, 2);
		BabyActivity a = babyTab(signedIn("13904000111", ""));
		// The record time is today's date in the year-month-day pattern, since both records were
		// posted during the test.
		String day = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
		assertEquals("金牛座", text(a, R.id.tv_basic_info_birthday));
		assertEquals("男", text(a, R.id.tv_basic_info_baby_sex));
		assertEquals("小米", text(a, R.id.tv_basic_info_baby_nick));
		assertEquals("72.5cm", text(a, R.id.tv_basic_info_height));
		assertEquals("8.6kg", text(a, R.id.tv_basic_info_weight));
		assertEquals("30.0min", text(a, R.id.tv_basic_info_out_time));
		assertEquals("感冒", text(a, R.id.tv_basic_info_condition));
		assertEquals(day, text(a, R.id.tv_basic_info_record_time));

		// A second parent with no records: every record field falls back to the same placeholder.
		BabyActivity b = babyTab(parent("13904000112", "朵朵", 2, "2024-12-25", false));
		assertEquals("摩羯座", text(b, R.id.tv_basic_info_birthday));
		assertEquals("女", text(b, R.id.tv_basic_info_baby_sex));
		for (int id : new int[] {R.id.tv_basic_info_height, R.id.tv_basic_info_weight, R.id.tv_basic_info_out_time,
				R.id.tv_basic_info_condition, R.id.tv_basic_info_record_time}) {
			assertEquals("未记录", text(b, id));
		}
	}

	@Test
	public void dailySignInShowsTheSignedStateAndCountsOncePerDay() throws Exception {
		UserBean parent = parent("13904000121", "乐乐", 1, daysAgo(30), false);
		BabyActivity a = babyTab(parent);
		// This parent has not signed today, so the tab starts with the sign view and without the
		// mood field or the detail button.
		assertEquals(View.VISIBLE, shown(a, R.id.view_baby_activity_center_one));
		assertEquals(View.GONE, shown(a, R.id.et_baby_feeling_context));
		assertEquals(View.GONE, shown(a, R.id.btn_show_baby_detail_info));
		click(a, R.id.btn_baby_sign);
		// The button hides once the sign-in reply is handled; then the centre view gives way to
		// the right-hand panel with the detail buttons.
		waitFor(() -> shown(a, R.id.btn_baby_sign) == View.GONE);
		assertEquals(View.GONE, shown(a, R.id.view_baby_activity_center_one));
		assertEquals(View.VISIBLE, shown(a, R.id.view_baby_activity_right));
		assertEquals(View.VISIBLE, shown(a, R.id.btn_show_baby_detail_info));
		assertEquals(View.VISIBLE, shown(a, R.id.btn_show_baby_info_record));
		// The unfollow button is hidden for this parent; the unfollow test shows it for a
		// relative.
		assertEquals(View.GONE, shown(a, R.id.btn_show_baby_attention));
		JSONObject user = stored("users", parent.getUserId());
		List<JSONObject> points = server.store().where("integrals", "userId", parent.getUserId());
		// The server keeps today's date as signDay and exactly one points row.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), user.getString("signDay"));
		assertEquals(1, points.size());
		// a sign-in earns 10, within the limit the app sends (level 1, help stage 0: 1 * 100 + 1 * 180)
		assertEquals(10, points.get(0).getInt("integral"));

		// Signing in again the same day reports isSign 1, and a new tab opens straight to the
		// signed state without a sign button.
		UserBean again = signedIn("13904000121", "");
		assertEquals(1, again.getIsSign());
		BabyActivity b = babyTab(again);
		assertEquals(View.GONE, shown(b, R.id.btn_baby_sign));
		assertEquals(View.VISIBLE, shown(b, R.id.btn_show_baby_detail_info));
	}

	@Test
	public void todaysMoodIsPostedOpenOrPrivate() throws Exception {
		parent("13904000131", "糖糖", 2, daysAgo(100), false);
		UserBean user = signedToday("13904000131");
		BabyActivity a = babyTab(user);
		Date now = new Date();
		click(a, R.id.btn_show_baby_feeling);
		assertEquals(View.VISIBLE, shown(a, R.id.view_baby_activity_center_one));
		// The date labels show the current year, zero-padded month and day.
		assertEquals(new SimpleDateFormat("yyyy").format(now), text(a, R.id.tv_feeling_year));
		assertEquals(new SimpleDateFormat("MM").format(now), text(a, R.id.tv_feeling_month));
		assertEquals(new SimpleDateFormat("dd").format(now), text(a, R.id.tv_feeling_day));
		type(a, R.id.et_baby_feeling_context, "今天很开心");
		click(a, R.id.btn_publish_feeling);
		// The mood dialog has an open and a private button, and pressing one sends the mood, so
		// performClick must find a listener.
		assertTrue(dialog().findViewById(R.id.btn_feeling_open).performClick());
		waitForToast("发送心情成功");
		// After sending, the mood view closes and the text field is cleared.
		assertEquals(View.GONE, shown(a, R.id.view_baby_activity_center_one));
		assertEquals("", text(a, R.id.et_baby_feeling_context));

		// The store is polled for the new row rather than read once.
		waitFor(() -> server.store().where("moods", "userId", user.getUserId()).size() == 1);

		// a relative of the same baby posts a private one
		relative("13904000132", user);
		// The relative signs today as well, then posts through the same dialog with the private
		// button. The stored row carries the parent's baby id, so moods are filed under the
		// followed baby.
		UserBean aunt = signedToday("13904000132");
		BabyActivity b = babyTab(aunt);
		click(b, R.id.btn_show_baby_feeling);
		type(b, R.id.et_baby_feeling_context, "有点困");
		click(b, R.id.btn_publish_feeling);
		assertTrue(dialog().findViewById(R.id.btn_feeling_not_open).performClick());
		waitFor(() -> server.store().where("moods", "userId", aunt.getUserId()).size() == 1);
		JSONObject open = server.store().where("moods", "userId", user.getUserId()).get(0);
		JSONObject closed = server.store().where("moods", "userId", aunt.getUserId()).get(0);
		assertEquals("今天很开心", open.getString("content"));
		// isOpen is 1 for the open button and 0 for the private one.
		assertEquals(1, open.getInt("isOpen"));
		assertEquals("有点困", closed.getString("content"));
		assertEquals(0, closed.getInt("isOpen"));
		assertEquals(user.getBabyBean().getBabyId(), closed.getLong("babyId"));
	}

	@Test
	public void moodHistoryListsTheMoodsNewestFirst() throws Exception {
		parent("13904000141", "果果", 1, daysAgo(200), false);
		UserBean user = signedToday("13904000141");
		// Two moods are posted straight to the server after the day's sign-in, both with
		// integralUP 0; the second is private.
		post("signBasic/sendSign", "isOpen", "1", "content", "第一条", "integralUP", "0");
		post("signBasic/sendSign", "isOpen", "0", "content", "第二条", "integralUP", "0");
		BabyActivity a = babyTab(user);
		click(a, R.id.btn_show_baby_feeling);
		// The history button sits in the mood view, which has to be opened first.
		click(a, R.id.btn_hoistory_feeling);
		Intent next = nextScreen(a);
		assertEquals(BabyHistoryFeelingActivity.class.getName(), next.getComponent().getClassName());
		BabyHistoryFeelingActivity h = open(BabyHistoryFeelingActivity.class, next);
		ListView list = (ListView) h.findViewById(R.id.lv_baby_history_feeling_record);
		// Newest first: the later, private mood is row 1 and the earlier, open one is row 2. Each
		// row shows today's unpadded day number.
		String[] contents = {"第二条", "第一条"};
		String[] labels = {"不公开", "公开"};
		for (int i = 0; i < 2; i++) {
			// the list's first row is XListView's header
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(contents[i], ((TextView) row.findViewById(R.id.tv_history_feeling_content)).getText().toString());
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.tv_history_feeling_is_open)).getText().toString());
			assertEquals(new SimpleDateFormat("d").format(new Date()),
					((TextView) row.findViewById(R.id.tv_history_feeling_day)).getText().toString());
		}
		// The back button finishes the history screen.
		click(h, R.id.btn_back_baby_history_feeling_record);
		assertTrue(h.isFinishing());
	}

	@Test
	public void photoSlideshowPlaysTheBabysPhotos() throws Exception {
		// photo true uploads the 8 by 8 PNG from parent().
		parent("13904000151", "贝贝", 1, daysAgo(60), true);
		UserBean user = signedToday("13904000151");
		// The first photo's big image path, read from the signed-in bean before the tab opens.
		String path = user.getBabyBean().getBabyPhotoBeans().get(0).getBigImagePath();
		BabyActivity a = babyTab(user);
		// The background is polled until it shows the uploaded bitmap rather than the placeholder.
		waitFor(() -> showsThePhoto(a.findViewById(R.id.iv_baby_activity_main_bg)));
		// The tab also saves that path under main_bg in the smartkids_info preferences.
		assertEquals(path, SharedPreferencesUtils.getString(a, "smartkids_info", "main_bg"));
		click(a, R.id.btn_show_view_play_photo);
		Intent next = nextScreen(a);
		assertEquals(BabyPhotoPlayActivity.class.getName(), next.getComponent().getClassName());
		// The player receives the baby bean, not the user, under the same "bean" key.
		assertEquals(path, ((BabyBean) next.getSerializableExtra("bean")).getBabyPhotoBeans().get(0).getBigImagePath());
		BabyPhotoPlayActivity p = open(BabyPhotoPlayActivity.class, next);
		waitFor(() -> showsThePhoto(p.findViewById(R.id.iv_baby_photo_play)));
		click(p, R.id.btn_close_baby_photo_play);
		assertTrue(p.isFinishing());
	}

	/** The view shows the 8 x 8 photo parent() uploaded (the placeholder art is 24 x 24). */
	static boolean showsThePhoto(View view) {
		// A drawable that is not a bitmap, or a bitmap of any other width, counts as not showing
		// the photo.
		Drawable d = ((ImageView) view).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
	}

	@Test
	public void detailPanelShowsTheBabyAndChartsElevenRecords() throws Exception {
		parent("13904000161", "安安", 1, "2025-5-10", false);
		// Eleven records, each 1 cm, 0.5 kg and 1 minute more than the last, all with condition 1.
		for (int i = 0; i < 11; i++) {
			addRecord(60 + i, 6 + i * 0.5, 10 + i, 1);
		}
		UserBean user = signedToday("13904000161");
		BabyActivity a = babyTab(user);
		click(a, R.id.btn_show_baby_detail_info);
		assertEquals(View.VISIBLE, shown(a, R.id.view_baby_activity_detail_info));
		assertEquals(View.GONE, shown(a, R.id.view_baby_activity_bottom_two));
		assertEquals(View.GONE, shown(a, R.id.view_baby_activity_right));
		Calendar birth = Calendar.getInstance();
		birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse("2025-05-10"));
		// Whole days since local midnight of the birthday, floored, plus one for the birth day
		// itself. days / 7 is then the week index into mum_do_you_know_0_144; for example, 71 days
		// → week 10.
		int days = (int) ((System.currentTimeMillis() - birth.getTimeInMillis()) / 86400000L) + 1;
		assertEquals("安安", text(a, R.id.tv_detail_info_baby_nick));
		assertEquals("男", text(a, R.id.tv_detail_info_baby_sex));
		assertEquals("2025-05-10", text(a, R.id.tv_detail_info_birthday));
		// Here the panel labels the age as a day count and the sign as a star sign.
		assertEquals("天数", text(a, R.id.tv_detail_info_birthday_change_one));
		assertEquals(days + "天", text(a, R.id.tv_detail_info_birthday_old));
		assertEquals("星座", text(a, R.id.tv_detail_info_birthday_change_two));
		assertEquals("金牛座", text(a, R.id.tv_detail_info_birthday_name));
		assertEquals(res().getStringArray(R.array.mum_do_you_know_0_144)[days / 7], text(a, R.id.tv_detail_info_suggest));
		final RelativeLayout chart = (RelativeLayout) a.findViewById(R.id.view_baby_record_chart);
		// The chart view is added once the records load, and its xs array must hold all eleven
		// points.
		waitFor(() -> chart.getChildCount() == 1 && xs(chart.getChildAt(0)).length == 11);
		// oldest first, from the first record's 60 cm to the eleventh's 70 cm
		List<double[]> lines = field(chart.getChildAt(0), "ys");
		assertEquals(60, lines.get(0)[0], 0.001);
		assertEquals(70, lines.get(0)[10], 0.001);
		View drawn = chart.getChildAt(0);
		// Laying the view out at 480 by 360 and drawing it into a bitmap runs its drawing code;
		// this part of the test checks only that drawing does not throw.
		drawn.layout(0, 0, 480, 360);
		drawn.draw(new Canvas(Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888)));
		// Closing the panel brings the bottom summary back.
		click(a, R.id.btn_close_baby_detail_info);
		assertEquals(View.GONE, shown(a, R.id.view_baby_activity_detail_info));
		assertEquals(View.VISIBLE, shown(a, R.id.view_baby_activity_bottom_two));

		// a relative sees the same baby's chart
		relative("13904000162", user);
		// The relative's tab loads the same eleven records, since they are stored under the shared
		// baby.
		BabyActivity b = babyTab(signedToday("13904000162"));
		click(b, R.id.btn_show_baby_detail_info);
		final RelativeLayout other = (RelativeLayout) b.findViewById(R.id.view_baby_record_chart);
		waitFor(() -> other.getChildCount() == 1 && xs(other.getChildAt(0)).length == 11);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object chartView, String name) {
		try {
			Field f = chartView.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// Unchecked cast: the value is checked against the caller's expected type only when it
			// is used.
			return (T) f.get(chartView);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static double[] xs(View chartView) {
		// The chart's x values, one per record point.
		return field(chartView, "xs");
	}

	@Test
	public void aRelativeUnfollowsTheBaby() throws Exception {
		UserBean parent = parent("13904000251", "壮壮", 1, daysAgo(400), false);
		relative("13904000252", parent);
		// The relative signs today, so the tab opens past the sign view.
		UserBean grandma = signedToday("13904000252");
		BabyActivity a = babyTab(grandma);
		// For a relative, the unfollow button is visible while the edit and record buttons are
		// INVISIBLE, so they still take space in the layout.
		assertEquals(View.VISIBLE, shown(a, R.id.btn_show_baby_attention));
		assertEquals(View.INVISIBLE, shown(a, R.id.btn_show_baby_info_change));
		assertEquals(View.INVISIBLE, shown(a, R.id.btn_show_baby_info_record));
		click(a, R.id.btn_show_baby_attention);
		// The dialog's cancel-attention button sends the unfollow request.
		assertTrue(dialog().findViewById(R.id.btn_cancel_attention).performClick());
		waitForToast("成功取消关注");
		// After the success toast, the tab starts the login screen and finishes itself.
		assertEquals(LoginActivity.class.getName(), nextScreen(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Only the relative's link is cleared: their babyId becomes 0 and a fresh sign-in returns
		// no baby bean, while the parent's babyId is unchanged.
		assertEquals(0, stored("users", grandma.getUserId()).getLong("babyId"));
		assertNull(signedIn("13904000252", null).getBabyBean());
		assertEquals(parent.getBabyBean().getBabyId(), stored("users", parent.getUserId()).getLong("babyId"));
	}

	@Test
	public void emptyMoodGivesItsToast() throws Exception {
		parent("13904000191", "嘟嘟", 1, daysAgo(20), false);
		BabyActivity a = babyTab(signedToday("13904000191"));
		click(a, R.id.btn_show_baby_feeling);
		// Two spaces only: the tab treats whitespace as empty, shows the toast and opens no
		// dialog.
		type(a, R.id.et_baby_feeling_context, "  ");
		click(a, R.id.btn_publish_feeling);
		waitForToast("心情内容不能为空");
		assertNull(dialog());
	}

	@Test
	public void refusalsAndANetworkFailureGiveTheirToasts() throws Exception {
		UserBean user = parent("13904000201", "牛牛", 1, daysAgo(50), false);
		BabyActivity a = babyTab(user);
		// A sign-in for today is posted directly, so the tab still offers the sign button but the
		// server refuses the second sign-in of the day.
		post("signBasic/sendSign", "integralUP", "1", "isSign", "1");
		click(a, R.id.btn_baby_sign);
		waitForToast("签到失败");
		// After the refusal the sign button stays visible.
		assertEquals(View.VISIBLE, shown(a, R.id.btn_baby_sign));
		// The mood history and photo player refuse with toasts when there are no moods or photos,
		// and neither click starts a screen.
		click(a, R.id.btn_hoistory_feeling);
		waitForToast("您未发表过任何心情");
		click(a, R.id.btn_show_view_play_photo);
		waitForToast("没有可播放的宝宝照片");
		assertNull(shadowOf(a).getNextStartedActivity());
		// Sets the system proxy port to 1; the next request is then expected to fail with the
		// network toast.
		System.setProperty("http.proxyPort", "1");
		click(a, R.id.btn_baby_sign);
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		// Running the main looper's pending tasks first shows that the failure does not finish the
		// tab.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
	}
}
