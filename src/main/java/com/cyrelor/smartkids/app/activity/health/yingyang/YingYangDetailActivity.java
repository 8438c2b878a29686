/*
 * Shows one nutrition post passed in through the launching Intent: the author header, the body and
 * big image, and a paged list of replies fetched from the server. It also lets the user reply to
 * the post, reply to a reply, bookmark the post, follow the author and share it. initView reads
 * the Intent extras, fills the header and body, then calls getdata(0); every network request is
 * wrapped in a task that runs at once, or through startLogin when isOutOfOperateTime reports
 * expiry. Replies build up in the shared list field, last holds the id of its final entry as the
 * paging cursor, and each parse rebuilds every row in linearLayout through getview. Bookmark and
 * follow state live in storeUp and hasAttention and flip after server success; they are broadcast
 * with the view and reply counts from doOnDestroy.
 */
package com.cyrelor.smartkids.app.activity.health.yingyang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.AttentionPersionalTask;
import com.cyrelor.smartkids.app.task.CollectionPostTask;
import com.cyrelor.smartkids.app.task.HuaTiFengShangDetailTask;
import com.cyrelor.smartkids.app.task.SendReplyTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.cyrelor.smartkids.other.PhotoPicker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营养详情activity
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class YingYangDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private String id;// 当前帖子的ID
	private String userId;// 发帖用户的id
	// baseInfo
	private String userNick;// 用户昵称
	// Only the exact string "0" shows the unfollowed icon and makes a click call addAttention;
	// null, "1" or any other value shows the followed icon and makes a click call deleteAttention.
	private String hasAttention;// 是否关注,空、0否，1是
	private String helpExp;// 口碑经验
	private String loginTime;// 登录天数
	// Read the same way as hasAttention: "0" shows the empty bookmark icon and a click adds; any
	// other value, null included, shows the selected icon and a click deletes.
	private String storeUp;// 是否收藏
	private String userImage;// 用户头像
	// Overwritten from the response's "replies" value on every parse; getview numbers floors down
	// from it, and doOnDestroy broadcasts it.
	private long replays;// 回复总数
	private String content;// 内容

	private String topicType;// 发布类型，412：萌宝辅食、413：孕妈饮食、414：趣味料理
	private String bigImagePath;// 帖子大图
	private String title;
	// Taken from the response's "readers" value on every parse; it is only read when doOnDestroy
	// broadcasts it.
	private long browse;// 浏览量
	private String permissions;// 身份标识，值为1的时候即为管理者，值为2的时候为萌宝小编
	private String note;

	// 内容填充
	private View btnBack;
	// Header block hidden when the finger drags upward or a pull-down refresh starts, and shown
	// again when the finger drags downward.
	private View target;
	private ImageView headeriv;
	private ImageView ye;
	private ImageView den;
	private ImageView jin;
	private TextView shenfen;
	private TextView name;
	private ImageView shouchang;
	private ImageView guanzhu;
	private ImageView fengxiang;
	private ImageView addiamge;
	private EditText addReplyContent;
	private ImageView fasong;
	// 详情
	private ImageView iv;
	private TextView neixin;
	private TextView biaoti;
	private TextView neixinleirong;
	private TextView shijian;
	private String time;

	private PullToRefreshScrollView scrollView;
	private ArrayList<Map<String, String>> list;
	private LinearLayout linearLayout;
	// Leaf images indexed by a[1] from RuleUtil.gradeDispose; with four entries, only indexes 0 to
	// 3 are valid.
	private int[] yezhiimage = { R.drawable.big_level_1, R.drawable.big_level_2,
			R.drawable.big_level_3, R.drawable.big_level_4, };
	// Level images indexed by a[2] from RuleUtil.gradeDispose; with five entries, only indexes 0
	// to 4 are valid.
	private int[] denjiimage = { R.drawable.lv1, R.drawable.lv2, R.drawable.lv3,
			R.drawable.lv4, R.drawable.lv5, };
	// Help-tag images indexed by b[0] from RuleUtil.integral; with five entries, only indexes 0 to
	// 4 are valid.
	private int[] jinyanimage = { R.drawable.tag1, R.drawable.tag2,
			R.drawable.tag3, R.drawable.tag4, R.drawable.tag5, };
	// Id of the logged-in user read from shared preferences; initView compares it with the
	// poster's id to disable follow and bookmark on one's own post.
	private long loginId;
	// Set just before the dialog's photo button opens the gallery, so onActivityResult shows the
	// picked image in the dialog rather than in the main reply bar; it is cleared when that result
	// arrives.
	private boolean tab = false;
	private ImageView replytoreplyphoto;
	// Picked image path shared by the main reply bar and the reply dialog; both send paths attach
	// it as imageFile and clear it after a successful send.
	private String filePath;
	private EditText et;
	private ImageUtil imageUtil;
	// Broadcast action taken from the Intent and reused by doOnDestroy, so the result goes to
	// whoever registered for that action.
	private String action;
	// Starts true; doOnDestroy only broadcasts while it is true, and the shown code never sets it
	// false.
	private boolean sign=true;
	// Guards onRefresh against reentry, but both branches reset it before getdata's request
	// finishes.
	private boolean isRefreshing;
	private View viewAppDetailMain;
	// Id of the last reply in list, sent as replyId to page onward; 0 means no cursor, and then
	// the parameter is left out.
	private long last;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views, and initView must run before
		// setListener because the listeners are attached to the fields it fills.
		setContentView(R.layout.app_detail_acitivity_three);
		initView();
		setListener();
	}

	private void initView() {
		target = findViewById(R.id.app_detail_activity_include);
		btnBack = findViewById(R.id.btn_detail_back);
		headeriv = (ImageView) findViewById(R.id.iv_app_detail_user_header_small_path);
		ye = (ImageView) findViewById(R.id.iv_app_detail_user_total_level);
		den = (ImageView) findViewById(R.id.iv_app_detail_user_normal_level);
		jin = (ImageView) findViewById(R.id.iv_app_detail_user_help_level);
		shenfen = (TextView) findViewById(R.id.tv_app_detail_user_baby_birthday_description);
		name = (TextView) findViewById(R.id.tv_app_detail_user_nick);
		shouchang = (ImageView) findViewById(R.id.btn_app_detail_user_collection);
		guanzhu = (ImageView) findViewById(R.id.btn_app_detail_user_attention);
		fengxiang = (ImageView) findViewById(R.id.btn_app_detail_user_share);
		addiamge = (ImageView) findViewById(R.id.btn_app_reply_send_one_img);
		addReplyContent = (EditText) findViewById(R.id.et_app_reply_send_one_content);
		fasong = (ImageView) findViewById(R.id.btn_app_reply_send_one_send);
		neixin = (TextView) findViewById(R.id.app_detail_body_three_tv1);
		biaoti = (TextView) findViewById(R.id.app_detail_body_three_tv2);
		neixinleirong = (TextView) findViewById(R.id.app_detail_body_three_tv3);
		shijian = (TextView) findViewById(R.id.app_detail_body_three_tv4);
		iv = (ImageView) findViewById(R.id.app_detail_body_three_iv1);
		viewAppDetailMain = findViewById(R.id.view_app_detail_activity_three_main);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view_app_detail_activity_three);
		scrollView.setOnRefreshListener(this);
		linearLayout = (LinearLayout) findViewById(R.id.app_detail_activity_three_LinearLayout);
		imageUtil = new ImageUtil();
		// 获取头部信息——BaseInfo
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		id = intent.getStringExtra("id");

		userNick = intent.getStringExtra("userNick");
		helpExp = intent.getStringExtra("helpExp");
		loginTime = intent.getStringExtra("loginTime");
		storeUp = intent.getStringExtra("storeUp");
		userImage = intent.getStringExtra("userImage");
		content = intent.getStringExtra("content");
		// 详情数据
		topicType = intent.getStringExtra("topicType");
		permissions = intent.getStringExtra("permissions");
		note = intent.getStringExtra("note");
		title = intent.getStringExtra("title");
		bigImagePath = intent.getStringExtra("bigImagePath");
		time = intent.getStringExtra("time");
		hasAttention = intent.getStringExtra("hasAttention");
		action = intent.getStringExtra("action");
		// 登录返回的ID
		loginId = SharedPreferencesUtils.getLong(YingYangDetailActivity.this, "smartkids_info",
				"user_id");
		// Long.parseLong throws if the userId extra is missing or not numeric. On one's own post
		// both buttons are disabled and keep their layout icons, so hasAttention and storeUp are
		// not shown.
		if (Long.parseLong(userId) == loginId) {
			guanzhu.setEnabled(false);
			shouchang.setEnabled(false);
		} else {
			guanzhu.setEnabled(true);
			shouchang.setEnabled(true);
			if ("0".equals(hasAttention)) {
				guanzhu.setImageResource(R.drawable.attention);
			} else {
				guanzhu.setImageResource(R.drawable.attention_selected);
			}
			if ("0".equals(storeUp)) {
				shouchang.setImageResource(R.drawable.collection);
			} else {
				shouchang.setImageResource(R.drawable.collection_selected);
			}
		}
		// When CommonUtil.isNotStr accepts userImage, the relative path is appended to the server
		// base; otherwise the default head image is shown.
		if (CommonUtil.isNotStr(userImage)) {
			imageUtil.loadingImagechange(
					"http://api.example/app/" + userImage,
					headeriv);
		}else{
			headeriv.setImageResource(R.drawable.head_bg);
		}
		setPermissions(permissions, note);
		name.setText(userNick);
		biaoti.setText(title);
		neixinleirong.setText(content);
		// The big image is requested even if bigImagePath is null, in which case the URL ends in
		// the text "null".
		imageUtil.loadingImagechange(
				"http://api.example/app/" + bigImagePath, iv);
		// 发表时间
		Date date = CommonUtil.parseTime(time, "yyyy-MM-dd HH:mm:ss");
		// The time extra is parsed with the full "yyyy-MM-dd HH:mm:ss" pattern and shown only as
		// month, day, hour and minute.
		shijian.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));
		// 等级
		long time = Integer.parseInt(loginTime);
		// 登录天数转化为等级
		long[] a = RuleUtil.gradeDispose(time);
		// 叶子、等级

		ye.setImageResource(yezhiimage[(int) a[1]]);
		// The local long named time above shadows the time field and holds login days, not a
		// timestamp; Integer.parseInt throws on a missing or non-numeric loginTime, and likewise
		// helpExp below.
		den.setImageResource(denjiimage[(int) a[2]]);
		// 锦囊
		long help = Integer.parseInt(helpExp);
		// 口碑经验转锦囊等级
		int[] b = RuleUtil.integral(help);
		// 锦囊等级
		jin.setImageResource(jinyanimage[b[0]]);

		// Clears any rows and resets the cursor, so the first request is sent without replyId or
		// upDown.
		linearLayout.removeAllViews();
		setText(topicType);
		last = 0;
		getdata(0);
	}

	// Only 412, 413 and 414 set a label and color; at most one branch matches, and any other value
	// leaves neixin as the layout defines it.
	public void setText(String topicType) {
		if ("412".equals(topicType)) {
			neixin.setText("【萌宝辅食】");
			neixin.setTextColor(getResources().getColor(R.color.color_type_one));
		}
		if ("413".equals(topicType)) {
			neixin.setText("【孕妈饮食】");
			neixin.setTextColor(getResources().getColor(R.color.color_type_two));
		}
		if ("414".equals(topicType)) {
			neixin.setText("【趣味料理】");
			neixin.setTextColor(getResources()
					.getColor(R.color.color_type_three));
		}

	}

	/**
	 * 设置小编及管理者显示
	 */
	private void setPermissions(String permissions, String note) {
		// Integer.parseInt throws on a null or non-numeric permissions extra, so every caller must
		// pass a numeric string.
		int temp = Integer.parseInt(permissions);
		switch (temp) {
		case 1:
			// 管理者
			shenfen.setText("管理员");
			shenfen.setBackgroundColor(getResources().getColor(
					R.color.color_permissions_one_bg));
			break;
		case 2:
			// 小编
			shenfen.setText("萌宝小编");
			shenfen.setBackgroundColor(getResources().getColor(
					R.color.color_permissions_two_bg));
			break;
		// Any value other than 1 or 2 uses the neutral background, and note is shown when present,
		// else the fixed infancy label.
		default:
			// 视具体显示
			shenfen.setBackgroundColor(getResources().getColor(
					R.color.color_permissions_other_bg));
			if (CommonUtil.isNotStr(note)) {
				shenfen.setText(note);
			} else {
				shenfen.setText("宝宝婴儿期");
			}
			break;
		}
	}

	/**
	 * 获取回复列表
	 * 
	 * @param upDown
	 *            0：首次加载， 2：上拉加载
	 */
	private void getdata(int upDown) {
		// Builds the reply-list request from the post id, the poster id and topicType; the parsed
		// result is merged into list by analysisdata.
		String url = "http://api.example/app/health/nutrition/findReplyList";
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("userIdRelation", userId);
		map.put("nutritionType", topicType);
		map.put("code", "ios");
		// upDown is sent only for paging (2); the first load sends none.
		if (upDown != 0) {
			map.put("upDown", upDown + "");
		}
		Log.i("last", last+"");
        // The cursor is sent only when non-zero. For example, after a page ending at reply id 103,
        // last is 103 and the next request carries replyId=103.
        if(last!=0){
			map.put("replyId", last+"");
		}
        
		// The progress dialog opened here is closed in both callbacks, before either parsing the
		// result or showing the network error toast.
		startProgressDialog();
		HuaTiFengShangDetailTask task = new HuaTiFengShangDetailTask(url, map,
				new HuaTiFengShangDetailTask.HuaTiFengShangDetaillistener() {

					@Override
					public void doSuccess(JSONObject json) {
						stopProgressDialog();
						// 保存最后操作时间
						saveRequestTime();
						analysisdata(json);
					}

					@Override
					public void doFaild() {
						stopProgressDialog();
						ToastUtil.showMsg(YingYangDetailActivity.this,
								"请检查您的网络,或者当前服务器正在维护");
					}
				});
		if (isOutOfOperateTime()) {
			// 如果登录过期，则自动登录并执行下面的任务
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 */
	protected void analysisdata(JSONObject json) {
		try {
			// Only code 1 is parsed; any other code shows a toast and replaces list with an empty
			// one.
			if (json.getInt("code") == 1) {
				// list is created only when null, so a paging response appends to the replies
				// already held, while callers that reset list before the request get a fresh list.
				if (list == null)
					list = new ArrayList<Map<String, String>>();
				JSONObject jsons = json.getJSONObject("context");
				browse = jsons.getLong("readers");
				replays = jsons.getLong("replies");
				// A null or missing objectLists still updates the counts but adds no rows.
				if (!jsons.isNull("objectLists")) {
					JSONArray replaysList = jsons.getJSONArray("objectLists");
					Map<String, String> map = null;
					for (int i = 0; i < replaysList.length(); i++) {
						map = new HashMap<String, String>();
						JSONObject object = replaysList.getJSONObject(i);
						map.put("userNick", object.getString("userNick"));
						map.put("userId", object.getString("userId"));
						map.put("userImage", object.getString("userImage"));
						map.put("replyImage", object.getString("replyImage"));
						map.put("smallReplyImage",
								object.getString("smallReplyImage"));
						map.put("replyContent",
								object.getString("replyContent"));
						map.put("otherReplyContent",
								object.getString("otherReplyContent"));
						map.put("otherUserImage",
								object.getString("otherUserImage"));
						map.put("otherUserNick",
								object.getString("otherUserNick"));
						map.put("otherReplyImage",
								object.getString("otherReplyImage"));
						map.put("replyId", object.getString("replyId"));
						map.put("id", object.getString("id"));
						// Keeps characters 5 to 15 of createDate; for a "yyyy-MM-dd HH:mm:ss"
						// value that is "MM-dd HH:mm". A value shorter than 16 characters throws
						// StringIndexOutOfBoundsException, which the JSONException handler below
						// does not catch.
						map.put("createDate", object.getString("createDate")
								.substring(5, 16));
						list.add(map);

					}
				}
			} else {
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(YingYangDetailActivity.this, "网络访问异常！！", 0)
						.show();
				list = new ArrayList<Map<String, String>>();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = new ArrayList<Map<String, String>>();
		}
		// Rows are rebuilt only when CommonUtil.isNotList accepts list; on failure the empty list
		// leaves the rows already on screen in place.
		if (CommonUtil.isNotList(list)) {
			// The cursor is taken from the final entry, so with entries of ids 105, 104 and 103
			// last becomes 103 for the next page.
			last = Long.parseLong(list.get(list.size() - 1).get("id"));
			Log.i("last", last+"");
			// Every row is inflated again from list, including rows from earlier pages, because
			// views are not kept between parses.
			linearLayout.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				View view = getview(i);
				linearLayout.addView(view);
			}
		}
	}

	// Inflates one reply row from list at index i; the listeners capture that row's map, so each
	// tap acts on its own reply.
	private View getview(int i) {
		final Map<String, String> map = list.get(i);
		View view = LayoutInflater.from(this).inflate(R.layout.app_reply_two,
				null);
		TextView tv1 = (TextView) view.findViewById(R.id.app_reply_two_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.app_reply_two_tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.app_reply_two_tv3);
		TextView tv4 = (TextView) view.findViewById(R.id.app_reply_two_tv4);
		TextView tv5 = (TextView) view.findViewById(R.id.app_reply_two_tv5);
		TextView tv = (TextView) view.findViewById(R.id.app_reply_two_tv);
		TextView tvDefaultTwo = (TextView) view
				.findViewById(R.id.tv_app_reply_two_default_reply_two);
		ImageView vi1 = (ImageView) view.findViewById(R.id.app_reply_two_iv1);
		ImageView vi2 = (ImageView) view.findViewById(R.id.app_reply_two_iv2);
		ImageView vi = (ImageView) view.findViewById(R.id.app_reply_two_iv);
		View btnSendReplyToReply = view.findViewById(R.id.app_reply_two_iv3);

		if (CommonUtil.isNotStr(map.get("replyImage"))) {
		}
		// Tapping the thumbnail opens the full-size replyImage through showImageDialog.
		vi2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showImageDialog("http://api.example/app/" + map.get("replyImage"));
			}
		});
		// The floor label counts down from replays (the replies count) by position: with replays
		// 30, rows 0, 1 and 2 show "30F", "29F" and "28F".
		tv1.setText(replays - i + "F");
		// Values come from JSONObject.getString, so a missing picture arrives as an empty string
		// and hides the thumbnail.
		if (map.get("smallReplyImage").isEmpty()) {
			vi2.setVisibility(View.GONE);
		} else {
			vi2.setVisibility(View.VISIBLE);
			imageUtil.loadingImagechange("http://api.example/app/"
					+ map.get("smallReplyImage"),vi2);
		}
		if (map.get("replyContent").isEmpty()) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(map.get("replyContent"));
		}
		tv5.setText(map.get("createDate"));
		tv2.setText(map.get("userNick"));
		if (map.get("userImage").isEmpty()) {
			vi1.setImageResource(R.drawable.head_bg);
		}else{
			imageUtil.loadingImagechange("http://api.example/app/" + map.get("userImage"), vi1);
		}
		String otherUserNick = map.get("otherUserNick");

		// An empty otherUserNick marks a reply to the post itself, so the quoted line names the
		// post author with the "post" suffix; otherwise it names the quoted replier with the
		// "speech" suffix.
		if (otherUserNick.isEmpty()) {
			tv3.setText(userNick);
			tvDefaultTwo.setText("的发布");
		} else {
			tv3.setText(otherUserNick);
			tvDefaultTwo.setText("的发言");
		}
		// The quoted avatar and text are hidden for direct replies; for nested ones the avatar is
		// loaded only when its path is non-empty.
		if (otherUserNick.isEmpty()) {
			vi.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
		} else {
			if (!map.get("otherUserImage").isEmpty()) {
				imageUtil.loadingImagechange("http://api.example/app/"
						+ map.get("otherUserImage"), vi);
			}
			tv4.setText(map.get("otherReplyContent"));
		}
		/**
		 * 楼中楼回复打开menu
		 */
		btnSendReplyToReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the nested-reply dialog bound to this row's map, whose replyId becomes the
				// reply target.
				showMyDialog(map);
			}
		});
		return view;
	}

	/**
	 * dialog回复
	 */
	protected void showMyDialog(final Map<String, String> map) {
		// Builds a custom nested-reply dialog; et and replytoreplyphoto are stored in fields so
		// the send handler and onActivityResult can reach the current dialog's views.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// 点击窗口外部不关闭对话框
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before its window content is replaced, so the custom layout takes
		// over the created window.
		dialog.show();
		Window window = dialog.getWindow();
		// 允许对话框中的输入框弹出软键盘
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.reply_to_reply_menu);

		TextView tv1 = (TextView) window
				.findViewById(R.id.reply_to_reply_menu_tv2);
		TextView tv2 = (TextView) window
				.findViewById(R.id.reply_to_reply_menu_tv4);
		et = (EditText) window
				.findViewById(R.id.et_app_reply_send_one_content);
		replytoreplyphoto = (ImageView) window
				.findViewById(R.id.btn_app_reply_send_one_img);
		ImageView iv2 = (ImageView) window
				.findViewById(R.id.btn_app_reply_send_one_send);
		tv1.setText(map.get("userNick"));
		tv2.setText(map.get("replyContent"));
		replytoreplyphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the gallery result as belonging to this dialog; 2014 is the same request
				// code the main reply bar uses.
				tab = true;
				PhotoPicker.launchGallery(YingYangDetailActivity.this, 2014);
			}
		});
		iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String replyContent = et.getText().toString();
				// Sending needs either non-empty text per CommonUtil.isNotStr or a picked image;
				// with neither a toast is shown and nothing is sent.
				if (!CommonUtil.isNotStr(replyContent) && filePath == null) {
					ToastUtil.showMsg(YingYangDetailActivity.this, "内容不能为空！");
					return;
				}

				String url = "http://api.example/app//health/nutrition/addReply";
				startProgressDialog();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("replyType", topicType);
				if (replyContent != null) {
					params.put("replyContent", replyContent);
				}
				params.put("nutritionId", id);
				params.put("code", "ios");
				// The target reply's id makes this a nested reply; sendReply leaves this key out
				// and so posts to the post itself.
				params.put("replyId", map.get("replyId"));
				if (filePath != null) {
					params.put("imageFile", new File(filePath));
				}

				SendReplyTask task = new SendReplyTask(url, params,
						new SendReplyTask.SendReplyListener() {

							@Override
							public void doSuccess(JSONObject json)
									throws JSONException {
								Log.i("楼中楼回复", json.toString());
								stopProgressDialog();
								saveRequestTime();
								// On code 1 the dialog closes, list and the cursor are reset, and
								// the response is parsed with the same keys as the list endpoint.
								// The main reply bar's text and image are also cleared, because
								// filePath is shared.
								if (json.getInt("code") == 1) {
									dialog.dismiss();
									list = new ArrayList<Map<String, String>>();
									last=0;
									analysisdata(json);
									addReplyContent.setText("");
									addiamge.setImageResource(R.drawable.selector_ui_shape_reply_add_img);
									filePath = null;
									// Rows are rebuilt again after analysisdata already rebuilt
									// them, so the list on screen matches the fresh list either
									// way.
									linearLayout.removeAllViews();
									for (int i = 0; i < list.size(); i++) {
										View view = getview(i);
										linearLayout.addView(view);
									}
									ToastUtil.showMsg(
											YingYangDetailActivity.this,
											"回复成功！");
								} else {
									ToastUtil.showMsg(
											YingYangDetailActivity.this,
											"回复失败！");
								}
							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil.showMsg(YingYangDetailActivity.this,
										"请检查您的网络，或者服务器正在维护");
							}
						});

				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		});

	}

	private void setListener() {
		// Tracks vertical drags on the touch area and toggles the header block; the listener
		// always returns true, so this view consumes every touch event.
		findViewById(R.id.app_detail_activity_touch).setOnTouchListener(
				new View.OnTouchListener() {
					private float y;

					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							y = event.getRawY();
						}
						if (MotionEvent.ACTION_CANCEL == event.getAction()
								|| MotionEvent.ACTION_MOVE == event.getAction()) {
							final float yr = event.getRawY();
							// a is the start y minus the current y, so a positive value means the
							// finger moved up and hides target, a negative one shows it, and zero
							// changes nothing.
							final float a = y - yr;
							if (a > 0) {
								if (View.GONE != target.getVisibility()) {
									target.setVisibility(View.GONE);
								}
							} else if (a < 0) {
								if (target.getVisibility() != View.VISIBLE) {
									target.setVisibility(View.VISIBLE);
								}
							}
						}
						return true;
					}

				});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		fasong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
		addiamge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tab is not set here, so a result that arrives while tab is false goes to the
				// main bar's image view.
				PhotoPicker.launchGallery(YingYangDetailActivity.this, 2014);
			}
		});
		shouchang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = null;
				// The URL is chosen from the state at click time; checkCollectionResponse flips
				// storeUp only after the server answers.
				if ("0".equals(storeUp)) {
					url = "http://api.example/app/persional/addStoreUp";
				} else {
					url = "http://api.example/app/persional/deleteStoreUp";
				}
				startProgressDialog();
				CollectionPostTask task = new CollectionPostTask(url,
						Long.parseLong(id), Integer.parseInt(topicType),
						new CollectionPostTask.CollectionPostListener() {

							@Override
							public void doSuccess(JSONObject json)
									throws JSONException {
								stopProgressDialog();
								saveRequestTime();
								checkCollectionResponse(json);
							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil.showMsg(YingYangDetailActivity.this,
										"请检查您的网络，或者服务器正在维护");
							}
						});
				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		});
		guanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = null;
				// The URL is chosen from hasAttention at click time; checkAttentionResponse flips
				// it after the server answers.
				if ("0".equals(hasAttention)) {
					url = "http://api.example/app/persional/addAttention";
				} else {
					url = "http://api.example/app/persional/deleteAttention";
				}
				startProgressDialog();
				AttentionPersionalTask task = new AttentionPersionalTask(url,
						Long.parseLong(userId),
						new AttentionPersionalTask.AttentionPersionalListener() {

							@Override
							public void doSuccess(JSONObject json)
									throws JSONException {
								stopProgressDialog();
								saveRequestTime();
								checkAttentionResponse(json);
							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil.showMsg(YingYangDetailActivity.this,
										"请检查您的网络，或者服务器正在维护");
							}
						});
				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		});
		fengxiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		viewAppDetailMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeInputMethod(view);
			}
		});
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// Sets up a one-click share with a title, a short text, the share page link and the big
		// image; results are posted to the base activity's handler.
		OnekeyShare oks = new OnekeyShare();
		// 在快捷分享授权时进行禁用SSO功能
		oks.disableSSOWhenAuthorize();
		// 标题，为空时取内容，最多20字
		if (!CommonUtil.isNotStr(title)) {
			// When the title is empty the content is used, and a title longer than 20 characters
			// is cut to its first 20. The field itself is overwritten, so later shares start from
			// the shortened value.
			title = content;
		}
		if (title.length() > 20) {
			title = title.substring(0, 20);
		}
		oks.setTitle(title);
		// 分享文本，为空时取标题，最多20字
		if (!CommonUtil.isNotStr(content)) {
			// When the content is empty it falls back to the already shortened title, then is also
			// cut to 20 characters and stored back into the field.
			content = title;
		}
		if (content.length() > 20) {
			content = content.substring(0, 20);
		}
		// The share page is addressed by post id and topic type, and the same URL is used as the
		// title link, the trailing text and the share link.
		String url = "http://api.example/app/page/jsp/share.jsp?id=" + id
				+ "&type=" + topicType;
		// 标题链接
		oks.setTitleUrl(url);
		oks.setText(content + "   " + url);
		// 网络图片链接
		oks.setImageUrl("http://api.example/app/" + bigImagePath);
		// 分享链接
		oks.setUrl(url);
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				// Codes 11, 10 and 12 are sent to the base handler for error, complete and cancel
				// respectively.
				getHandMessage().sendEmptyMessage(11);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				getHandMessage().sendEmptyMessage(10);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				getHandMessage().sendEmptyMessage(12);
			}
		});
		// 启动分享GUI
		oks.show(YingYangDetailActivity.this);
	}

	private void checkAttentionResponse(JSONObject json) {
		try {
			// Any code other than "0", "1" included, counts as success. The flag flips only if it
			// was exactly "1" or "0"; a null flag stays unchanged.
			if (!"0".equals(json.getString("code"))) {
				if ("1".equals(hasAttention)) {
					hasAttention = "0";
					guanzhu.setImageResource(R.drawable.attention);
				} else if ("0".equals(hasAttention)) {
					hasAttention = "1";
					guanzhu.setImageResource(R.drawable.attention_selected);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void checkCollectionResponse(JSONObject json) {
		try {
			// Same rule as checkAttentionResponse: a non-"0" code toggles storeUp between "1" and
			// "0", and JSON errors are only printed.
			if (!"0".equals(json.getString("code"))) {
				if ("1".equals(storeUp)) {
					storeUp = "0";
					shouchang.setImageResource(R.drawable.collection);
				} else if ("0".equals(storeUp)) {
					storeUp = "1";
					shouchang.setImageResource(R.drawable.collection_selected);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Posts a reply to the post itself from the main reply bar, with text, an image or both; on
	// success the server returns the refreshed reply list.
	private void sendReply() {
		String replyContent = addReplyContent.getText().toString();
		if (!CommonUtil.isNotStr(replyContent) && filePath == null) {
			ToastUtil.showMsg(YingYangDetailActivity.this, "回复内容或者回复图片两者必须有一个");
			return;
		}

		String url = "http://api.example/app/health/nutrition/addReply";
		startProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nutritionId", id);
		params.put("replyType", topicType);
		if (replyContent != null) {
			params.put("replyContent", replyContent);
		}
		if (filePath != null) {
			params.put("imageFile", new File(filePath));
		}

		// On success the list and cursor are reset before parsing, so the response replaces every
		// row rather than being appended.
		SendReplyTask task = new SendReplyTask(url, params,
				new SendReplyTask.SendReplyListener() {

					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						Log.i("特殊", json.toString());
						if (json.getInt("code") == 1) {
							list = new ArrayList<Map<String, String>>();
							last = 0;
							// The send response names its fields differently from the list
							// endpoint, so it goes through analysisdataSend instead of
							// analysisdata.
							analysisdataSend(json);
							addReplyContent.setText("");
							addiamge.setImageResource(R.drawable.selector_ui_shape_reply_add_img);
							filePath = null;
							linearLayout.removeAllViews();
							for (int i = 0; i < list.size(); i++) {
								View view = getview(i);
								linearLayout.addView(view);
							}
							ToastUtil.showMsg(YingYangDetailActivity.this,
									"回复成功！");
						} else {
							ToastUtil.showMsg(YingYangDetailActivity.this,
									"回复失败！");
						}

					}
					/**
					 * 解析发送回复后返回的数据
					 * 
					 * @param json
					 */
					private void analysisdataSend(JSONObject json) {
						// Maps nick, userIdRelation, headerImgPath, replyBigImagePath and
						// replySmallImagePath onto the map keys that getview reads, so both
						// parsers produce rows of the same shape.
						try {
							if (json.getInt("code") == 1) {
								if (list == null)
									list = new ArrayList<Map<String, String>>();
								JSONObject jsons = json.getJSONObject("context");
								browse = jsons.getLong("readers");
								replays = jsons.getLong("replies");
								if (!jsons.isNull("objectLists")) {
									JSONArray replaysList = jsons
											.getJSONArray("objectLists");
									Map<String, String> map = null;
									for (int i = 0; i < replaysList.length(); i++) {
										map = new HashMap<String, String>();
										JSONObject object = replaysList
												.getJSONObject(i);
										map.put("userNick",
												object.getString("nick"));
										map.put("userId", object
												.getString("userIdRelation"));
										map.put("userImage",
												object.getString("headerImgPath"));
										map.put("replyImage",
												object.getString("replyBigImagePath"));
										map.put("smallReplyImage",
												object.getString("replySmallImagePath"));
										map.put("replyContent",
												object.getString("replyContent"));
										map.put("otherReplyContent",
												object.getString("otherReplyContent"));
										map.put("otherUserImage",
												object.getString("otherUserImage"));
										map.put("otherUserNick",
												object.getString("otherUserNick"));
										map.put("otherReplyImage",
												object.getString("otherReplyImage"));
										// The reply's own id fills both replyId and id, so a
										// nested reply from these rows targets that reply, and
										// paging resumes from it.
										map.put("replyId",
												object.getString("id"));
										map.put("id",
												object.getString("id"));
										map.put("createDate", object.getString("createDate").substring(5,16));
										list.add(map);

									}
								}
							} else {
								Toast.makeText(YingYangDetailActivity.this,
										"网络访问异常！！", 0).show();
								list = new ArrayList<Map<String, String>>();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							list = new ArrayList<Map<String, String>>();
						}
						if (CommonUtil.isNotList(list)) {
							last = Long.parseLong(list.get(list.size() - 1).get("id"));
							Log.i("last", last+"");
							linearLayout.removeAllViews();
							for (int i = 0; i < list.size(); i++) {
								View view = getview(i);
								linearLayout.addView(view);
							}
						}
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(YingYangDetailActivity.this,
								"请检查您的网络，或者服务器正在维护");
					}
				});

		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 2014 with data is used; a cancelled pick leaves
		// filePath as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == 2014
				&& data != null) {
			// The path is stored before choosing the preview target, so whichever form sends next
			// attaches this image.
			filePath = PhotoPicker.getPhotoPathByLocalUri(this, data);
			if (tab) {
				tab = false;
				CommonUtil.onGalleryComplete(filePath, replytoreplyphoto);
			} else {
				CommonUtil.onGalleryComplete(filePath, addiamge);
			}
		}
	}

	@Override
	public void doOnStart() {

	}

	@Override
	public void doOnResume() {

	}

	@Override
	public void doOnPause() {

	}

	@Override
	public void doOnStop() {

	}

	@Override
	public void doOnRestart() {

	}

	@Override
	public void doOnDestroy() {
		// Reports the final bookmark, follow, view and reply values to the receiver registered for
		// action, so the calling list can update its entry.
		if(sign){
			sign=true;
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("id", id);
			intent.putExtra("storeUp", storeUp);
			intent.putExtra("attention", hasAttention);
			intent.putExtra("browse", browse+"");
			intent.putExtra("replays", replays+"");
			sendBroadcast(intent);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Both branches reset isRefreshing and call onRefreshComplete right after starting the
		// request, so the indicator closes before the reply data arrives.
		if (!isRefreshing) {
			isRefreshing = true;
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A pull-down hides the header block, drops all replies and the cursor, and reloads
			// from the first page.
			if (scrollView.isHeaderShown()) {
				Log.i("result", "下拉刷新");
				target.setVisibility(View.GONE);
				isRefreshing = false;
				list = new ArrayList<Map<String, String>>();
				last = 0;
				getdata(0);
				scrollView.onRefreshComplete();
			} else if (scrollView.isFooterShown()) {
				Log.i("result", "上拉刷新");
				// A pull-up keeps list and last, so getdata sends upDown=2 with replyId set to the
				// last reply id, and analysisdata appends the next page.
				getdata(2);
				isRefreshing = false;
				scrollView.onRefreshComplete();
			}
		}
	}

}
