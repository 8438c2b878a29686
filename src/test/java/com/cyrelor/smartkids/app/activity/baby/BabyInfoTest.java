/*
 * Drives the screens reached from the baby tab's detail panel under Robolectric: the basics
 * editor, the growth-record form and the advice page. Each test builds its users and baby with
 * BabyTabTest's helpers and opens the tab. fromDetail then opens the panel, waits for its chart,
 * taps a button and returns the intent to open. Edits pass through a confirmation dialog that
 * confirm() accepts. The test then waits for the result toast before reading server.store() and
 * the tab's views, which are expected to update without reopening the tab. Validation and refusal
 * cases check the toast and that nothing was stored.
 */
package com.cyrelor.smartkids.app.activity.baby;

import static com.cyrelor.smartkids.app.activity.baby.BabyTabTest.addRecord;
import static com.cyrelor.smartkids.app.activity.baby.BabyTabTest.babyTab;
import static com.cyrelor.smartkids.app.activity.baby.BabyTabTest.parent;
import static com.cyrelor.smartkids.app.activity.baby.BabyTabTest.relative;
import static com.cyrelor.smartkids.app.activity.baby.BabyTabTest.res;
import static com.cyrelor.smartkids.app.activity.baby.BabyTabTest.shown;
import static com.cyrelor.smartkids.app.activity.baby.BabyTabTest.signedToday;
import static com.cyrelor.smartkids.app.activity.baby.BabyTabTest.text;
import static com.cyrelor.smartkids.app.activity.baby.BabyTabTest.xs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/** The screens the detail panel opens (jobs 22-24): edit the basics, add a record, advice. */
public class BabyInfoTest extends AppTestCase {

	/** The detail panel opened (the records loaded) and one of its buttons tapped: the next screen. */
	static Intent fromDetail(BabyActivity a, int button) {
		// Opens the tab's detail panel. Its record chart gets its single child view only after the
		// records load, so the button is tapped only once that load has finished.
		click(a, R.id.btn_show_baby_detail_info);
		final RelativeLayout chart = (RelativeLayout) a.findViewById(R.id.view_baby_record_chart);
		waitFor(() -> chart.getChildCount() == 1);
		click(a, button);
		// nextScreen hands back the intent the tap started; callers check its target class and
		// pass it to open().
		return nextScreen(a);
	}

	/** Taps a radio button (it has no click listener of its own). */
	static void choose(Activity a, int id) {
		RadioButton button = (RadioButton) a.findViewById(id);
		// performClick stands in for a tap, and the assertion fails the test at once if the button
		// did not become checked.
		button.performClick();
		assertTrue(button.isChecked());
	}

	/** No confirmation dialog has been shown (only, maybe, the progress dialog). */
	static void noConfirmation() {
		// Only the latest dialog is inspected. A progress dialog has no confirmation title view,
		// so it passes; a confirmation dialog shown after it fails the check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog == null || dialog.findViewById(R.id.tv_change_baby_info_dialog_title) == null);
	}

	/**
	 * Checks that the latest dialog is the confirmation with the given title, then presses its
	 * submit button. performClick returns true only when a click listener ran, so a submit button
	 * without one fails here.
	 */
	static Dialog confirm(String title) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_change_baby_info_dialog_title)).getText().toString());
		assertTrue(dialog.findViewById(R.id.btn_change_baby_info_dialog_submit).performClick());
		return dialog;
	}

	@Test
	public void theParentEditsTheBabysBasics() throws Exception {
		// The baby is created with sex 1; the edit below switches to the female radio button,
		// which the server then stores as 2.
		parent("13904000221", "旺旺", 1, "2025-5-10", false);
		UserBean user = signedToday("13904000221");
		BabyActivity tab = babyTab(user);
		// The basics editor is reached through the detail panel, and the intent's component names
		// the screen opened next.
		Intent next = fromDetail(tab, R.id.btn_show_baby_info_change);
		assertEquals(BabyInfoChangeActivity.class.getName(), next.getComponent().getClassName());
		BabyInfoChangeActivity a = open(BabyInfoChangeActivity.class, next);
		assertEquals("旺旺", text(a, R.id.et_baby_basic_info_change_baby_nick));
		// The birthday was sent unpadded at creation, yet the editor shows month and day
		// zero-padded.
		assertEquals("2025-05-10", text(a, R.id.btn_baby_basic_info_change_birthday));
		type(a, R.id.et_baby_basic_info_change_baby_nick, "旺仔");
		choose(a, R.id.rb_baby_basic_info_change_baby_female);
		// The two birthday-flag choices are kept in local preferences: the asserts further down
		// read both back as 1 from smartkids_info.
		choose(a, R.id.rb_baby_basic_info_change_birthday_flag_one_month);
		choose(a, R.id.rb_baby_basic_info_change_birthday_flag_two_chinese);
		click(a, R.id.btn_baby_basic_info_change_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 is January. After confirming, the button
		// shows month 1 without padding, which is why the wait below compares against the unpadded
		// form.
		picker.updateDate(2025, 0, 28);
		assertTrue(picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// The test polls until the label shows the picked day instead of reading it straight after
		// the click.
		waitFor(() -> "2025-1-28".equals(text(a, R.id.btn_baby_basic_info_change_birthday)));
		// Submitting shows a confirmation dialog; confirm() below accepts it before the result
		// toast is awaited.
		click(a, R.id.btn_baby_basic_info_change_submit);
		confirm("您是否要修改宝宝基本信息");
		waitForToast("更新成功");

		// The server copy is read back by the baby's id. The birthday is now stored zero-padded
		// with a midnight time.
		JSONObject baby = server.store().find("babies", user.getBabyBean().getBabyId());
		assertEquals("旺仔", baby.getString("babyNick"));
		assertEquals(2, baby.getInt("babySex"));
		assertEquals("2025-01-28 00:00:00", baby.getString("babyBirthday"));
		// Both flags were chosen above, so each preference key holds 1.
		assertEquals(1, SharedPreferencesUtils.getInt(a, "smartkids_info", "birthday_flag_one"));
		assertEquals(1, SharedPreferencesUtils.getInt(a, "smartkids_info", "birthday_flag_two"));
		// the tab shows the change: nick, sex, the zodiac of 2025 (snake) and the age in months
		waitFor(() -> "旺仔".equals(text(tab, R.id.tv_basic_info_baby_nick)));
		assertEquals("女", text(tab, R.id.tv_basic_info_baby_sex));
		assertEquals("蛇", text(tab, R.id.tv_basic_info_birthday));
		// The age label is checked against CommonUtil.getTotalDay with last argument 1 plus the
		// month suffix, so the expectation follows that helper on whatever day the test runs.
		assertEquals(CommonUtil.getTotalDay("2025-01-28", "yyyy-MM-dd", 1) + "月", text(tab, R.id.tv_detail_info_birthday_old));
		// Closing the editor finishes it; the tab stayed open and is used next.
		click(a, R.id.btn_close_baby_info_change);
		assertTrue(a.isFinishing());
		// and the advice gives the girl's ranges
		click(tab, R.id.btn_show_baby_info_suggest);
		BabyInfoSuggestActivity s = open(BabyInfoSuggestActivity.class, nextScreen(tab));
		// Index into the girl's 0-36 table: the count is cut to whole weeks, then divided by 30.
		// For example, 71 → 10 weeks → 70 → month 2, the same index the age-and-sex test uses.
		int month = CommonUtil.getTotalDay("2025-01-28", "yyyy-MM-dd", 0) / 7 * 7 / 30;
		// Each table entry is a comma-separated row; field 0 is the height range the screen shows.
		assertEquals(res().getStringArray(R.array.zhi_biao_girl_0_36)[month].split(",")[0],
				text(s, R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_height));
	}

	@Test
	public void theParentAddsAGrowthRecord() throws Exception {
		parent("13904000231", "丁丁", 1, "2025-5-10", false);
		// One earlier record with condition 1, so the form starts prefilled and its list has one
		// row.
		addRecord(70, 8.5, 20, 1);
		UserBean user = signedToday("13904000231");
		BabyActivity tab = babyTab(user);
		Intent next = fromDetail(tab, R.id.btn_show_baby_info_record);
		assertEquals(BabyInfoRecordActivity.class.getName(), next.getComponent().getClassName());
		// The panel passes integralUP 280 to the record screen, the same 1 * 100 + 1 * 180 limit
		// the sign-in test in BabyTabTest describes.
		assertEquals(280, next.getIntExtra("integralUP", 0));
		BabyInfoRecordActivity a = open(BabyInfoRecordActivity.class, next);
		// The form is prefilled from the latest record. Whole numbers come back with a trailing .0
		// (70 → "70.0", 20 → "20.0"), while 8.5 stays as it is.
		assertEquals("8.5", text(a, R.id.et_change_baby_basic_info_record_weight));
		assertEquals("70.0", text(a, R.id.et_change_baby_basic_info_record_height));
		assertEquals("20.0", text(a, R.id.et_change_baby_basic_info_record_out_time));
		assertEquals("健康", text(a, R.id.btn_change_baby_basic_info_record_condition));
		ListView list = (ListView) a.findViewById(R.id.lv_baby_basic_info_record);
		assertEquals(1, list.getAdapter().getCount());

		type(a, R.id.et_change_baby_basic_info_record_weight, "9.1");
		type(a, R.id.et_change_baby_basic_info_record_height, "72.3");
		type(a, R.id.et_change_baby_basic_info_record_out_time, "35");
		click(a, R.id.btn_change_baby_basic_info_record_condition);
		// The condition picker is a PopupWindow, so it is fetched from the application shadow
		// rather than from the activity's views.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView conditions = (ListView) pop.getContentView().findViewById(R.id.lv_pop_user_identity);
		// The popup has one list entry per item of the baby_condition array.
		assertEquals(res().getStringArray(R.array.baby_condition).length, conditions.getAdapter().getCount());
		// Picks position 2 without a row view. The button then shows that entry, and the stored
		// condition checked below is 3, one more than the position.
		conditions.performItemClick(null, 2, 2);
		// Choosing an entry dismisses the popup.
		assertFalse(pop.isShowing());
		assertEquals("发烧", text(a, R.id.btn_change_baby_basic_info_record_condition));
		click(a, R.id.btn_change_baby_basic_info_record_submit);
		confirm("您是否要修改宝宝记录信息");
		waitForToast("更新成功");

		// The list reloads after the success toast. The new record is row 0, so rows run newest
		// first.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("9.1kg", ((TextView) row.findViewById(R.id.tv_item_baby_record_weight)).getText().toString());
		assertEquals("发烧", ((TextView) row.findViewById(R.id.tv_item_baby_record_condition)).getText().toString());
		// The store is expected to list records in insertion order, so index 1 is the one just
		// added.
		List<JSONObject> records = server.store().where("babyRecords", "babyId", user.getBabyBean().getBabyId());
		assertEquals(2, records.size());
		JSONObject added = records.get(1);
		assertEquals(9.1, added.getDouble("weight"), 0.001);
		assertEquals(72.3, added.getDouble("height"), 0.001);
		// The out time was typed as 35 and is stored as a number.
		assertEquals(35, added.getDouble("outTime"), 0.001);
		assertEquals(3, added.getInt("condition"));
		// the tab shows the new record and charts both
		waitFor(() -> "72.3cm".equals(text(tab, R.id.tv_basic_info_height)));
		// The tab updates from the new record without being reopened: the height with its cm
		// suffix, the condition name, and a chart whose x array now holds both records.
		assertEquals("发烧", text(tab, R.id.tv_basic_info_condition));
		RelativeLayout chart = (RelativeLayout) tab.findViewById(R.id.view_baby_record_chart);
		assertEquals(2, xs(chart.getChildAt(0)).length);
	}

	@Test
	public void adviceAndRangesFollowTheBabysAgeAndSex() throws Exception {
		// daysAgo(70) gives a birthday 70 days back. The screen counts the birth day as day 1, so
		// the child is 71 days old.
		parent("13904000241", "小宝", 1, BabyTabTest.daysAgo(70), false);
		BabyActivity tab = babyTab(signedToday("13904000241"));
		BabyInfoSuggestActivity a = open(BabyInfoSuggestActivity.class, fromDetail(tab, R.id.btn_show_baby_info_suggest));
		// 71 days old: week 10, month 2
		String[] boy = res().getStringArray(R.array.zhi_biao_boy_0_36)[2].split(",");
		// The care and feeding texts are indexed by week (10), the measurement ranges by month
		// (2).
		assertEquals(res().getStringArray(R.array.hu_li_0_144)[10], text(a, R.id.tv_baby_basic_info_detail_sugggest_hu_li));
		assertEquals(res().getStringArray(R.array.wei_yang_0_144)[10], text(a, R.id.tv_baby_basic_info_detail_sugggest_wei_yang));
		assertEquals(boy[0], text(a, R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_height));
		assertEquals(boy[1], text(a, R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_weight));
		// At this age the sit-down height row is hidden, so boy[2] is not checked; fields 3 and 4
		// fill the next two labels.
		assertEquals(View.GONE, shown(a, R.id.view_baby_basic_info_detail_sugggest_zhi_biao_sit_down_height));
		assertEquals(boy[3], text(a, R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_head));
		assertEquals(boy[4], text(a, R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_body));
		click(a, R.id.btn_close_baby_info_suggest);
		assertTrue(a.isFinishing());

		// A second, separate parent and tab in the same test, this time a girl whose age is past
		// the 144-week tables.
		parent("13904000242", "妞妞", 2, BabyTabTest.daysAgo(1500), false);
		tab = babyTab(signedToday("13904000242"));
		a = open(BabyInfoSuggestActivity.class, fromDetail(tab, R.id.btn_show_baby_info_suggest));
		// 1501 days old: the second year after week 144
		String[] girl = res().getStringArray(R.array.zhi_biao_girl_0_3)[1].split(",");
		assertEquals(res().getStringArray(R.array.hu_li_0_3)[1], text(a, R.id.tv_baby_basic_info_detail_sugggest_hu_li));
		assertEquals(res().getStringArray(R.array.wei_yang_0_3)[1], text(a, R.id.tv_baby_basic_info_detail_sugggest_wei_yang));
		assertEquals(girl[0], text(a, R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_height));
		// At this age the sit-down height row is visible and takes field 2 of the girl's row.
		assertEquals(View.VISIBLE, shown(a, R.id.view_baby_basic_info_detail_sugggest_zhi_biao_sit_down_height));
		assertEquals(girl[2], text(a, R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_sit_down_height));
	}

	@Test
	public void emptyNickAndEachEmptyRecordFieldGiveTheirToasts() throws Exception {
		parent("13904000261", "小新", 1, "2025-5-10", false);
		UserBean user = signedToday("13904000261");
		BabyActivity tab = babyTab(user);
		BabyInfoChangeActivity change = open(BabyInfoChangeActivity.class, fromDetail(tab, R.id.btn_show_baby_info_change));
		// The empty nick is caught on the device: the toast appears and no confirmation dialog
		// follows.
		type(change, R.id.et_baby_basic_info_change_baby_nick, "");
		click(change, R.id.btn_baby_basic_info_change_submit);
		waitForToast("宝宝昵称不能为空");
		noConfirmation();

		// The detail panel is still open from fromDetail, so the record button is tapped on the
		// tab directly. This baby has no records, so the form starts empty.
		click(tab, R.id.btn_show_baby_info_record);
		BabyInfoRecordActivity a = open(BabyInfoRecordActivity.class, nextScreen(tab));
		assertEquals("", text(a, R.id.et_change_baby_basic_info_record_weight));
		// Each submit stops at the first empty field, in the order weight, height, out time,
		// condition; filling one field moves the toast on to the next.
		click(a, R.id.btn_change_baby_basic_info_record_submit);
		waitForToast("宝宝体重不能为空");
		type(a, R.id.et_change_baby_basic_info_record_weight, "9");
		click(a, R.id.btn_change_baby_basic_info_record_submit);
		waitForToast("宝宝身高不能为空");
		type(a, R.id.et_change_baby_basic_info_record_height, "70");
		click(a, R.id.btn_change_baby_basic_info_record_submit);
		waitForToast("宝宝运动时间不能为空");
		type(a, R.id.et_change_baby_basic_info_record_out_time, "30");
		click(a, R.id.btn_change_baby_basic_info_record_submit);
		waitForToast("请选择宝宝健康状况");
		// No confirmation appeared and the store holds no records for this baby, so none of the
		// failed submits reached the server.
		noConfirmation();
		assertTrue(server.store().where("babyRecords", "babyId", user.getBabyBean().getBabyId()).isEmpty());
	}

	@Test
	public void theServerRefusesARelativesChanges() throws Exception {
		// The relative's baby bean goes straight into the editors' intents. On the tab these
		// buttons are invisible for a relative, so only the server's check is exercised here.
		UserBean parent = parent("13904000271", "莉莉", 2, "2025-5-10", false);
		UserBean aunt = relative("13904000272", parent);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyInfoChangeActivity.class)
				.putExtra("bean", aunt.getBabyBean());
		BabyInfoChangeActivity change = open(BabyInfoChangeActivity.class, intent);
		type(change, R.id.et_baby_basic_info_change_baby_nick, "别的名字");
		click(change, R.id.btn_baby_basic_info_change_submit);
		// The confirmation still appears; the refusal comes back as the failure toast.
		confirm("您是否要修改宝宝基本信息");
		waitForToast("更新失败");
		ShadowToast.reset(); // so that the record's own refusal is awaited below, not this one
		BabyInfoRecordActivity record = open(BabyInfoRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				BabyInfoRecordActivity.class).putExtra("bean", aunt.getBabyBean()));
		type(record, R.id.et_change_baby_basic_info_record_weight, "9");
		type(record, R.id.et_change_baby_basic_info_record_height, "70");
		type(record, R.id.et_change_baby_basic_info_record_out_time, "30");
		// All fields and the first condition are filled, so every on-device check passes and the
		// request reaches the server.
		click(record, R.id.btn_change_baby_basic_info_record_condition);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_pop_user_identity)).performItemClick(null, 0, 0);
		click(record, R.id.btn_change_baby_basic_info_record_submit);
		confirm("您是否要修改宝宝记录信息");
		waitForToast("更新失败");
		// Neither refused change was stored: the nick is still the parent's and the baby has no
		// records.
		assertEquals("莉莉", server.store().find("babies", parent.getBabyBean().getBabyId()).getString("babyNick"));
		assertTrue(server.store().where("babyRecords", "babyId", parent.getBabyBean().getBabyId()).isEmpty());
	}
}
