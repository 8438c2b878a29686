/*
 * Drives the Q&A input forms with blank or unchosen values, matching each case to the toast text
 * it must show. A blank submission must leave the post and reply tables unchanged and keep the
 * form open. The second test sets http.proxyPort to 1 and expects failure toasts. serverBack()
 * runs after every test and points the port back at the server, so later tests see it restored.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.HealthActivity;
import com.cyrelor.smartkids.app.activity.health.HealthTestCase;

import listview.XListView;

/** The input checks' toasts and the failure toasts of the Q&A section. */
public class HuZhuChecksTest extends HealthTestCase {

	/**
	 * JUnit runs this even when a test fails midway, so a port left at 1 cannot leak into the next
	 * test.
	 */
	@After
	public void serverBack() {
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/**
	 * Waits until the answer list's first data row carries the given title, then clicks position
	 * 1, the first row after the list header, and returns the Intent that click launched.
	 */
	private static Intent newestQuestion(String title) {
		HuZhuJieDaActivity jieDa = open(HuZhuJieDaActivity.class);
		XListView list = (XListView) jieDa.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.tv_item_case_title).equals(title));
		list.performItemClick(null, 1, 0);
		return nextScreen(jieDa);
	}

	@Test
	public void emptyFieldsGiveTheirToastsAndSendNothing() throws Exception {
		as("13905000401");
		long id = post("613", "检查用的问题", "内容");
		reply(id, "第一条", 0);
		// The sizes are taken after the seeded post and reply, so the final asserts show that none
		// of the submissions below wrote anything.
		int posts = server.store().table("helpEachs").size();
		int replies = server.store().table("helpEachReplies").size();

		HuZhuJieDaNewActivity ask = open(HuZhuJieDaNewActivity.class, new Intent().putExtra("action", "ACTION_HU_ZHU_EDIT"));
		// Whitespace counts as empty: three spaces must bring the toast and keep the form open.
		type(ask, R.id.activity_hu_jie_da_new_ed2, "   ");
		click(ask, R.id.activity_hu_jie_da_new_tv2);
		waitForToast("内容不能为空！");
		assertFalse(ask.isFinishing());

		HuZhuJieDaDetailActivity detail = open(HuZhuJieDaDetailActivity.class, newestQuestion("检查用的问题"));
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.view_jie_da_list);
		// One reply was seeded, so the list is ready at one child. Its reply icon opens the dialog
		// used next.
		waitFor(() -> rows.getChildCount() == 1);
		type(detail, R.id.et_app_reply_send_one_content, "  ");
		click(detail, R.id.btn_app_reply_send_one_send);
		waitForToast("回复内容不能为空");

		rows.getChildAt(0).findViewById(R.id.app_reply_two_iv3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.getWindow().findViewById(R.id.et_app_reply_send_one_content)).setText("");
		dialog.getWindow().findViewById(R.id.btn_app_reply_send_one_send).performClick();
		waitForToast("内容不能为空！");
		// An empty reply in the dialog must leave the dialog showing, so the user can edit and
		// resend.
		assertTrue(dialog.isShowing());

		HuZhuPKActivity pkList = open(HuZhuPKActivity.class);
		XListView list = (XListView) pkList.findViewById(R.id.app_list_view);
		waitFor(() -> rows(list) > 0);
		list.performItemClick(null, 1, 0);
		HuZhuPKDetailActivity pk = open(HuZhuPKDetailActivity.class, nextScreen(pkList));
		// Sending on a PK detail with neither A nor B selected must ask for a choice.
		click(pk, R.id.iv_sendmsg);
		waitForToast("请选择A还是B？");

		assertEquals(posts, server.store().table("helpEachs").size());
		assertEquals(replies, server.store().table("helpEachReplies").size());
	}

	@Test
	public void serverDownGivesTheFailureToasts() throws Exception {
		as("13905000402");
		post("613", "断网前的问题", "内容");
		// The detail is opened while the server still answers, so it is loaded before the port is
		// broken.
		HuZhuJieDaDetailActivity detail = open(HuZhuJieDaDetailActivity.class, newestQuestion("断网前的问题"));
		System.setProperty("http.proxyPort", "1");

		open(HealthActivity.class);
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		// Toasts are reset between groups so that later checks see only new toasts. The follow
		// button's message uses a full-width comma, unlike the list screens' message, so the two
		// expected strings cannot be swapped.
		org.robolectric.shadows.ShadowToast.reset();
		open(HuZhuActivity.class);
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		click(detail, R.id.btn_app_detail_user_attention);
		waitForToast("请检查您的网络，或者服务器正在维护");
		click(detail, R.id.btn_app_detail_user_collection);
		// Collection is checked only by count: a third toast since the reset, after those of
		// HuZhuActivity and the follow button.
		waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() >= 3);

		org.robolectric.shadows.ShadowToast.reset();
		HuZhuJieDaActivity jieDa = open(HuZhuJieDaActivity.class);
		waitForToast("请检查您的网络,或者当前服务器正在维护");
		HuZhuJieDaNewActivity ask = open(HuZhuJieDaNewActivity.class, new Intent().putExtra("action", "ACTION_HU_ZHU_EDIT"));
		type(ask, R.id.activity_hu_jie_da_new_ed2, "发不出去的问题");
		click(ask, R.id.activity_hu_jie_da_new_tv2);
		// Two toasts are expected, one from loading the answer list and one from the failed send.
		// The form stays open, nothing is stored, and the list has no rows.
		waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() >= 2);
		assertFalse(ask.isFinishing());
		assertTrue(server.store().where("helpEachs", "helpEachContent", "发不出去的问题").isEmpty());
		assertEquals(0, rows((XListView) jieDa.findViewById(R.id.app_list_view)));
	}
}
