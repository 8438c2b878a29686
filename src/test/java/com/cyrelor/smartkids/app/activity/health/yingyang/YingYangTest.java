/*
 * Robolectric tests for the nutrition section: the pinned feed, the ranking, the three category
 * lists, posting a recipe, the recipe detail with its replies, the input checks and the failure
 * toasts. Recipes and replies are seeded as the session user through HttpOption.getResponseForPut
 * with multipart maps, so a photo goes up as a temporary file holding the PNG bytes. Screens are
 * driven with the shared helpers, and results are read both from the views and from the server's
 * store. That includes checking uploaded images byte for byte against PNG. Like the message tests,
 * the failure test breaks the proxy port, and the @After method restores it.
 */
package com.cyrelor.smartkids.app.activity.health.yingyang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.HealthTestCase;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.HttpOption;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import listview.XListView;
import server.Json;

/** The nutrition section: the feed, ranking, category lists, a new recipe, the detail and its replies; then the checks and failures. */
public class YingYangTest extends HealthTestCase {

	/**
	 * Serves as the content of every uploaded photo, so tests can compare the server's stored
	 * image with these exact bytes.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	@After
	public void serverBack() {
		// Restores the proxy after failuresShowTheirToasts redirects it to port 1; otherwise later
		// requests in the same JVM would also fail.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	private static File photo() throws Exception {
		// Each call writes a fresh file that is removed when the JVM exits, so a test can upload
		// several photos.
		File f = File.createTempFile("photo", ".png");
		f.deleteOnExit();
		Files.write(f.toPath(), PNG);
		return f;
	}

	/** The session user posts a recipe through the replacement; returns its id. */
	private static long recipe(int type, String title) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		// The types used are 412, 413 and 414, which show up in the MengBao, YunMa and LiaoLi
		// lists respectively, as the category test relies on.
		p.put("nutritionType", type);
		p.put("nutritionTitle", title);
		p.put("nutritionContent", title + "的做法");
		p.put("note", "宝宝1岁");
		p.put("imageFile", photo());
		// The new recipe's id is read from the "context" object of the server's JSON answer.
		return new JSONObject(HttpOption.getResponseForPut(HOST + "health/nutrition/addNutrition", p))
				.getJSONObject("context").getLong("id");
	}

	/** The session user replies to a recipe (with a photo when asked) through the replacement. */
	private static void reply(long id, String text, boolean withPhoto) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("nutritionId", id + "");
		p.put("replyContent", text);
		if (withPhoto) {
			p.put("imageFile", photo());
		}
		// A photo is attached only on request, so tests can seed both plain replies and replies
		// with a picture.
		HttpOption.getResponseForPut(HOST + "health/nutrition/addReply", p);
	}

	/** Picks a photo in the gallery the screen opened. */
	private static File pick(Activity screen) throws Exception {
		// The screen must have started the gallery for a result, and the check confirms it asked
		// for ACTION_PICK.
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File f = photo();
		// Returning a file Uri as the result lets the screen load the photo as though the user had
		// picked it.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		return f;
	}

	/** Opens a category list, waits for the recipe on its first row and taps it; returns the detail's Intent. */
	private static <T extends Activity> Intent fromList(Class<T> type, String title) {
		T screen = open(type);
		XListView list = (XListView) screen.findViewById(R.id.tantianshuodi_xListView1);
		// Matching the title on row 0 confirms the just-posted recipe loaded at the top before the
		// tap.
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.huatietantian_list_item_tv4).equals(title));
		// Position 1 is the first data row, because the list's header sits at position 0.
		list.performItemClick(null, 1, 0);
		return nextScreen(screen);
	}

	private static LinearLayout replies(Activity detail, int count) {
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.app_detail_activity_three_LinearLayout);
		// Waits for an exact count, so callers also confirm a page did not add too many rows.
		waitFor(() -> rows.getChildCount() == count);
		return rows;
	}

	private static int icon(Activity a, int id) {
		// Returns the resource id the drawable was built from, which lets tests tell the selected
		// and unselected icons apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void feedShowsThePinnedRecipesAndOpensIt() throws Exception {
		as("13906001101");
		// A freshly posted recipe does not join the feed; the feed still shows exactly its two
		// pinned entries.
		recipe(414, "彩虹饭团");
		as("13906001102");
		YingYangActivity yingYang = open(YingYangActivity.class);
		LinearLayout feed = (LinearLayout) yingYang.findViewById(R.id.app_zhi_ding_view);
		waitFor(() -> feed.getChildCount() > 0);
		// Checking the count after any row appears also catches a feed that keeps adding rows.
		assertEquals(2, feed.getChildCount());
		assertEquals("营养百汇", text(yingYang, R.id.btn_select_one));
		assertEquals("萌宝辅食", text(yingYang, R.id.tv_type_two));
		View first = feed.getChildAt(0);
		assertEquals("南瓜小米糊", text(first, R.id.app_zhi_ding_item_tv8));
		assertEquals("【萌宝辅食】", text(first, R.id.app_zhi_ding_item_tv3));
		assertEquals("萌宝小编", text(first, R.id.app_zhi_ding_item_tv2));
		assertEquals("【孕妈饮食】", text(feed.getChildAt(1), R.id.app_zhi_ding_item_tv3));

		first.performClick();
		Intent next = nextScreen(yingYang);
		assertEquals(YingYangDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ACTION_YING_YANG_ZHI_DING", next.getStringExtra("action"));
		assertEquals("南瓜小米糊", next.getStringExtra("title"));
		click(yingYang, R.id.btn_type_four);
		assertEquals(YingYangLiaoLiActivity.class.getName(), nextScreen(yingYang).getComponent().getClassName());
	}

	@Test
	public void rankingPutsTheMostReadAndRepliedFirst() throws Exception {
		as("13906001201");
		long hot = recipe(414, "彩虹饭团");
		as("13906001202");
		// Thirty replies from another user make this recipe the most replied, so it ranks first.
		for (int i = 0; i < 30; i++) {
			reply(hot, "好看" + i, false);
		}
		YingYangRenQiActivity renQi = open(YingYangRenQiActivity.class);
		XListView list = (XListView) renQi.findViewById(R.id.tantianshuodi_xListView1);
		waitFor(() -> rows(list) > 0);
		// The ranking never lists more than ten recipes.
		assertTrue(rows(list) <= 10);
		assertEquals("人气榜", text(renQi, R.id.app_type_header_title));
		assertEquals("彩虹饭团", rowText(list, 0, R.id.app_jifen_item_tv4));
		assertEquals("30", rowText(list, 0, R.id.app_jifen_item_tv6));

		list.performItemClick(null, 1, 0);
		Intent next = nextScreen(renQi);
		assertEquals("ACTION_YING_YANG_REN_QI", next.getStringExtra("action"));
		assertEquals(hot + "", next.getStringExtra("id"));
	}

	@Test
	public void categoryListsShowTheirTypeAndPage() throws Exception {
		as("13906001301");
		// The third slot is overwritten in the loop and ends holding the id of the last LiaoLi
		// recipe posted.
		long[] firsts = {recipe(412, "蛋黄泥"), recipe(413, "红枣小米粥"), 0};
		// Eleven recipes of type 414 overflow one page of ten, so the LiaoLi list needs a second
		// page.
		for (int i = 1; i <= 11; i++) {
			firsts[2] = recipe(414, "小熊饭" + i);
		}
		as("13906001302");
		for (long id : firsts) {
			reply(id, "收藏了", false);
		}
		// Each list's newest recipe got exactly one reply and has never been opened, so its row
		// reads 0 reads and 1 reply.
		for (Class<? extends Activity> type : Arrays.asList(YingYangMengBaoActivity.class, YingYangYunMaActivity.class,
				YingYangLiaoLiActivity.class)) {
			XListView list = (XListView) open(type).findViewById(R.id.tantianshuodi_xListView1);
			waitFor(() -> rows(list) > 0);
			assertEquals("阅读 0 回复 1", "阅读 " + rowText(list, 0, R.id.huatietantian_list_item_tv5) + " 回复 "
					+ rowText(list, 0, R.id.huatietantian_list_item_tv6));
		}
		assertEquals("ACTION_YING_YANG_TYPE_ONE", fromList(YingYangMengBaoActivity.class, "蛋黄泥").getStringExtra("action"));
		assertEquals("ACTION_YING_YANG_TYPE_TWO", fromList(YingYangYunMaActivity.class, "红枣小米粥").getStringExtra("action"));

		YingYangLiaoLiActivity liaoLi = open(YingYangLiaoLiActivity.class);
		XListView list = (XListView) liaoLi.findViewById(R.id.tantianshuodi_xListView1);
		// The first page holds ten rows, newest first, so the eleventh recipe posted sits on top.
		waitFor(() -> rows(list) == 10 && rowText(list, 0, R.id.huatietantian_list_item_tv4).equals("小熊饭11"));
		assertEquals("趣味料理", text(liaoLi, R.id.app_type_header_title));
		assertEquals("【趣味料理】", rowText(list, 0, R.id.huatietantian_list_item_tv3));
		tapFooter(list);
		waitFor(() -> rows(list) > 10);
		// After the footer loads the next page, the oldest recipe appears as the eleventh row,
		// index 10.
		assertEquals("小熊饭1", rowText(list, 10, R.id.huatietantian_list_item_tv4));

		// Position 11 is the eleventh data row, one past the header.
		list.performItemClick(null, 11, 0);
		assertEquals("ACTION_YING_YANG_TYPE_THREE", nextScreen(liaoLi).getStringExtra("action"));
		click(liaoLi, R.id.btn_edit);
		Intent edit = nextScreen(liaoLi);
		assertEquals(NewContentActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen is told which category to post in, here the LiaoLi type.
		assertEquals(414, edit.getIntExtra("nutritionType", 0));
		assertEquals("ACTION_YING_YANG_EDIT_THREE", edit.getStringExtra("action"));
	}

	@Test
	public void postingARecipeWithAPhotoKeepsItAndItsPoints() throws Exception {
		UserBean user = as("13906001401");
		YingYangLiaoLiActivity liaoLi = open(YingYangLiaoLiActivity.class);
		click(liaoLi, R.id.btn_edit);
		NewContentActivity edit = open(NewContentActivity.class, nextScreen(liaoLi));
		assertEquals("新美食", text(edit, R.id.tv_personal_title));
		assertEquals("【趣味料理】", text(edit, R.id.activity_new_content_tv1));
		assertEquals("个月宝宝", text(edit, R.id.activity_new_content_tv3));
		// 280 points earned, as login stores them, still leave room under the cap from the help level.
		server.store().insert("integrals", Json.obj("userId", user.getUserId(), "integral", 280, "note", "签到",
				"createDate", "2015-03-01 08:00:00"));
		// Both the store and the saved preference hold the same 280, keeping what the server knows
		// consistent with what the screen reads.
		SharedPreferencesUtils.setLong(edit, "smartkids_info", "help_exp", 280);
		type(edit, R.id.activity_new_content_ed1, "水果小刺猬");
		type(edit, R.id.activity_new_content_ed2, "10");
		type(edit, R.id.activity_new_content_ed3, "梨切块，插上葡萄干当刺。");
		click(edit, R.id.btn_app_edit_add_photo);
		pick(edit);
		// After a photo is picked, the button for removing it becomes visible.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_app_edit_cancel_photo).getVisibility());
		click(edit, R.id.activity_new_content_bttv);
		waitForToast("发帖成功");
		assertTrue(edit.isFinishing());

		JSONObject post = server.store().first("nutrition", "nutritionTitle", "水果小刺猬");
		assertEquals(user.getUserId(), post.getLong("userId"));
		assertEquals(414, post.getInt("nutritionType"));
		assertEquals("梨切块，插上葡萄干当刺。", post.getString("nutritionContent"));
		// The stored image must equal the uploaded bytes exactly.
		assertArrayEquals(PNG, server.store().image(post.getString("nutritionBigImagePath")));
		// Index 1 is the record added by this post, right after the 280 inserted above, and it is
		// worth 10 points.
		assertEquals(10, server.store().where("integrals", "userId", user.getUserId()).get(1).getInt("integral"));
		XListView list = (XListView) liaoLi.findViewById(R.id.tantianshuodi_xListView1);
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.huatietantian_list_item_tv4).equals("水果小刺猬"));
	}

	@Test
	public void detailShowsTheRecipeCountsAReaderAndPagesItsReplies() throws Exception {
		UserBean poster = as("13906001501");
		long id = recipe(412, "山药泥");
		as("13906001502");
		// The reply with a photo is posted first, so it becomes floor 1 of the twelve.
		reply(id, "配图", true);
		for (int i = 1; i <= 11; i++) {
			reply(id, "回复" + i, false);
		}
		UserBean reader = as("13906001503");
		YingYangMengBaoActivity mengBao = open(YingYangMengBaoActivity.class);
		XListView list = (XListView) mengBao.findViewById(R.id.tantianshuodi_xListView1);
		waitFor(() -> rows(list) > 0 && rowText(list, 0, R.id.huatietantian_list_item_tv4).equals("山药泥"));
		list.performItemClick(null, 1, 0);
		// The detail screen is built through a controller so the test can later run it through
		// pause, stop and destroy.
		ActivityController<YingYangDetailActivity> shown = Robolectric.buildActivity(YingYangDetailActivity.class,
				nextScreen(mengBao)).setup();
		YingYangDetailActivity detail = shown.get();
		// The first page shows ten of the twelve replies, newest first.
		LinearLayout rows = replies(detail, 10);
		// Floors count from the oldest reply, so the newest of twelve is "12F".
		assertEquals("12F", text(rows.getChildAt(0), R.id.app_reply_two_tv1));
		assertTrue(text(rows.getChildAt(0), R.id.app_reply_two_tv5).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("山药泥", text(detail, R.id.app_detail_body_three_tv2));
		assertEquals("【萌宝辅食】", text(detail, R.id.app_detail_body_three_tv1));
		assertEquals("山药泥的做法", text(detail, R.id.app_detail_body_three_tv3));
		assertEquals(poster.getUserNick(), text(detail, R.id.tv_app_detail_user_nick));
		assertEquals("回复11", text(rows.getChildAt(0), R.id.app_reply_two_tv));
		assertEquals("的发布", text(rows.getChildAt(0), R.id.tv_app_reply_two_default_reply_two));
		// Opening the detail counts one reader for the recipe.
		assertEquals(1, server.store().find("nutrition", id).getLong("nutritionReaders"));

		PullToRefreshScrollView ptr = (PullToRefreshScrollView) detail.findViewById(R.id.scroll_view_app_detail_activity_three);
		// Running the pending main-thread work first lets the views lay out before the scroll.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((ScrollView) ptr.getChildAt(1)).scrollTo(0, 100000);
		// A scroll to the bottom followed by an upward pull, given as a negative distance, loads
		// the next page of replies.
		pull(ptr, -300);
		replies(detail, 12);
		// Index 11 is the last and oldest reply, the one posted with a photo.
		View withPhoto = rows.getChildAt(11);
		assertEquals("1F", text(withPhoto, R.id.app_reply_two_tv1));
		assertTrue(text(withPhoto, R.id.app_reply_two_tv5).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, withPhoto.findViewById(R.id.app_reply_two_iv2).getVisibility());
		// Tapping the reply's photo opens it in a dialog.
		assertTrue(withPhoto.findViewById(R.id.app_reply_two_iv2).performClick());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		click(detail, R.id.btn_app_detail_user_attention);
		waitFor(() -> icon(detail, R.id.btn_app_detail_user_attention) == R.drawable.attention_selected);
		click(detail, R.id.btn_app_detail_user_collection);
		waitFor(() -> icon(detail, R.id.btn_app_detail_user_collection) == R.drawable.collection_selected);
		assertEquals(poster.getUserId(), server.store().first("attentions", "userId", reader.getUserId()).getLong("attentionUserId"));
		assertEquals(id, server.store().first("storeUps", "userId", reader.getUserId()).getLong("postId"));
		// Closing the detail returns to the list, which refreshes with one read and twelve
		// replies.
		shown.pause().stop().destroy();
		waitFor(() -> rowText(list, 0, R.id.huatietantian_list_item_tv5).equals("1"));
		assertEquals("12", rowText(list, 0, R.id.huatietantian_list_item_tv6));
		// Reopening the recipe passes the attention and collection flags as "1", so the detail
		// starts out in its selected state.
		Intent again = fromList(YingYangMengBaoActivity.class, "山药泥");
		assertEquals("1", again.getStringExtra("hasAttention"));
		assertEquals("1", again.getStringExtra("storeUp"));
	}

	@Test
	public void replyWithTextAndPhotoAndReplyToReplies() throws Exception {
		as("13906001601");
		long id = recipe(413, "番茄牛腩");
		UserBean first = as("13906001602");
		reply(id, "看着就香", false);
		as("13906001603");
		YingYangDetailActivity detail = open(YingYangDetailActivity.class, fromList(YingYangYunMaActivity.class, "番茄牛腩"));
		LinearLayout rows = replies(detail, 1);

		type(detail, R.id.et_app_reply_send_one_content, "我也做了");
		click(detail, R.id.btn_app_reply_send_one_img);
		pick(detail);
		// A reply may carry text and a photo together.
		click(detail, R.id.btn_app_reply_send_one_send);
		waitForToast("回复成功！");
		replies(detail, 2);
		assertEquals("我也做了", text(rows.getChildAt(0), R.id.app_reply_two_tv));
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.app_reply_two_iv2).getVisibility());
		// The input is cleared after a successful send.
		assertEquals("", ((EditText) detail.findViewById(R.id.et_app_reply_send_one_content)).getText().toString());
		JSONObject mine = server.store().first("nutritionReplies", "replyContent", "我也做了");
		assertArrayEquals(PNG, server.store().image(mine.getString("replyImage")));

		// The new reply sits at index 0, so the earlier user's reply is now at index 1.
		assertTrue(rows.getChildAt(1).findViewById(R.id.app_reply_two_iv3).performClick());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(first.getUserNick(), ((android.widget.TextView) dialog.findViewById(R.id.reply_to_reply_menu_tv2)).getText().toString());
		((EditText) dialog.findViewById(R.id.et_app_reply_send_one_content)).setText("谢谢夸奖");
		assertTrue(dialog.findViewById(R.id.btn_app_reply_send_one_send).performClick());
		waitFor(() -> rows.getChildCount() == 3 && !dialog.isShowing());
		// A reply to a reply shows the quoted parent text in tv4.
		assertEquals("看着就香", text(rows.getChildAt(0), R.id.app_reply_two_tv4));
		assertEquals("的发言", text(rows.getChildAt(0), R.id.tv_app_reply_two_default_reply_two));
		JSONObject parent = server.store().first("nutritionReplies", "replyContent", "看着就香");
		assertEquals(parent.getLong("id"), server.store().first("nutritionReplies", "replyContent", "谢谢夸奖").getLong("replyId"));

		// Rows are now ordered as the last reply, then this test's own photo reply, so index 1
		// targets the photo reply, as the replyId check confirms.
		assertTrue(rows.getChildAt(1).findViewById(R.id.app_reply_two_iv3).performClick());
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) second.findViewById(R.id.et_app_reply_send_one_content)).setText("怎么做的？");
		assertTrue(second.findViewById(R.id.btn_app_reply_send_one_send).performClick());
		waitForToast("回复成功！");
		replies(detail, 4);
		assertEquals(mine.getLong("id"), server.store().first("nutritionReplies", "replyContent", "怎么做的？").getLong("replyId"));
	}

	@Test
	public void emptyFieldsGiveTheirToasts() throws Exception {
		as("13906001701");
		NewContentActivity edit = open(NewContentActivity.class,
				new Intent().putExtra("nutritionType", 412).putExtra("action", "ACTION_YING_YANG_EDIT_ONE"));
		// The checks run in a fixed order: title, usage time, numeric time, content, then photo,
		// and each click reveals only the first failing one.
		click(edit, R.id.activity_new_content_bttv);
		waitForToast("不能缺少标题");
		type(edit, R.id.activity_new_content_ed1, "苹果泥");
		click(edit, R.id.activity_new_content_bttv);
		waitForToast("不能缺少适用时间");
		type(edit, R.id.activity_new_content_ed2, "六");
		click(edit, R.id.activity_new_content_bttv);
		waitForToast("适用时间必须位数字");
		type(edit, R.id.activity_new_content_ed2, "6");
		click(edit, R.id.activity_new_content_bttv);
		waitForToast("不能缺少详细内容");
		type(edit, R.id.activity_new_content_ed3, "蒸熟压成泥");
		click(edit, R.id.activity_new_content_bttv);
		waitForToast("不能缺少图片");
		// None of the refused attempts reached the server.
		assertEquals(null, server.store().first("nutrition", "nutritionTitle", "苹果泥"));

		long id = recipe(412, "胡萝卜泥");
		reply(id, "好", false);
		YingYangDetailActivity detail = open(YingYangDetailActivity.class, fromList(YingYangMengBaoActivity.class, "胡萝卜泥"));
		LinearLayout rows = replies(detail, 1);
		// A reply needs text or a photo, and this one has neither.
		click(detail, R.id.btn_app_reply_send_one_send);
		waitForToast("回复内容或者回复图片两者必须有一个");
		assertTrue(rows.getChildAt(0).findViewById(R.id.app_reply_two_iv3).performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_app_reply_send_one_send).performClick());
		waitForToast("内容不能为空！");
		// Only the seeded reply is stored.
		assertEquals(1, server.store().where("nutritionReplies", "nutritionId", id).size());
	}

	@Test
	public void failuresShowTheirToasts() throws Exception {
		as("13906001801");
		recipe(414, "土豆饼");
		Intent toDetail = fromList(YingYangLiaoLiActivity.class, "土豆饼");
		// Swapping in an id the test never created makes both loading the detail and replying to
		// it fail.
		toDetail.putExtra("id", "99999");
		YingYangDetailActivity detail = open(YingYangDetailActivity.class, toDetail);
		waitForToast("网络访问异常！！");
		type(detail, R.id.et_app_reply_send_one_content, "还在吗");
		click(detail, R.id.btn_app_reply_send_one_send);
		waitForToast("回复失败！");

		NewContentActivity edit = open(NewContentActivity.class,
				new Intent().putExtra("nutritionType", 413).putExtra("action", "ACTION_YING_YANG_EDIT_TWO"));
		type(edit, R.id.activity_new_content_ed1, "排骨汤");
		type(edit, R.id.activity_new_content_ed2, "5");
		type(edit, R.id.activity_new_content_ed3, "小火慢炖");
		click(edit, R.id.btn_app_edit_add_photo);
		pick(edit);
		// The port is changed only after the photo is picked, so the upload itself is the request
		// that fails.
		System.setProperty("http.proxyPort", "1");
		click(edit, R.id.activity_new_content_bttv);
		waitForToast("发帖失败,请检查您的网络,或者服务器正在维护");
		// With the proxy still broken, loading the feed also fails and shows the network toast.
		open(YingYangActivity.class);
		waitForToast("请检查您的网络,或者当前服务器正在维护");
	}
}
