/*
 * Shows one discussion topic with its author header and a paged list of replies, and lets the
 * viewer follow the author, bookmark the topic, share it and post replies. Topic and author fields
 * arrive as Intent extras. initView fills the header from them and calls getdata to fetch replies.
 * analysisdata appends the parsed replies to the shared list and advances the last cursor, and the
 * success callbacks rebuild linearLayout by calling getview for each entry. Each request task is
 * handed to startLogin instead of being executed when isOutOfOperateTime reports true. On destroy,
 * the id, the bookmark and follow flags and the counts are broadcast under the action string
 * passed in.
 */
package com.cyrelor.smartkids.app.activity.square.liaotianshi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
 * 话题详情页面
 */
@SuppressLint("InflateParams")
public class HuaTiFengShangDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView> {
	private PullToRefreshScrollView scrollView;
	private ImageUtil imageUtil;
	/**
	 * Guards onRefresh against re-entry; it is set true on entry and back to false in either
	 * branch once getdata has been started.
	 */
	private boolean isRefreshing;
	/**
	 * Area hidden when the finger drags upward or a pull-down refresh starts, and shown again on a
	 * downward drag.
	 */
	private View target;
	/**
	 * Topic id from the Intent; it goes into every topic request, the share link and the destroy
	 * broadcast.
	 */
	private String id;
	/**
	 * Signed-in user's id, read from shared preferences; it is compared with userId to disable
	 * follow and bookmark on the user's own topic.
	 */
	private long loginId;
	private String userNick;
	private String userImage;    // 用户头像
	private String permissions;  // 身份
	private String helpExp;
	private String loginTime;
	/**
	 * Topic type code; setText maps it to a label, and the bookmark request parses it as an int.
	 */
	private String topicType;
	private String note;
	private String title;
	private String content;
	private String bigImagePath;
	private String time;
	/**
	 * Broadcast action supplied by the starting Intent; doOnDestroy sends the final state under
	 * it.
	 */
	private String action;
	//返回按钮
	private View btnBack;
	//头部
	private ImageView headeriv, ye, den, jin;
	private TextView shenfen, name;
	private ImageView guanzhu, shouchang, fengxiang;
	/**
	 * Replies parsed so far, one map of string fields per reply, in server order. It stays null
	 * until the first response with code 1, and is replaced by a new list before a pull-down
	 * refresh or after a post.
	 */
	private ArrayList<Map<String, String>> list;
	//回复
	private ImageView addiamge;
	private EditText addReplyContent;
	private ImageView fasong;
	//下部分内容
	private TextView neixin, biaoti, shijian;
	private TextView neixinleirong;
	private ImageView iv;
	/**
	 * Total reply count from the last response; getview numbers floors by counting down from it.
	 */
	private long replays;
	/**
	 * replyId of the last entry in list, used as the paging cursor; 0 means start from the
	 * beginning, so no replyId parameter is sent.
	 */
	private long last;
	private LinearLayout linearLayout;
	private String userId;
	private View viewAppDetailMain;
	/**
	 * Flipped only by checkCollectionResponse; any value other than "0" draws the selected icon.
	 */
	private String storeUp;  //是否收藏 0：没收藏 1：已收藏
	private String attention;  //0:没关注 1：已关注
	private String filePath;
	/**
	 * Level icon tables indexed by values from RuleUtil; an index outside 0..3 for yezhiimage or
	 * 0..4 for the other two throws ArrayIndexOutOfBoundsException.
	 */
	private int[] yezhiimage = {R.drawable.big_level_1, R.drawable.big_level_2, R.drawable.big_level_3, R.drawable.big_level_4};
	private int[] denjiimage = {R.drawable.lv1, R.drawable.lv2, R.drawable.lv3, R.drawable.lv4, R.drawable.lv5};
	private int[] jinyanimage = {R.drawable.tag1, R.drawable.tag2, R.drawable.tag3, R.drawable.tag4, R.drawable.tag5};
	/**
	 * True after a reply row's reply button is tapped, so the send button goes to sendReplyToReply
	 * with the row held in Map. It is cleared by pressing send, or by touching the touch layer
	 * while the keyboard is active.
	 */
	private boolean tab = false;
	/**
	 * Reply row the user chose to answer; its userId and replyId are sent as otherUserId and
	 * parentReplyID.
	 */
	private Map<String, String> Map;
	private ImageView currentReplyImage;
	private String filePathReply;
	/**
	 * View count from the last response; only forwarded in the destroy broadcast.
	 */
	private long browse;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views, and setListener runs after it
		// because it attaches to the views initView assigned.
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
		guanzhu = (ImageView) findViewById(R.id.btn_app_detail_user_attention);
		shouchang = (ImageView) findViewById(R.id.btn_app_detail_user_collection);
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
		linearLayout = (LinearLayout) findViewById(R.id.app_detail_activity_three_LinearLayout);


		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view_app_detail_activity_three);
		scrollView.setOnRefreshListener(this);
		imageUtil = new ImageUtil();

		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		id = intent.getStringExtra("id");
		userNick = intent.getStringExtra("userNick");
		helpExp = intent.getStringExtra("helpExp");
		loginTime = intent.getStringExtra("loginTime");
		storeUp = intent.getStringExtra("storeUp");
		userImage = intent.getStringExtra("userImage");
		content = intent.getStringExtra("content");
		Log.i("content", content);
		topicType = intent.getStringExtra("topicType");
		permissions = intent.getStringExtra("permissions");
		note = intent.getStringExtra("note");
		title = intent.getStringExtra("title");
		bigImagePath = intent.getStringExtra("bigImagePath");
		time = intent.getStringExtra("time");
		attention = intent.getStringExtra("attention");
		action = intent.getStringExtra("action");

		loginId = SharedPreferencesUtils.getLong(this, "smartkids_info", "user_id");

		// userId must be a numeric string or parseLong throws. On the user's own topic, follow and
		// bookmark are disabled and keep their layout icons. Otherwise the icons reflect the
		// passed flags, where only "0" counts as not followed or not bookmarked.
		if (Long.parseLong(userId) == loginId) {
			guanzhu.setEnabled(false);
			shouchang.setEnabled(false);
		} else {
			guanzhu.setEnabled(true);
			shouchang.setEnabled(true);
			if ("0".equals(attention)) {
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

		//头像
		if (CommonUtil.isNotStr(userImage)) {
			// Image paths from the server are relative, so they are appended to the API base
			// address before loading.
			imageUtil.loadingImagechange("http://api.example/app/"
					+ userImage, headeriv);
		} else {
			headeriv.setImageResource(R.drawable.head_bg);
		}

		//身份
		setPermissions(permissions, note);
		//名字
		name.setText(userNick);
		//标题
		if (CommonUtil.isNotStr(title)) {
			biaoti.setText(title);
		} else {
			biaoti.setVisibility(View.GONE);
		}
		//正文
		neixinleirong.setText(content);

		//大图片
		if (CommonUtil.isNotStr(bigImagePath)) {
			imageUtil.loadingImagechange("http://api.example/app/"
					+ bigImagePath, iv);
		} else {
			iv.setVisibility(View.GONE);
		}

		//时间
		Date date = CommonUtil.parseTime(time, "yyyy-MM-dd HH:mm:ss");
		// The server time is parsed as yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm, dropping the
		// year and seconds.
		shijian.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));

		//等级
		long time = Integer.parseInt(loginTime);
		// loginTime and helpExp must be numeric strings. Elements 1 and 2 of the gradeDispose
		// result choose the two level icons; element 0 is not read here.
		long[] grades = RuleUtil.gradeDispose(time);
		ye.setImageResource(yezhiimage[(int) grades[1]]);
		den.setImageResource(denjiimage[(int) grades[2]]);
		//帮助等级
		long help = Integer.parseInt(helpExp);
		// The first element of RuleUtil.integral's result picks the help-level tag icon.
		int[] lv = RuleUtil.integral(help);
		jin.setImageResource(jinyanimage[lv[0]]);

		// Clears any reply rows, sets the type label, resets the cursor and requests the first
		// page; upDown 0 means no upDown parameter is sent.
		linearLayout.removeAllViews();
		setText(topicType);
		last = 0;
		getdata(0);
	}

	/**
	 * Sets the label text and colour for six known codes; any other code leaves the label as the
	 * layout defines it. Codes 212 and 222 share colour one, 213 and 223 colour two, and 214 and
	 * 224 colour three.
	 */
	public void  setText (String topicType) {
		if ("212".equals(topicType)) {
			neixin.setText("【谈天说地】");
			neixin.setTextColor(getResources().getColor(R.color.color_type_one));
		}
		if ("213".equals(topicType)) {
			neixin.setText("【感情驿站】");
			neixin.setTextColor(getResources().getColor(R.color.color_type_two));
		}
		if ("214".equals(topicType)) {
			neixin.setText("【经验分享】");
			neixin.setTextColor(getResources().getColor(R.color.color_type_three));
		}
		if ("222".equals(topicType)) {
			neixin.setText("【职场风向】");
			neixin.setTextColor(getResources().getColor(R.color.color_type_one));
		}
		if ("223".equals(topicType)) {
			neixin.setText("【流行时尚】");
			neixin.setTextColor(getResources().getColor(R.color.color_type_two));
		}
		if ("224".equals(topicType)) {
			neixin.setText("【萌宝购物】");
			neixin.setTextColor(getResources().getColor(R.color.color_type_three));
		}
	}

	/**
	 * permissions_st is parsed as an int, so a null or non-numeric value throws. Values 1 and 2
	 * get fixed role labels and colours. Any other value shows note_st, or a fixed default label
	 * when the note is empty.
	 */
	private void setPermissions(String permissions_st,String note_st) {
		int perpersonality = Integer.parseInt(permissions_st);
		switch (perpersonality) {
			case 1:
				shenfen.setText("管理员");
				shenfen.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
				break;
			case 2:
				shenfen.setText("萌宝小编");
				shenfen.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
				break;
			default:
				shenfen.setBackgroundColor(getResources().getColor(R.color.color_permissions_other_bg));
				if (CommonUtil.isNotStr(note_st)) {
					shenfen.setText(note_st);
				} else {
					shenfen.setText("宝宝婴儿期");
				}
				break;
		}
	}

	/**
	 * Builds the reply request. id and the author's id are always sent; upDown is sent only when
	 * non-zero (the footer refresh passes 2), and replyId only when last is non-zero, so the
	 * server continues after the last loaded reply. On success, every row is rebuilt from the
	 * whole list, not just the new entries.
	 */
	private void getdata(int upDown) {
		String url = "http://api.example/app/topicBasic/findTopicReplyById";
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("userIdRelation", userId);

		if (upDown != 0) {
			map.put("upDown", upDown + "");
		}

		if (last != 0) {
			map.put("replyId", last + "");
		}

		// 关闭当前的dialog，因为下拉刷新是联网得到数据
		this.stopProgressDialog();
		HuaTiFengShangDetailTask task = new HuaTiFengShangDetailTask(
				url,
				map,
				new HuaTiFengShangDetailTask.HuaTiFengShangDetaillistener() {
					@Override
					public void doSuccess(JSONObject json) {
						// 关闭dialog
						HuaTiFengShangDetailActivity.this.stopProgressDialog();
						saveRequestTime();
						analysisdata(json);
						linearLayout.removeAllViews();
						// list stays null if no response with code 1 has arrived yet, so the check
						// keeps the loop from throwing.
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								View view = getview(i);
								linearLayout.addView(view);
							}
						}

					}

					@Override
					public void doFaild() {
						// 联网失败
						HuaTiFengShangDetailActivity.this.stopProgressDialog();
						ToastUtil.showMsg(HuaTiFengShangDetailActivity.this, "请检查您的网络，或者服务器正在维护");
					}
				});
		// 开启任务
		// 在在线情况下开启，离线情况下自动登录
		// 判断离线
		if (this.isOutOfOperateTime()) {
			// When the operating time has run out, the task is given to startLogin instead of
			// being executed here.
			this.startLogin(task);
		} else {
			// 在线
			task.execute();
		}
	}

	// 解析数据
	protected void analysisdata(JSONObject json) {
		// Only code 1 is parsed; other codes show a toast and leave list and last untouched.
		// browse and replays are read before the replaysList null check, so a page without replies
		// still updates the counts and keeps last. getString throws if any field is missing, and
		// the catch then keeps the entries already added.
		try {
			if (json.getInt("code") == 1) {
				if (list == null) {
					list = new ArrayList<Map<String, String>>();
				}

				JSONObject jsons = json.getJSONObject("context");
				browse = jsons.getLong("browse");
				replays = jsons.getLong("replays");
				if (jsons.isNull("replaysList")) {
					return;
				}
				JSONArray replaysList = jsons.getJSONArray("replaysList");
				for (int i = 0; i < replaysList.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject object = replaysList.getJSONObject(i);
					map.put("otherReplyContent",
							object.getString("otherReplyContent"));
					map.put("otherUserImage",
							object.getString("otherUserImage"));
					map.put("otherReplyImage",
							object.getString("otherReplyImage"));
					map.put("otherUserNick", object.getString("otherUserNick"));
					map.put("userNick", object.getString("userNick"));
					map.put("userId", object.getString("userId"));
					map.put("userImage", object.getString("userImage"));
					map.put("replyImage", object.getString("replyImage"));
					map.put("replyContent", object.getString("replyContent"));
					// Drops the first five characters, so a yyyy-MM-dd HH:mm:ss value shows from
					// the month onward. A value shorter than five characters throws
					// StringIndexOutOfBoundsException, which the JSONException catch does not
					// handle.
					map.put("createDate", object.getString("createDate").substring(5));
					map.put("replyId", object.getString("replyId"));
					list.add(map);
				}

				if (CommonUtil.isNotList(list)) {
					// The final entry's replyId becomes the cursor that the next getdata call
					// sends.
					last = Long.parseLong(list.get(list.size() - 1).get("replyId"));
				}
			} else {
				// 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(HuaTiFengShangDetailActivity.this, "网络访问异常！！", 0).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//回复
	private View getview(int i) {
		// Builds one reply row from list entry i. The fields are tested with isEmpty, so every map
		// value must be non-null, which analysisdata's getString calls provide.
		final Map<String, String> map = list.get(i);
		View view = LayoutInflater.from(this).inflate(R.layout.app_reply_two, null);
		TextView tv1 = (TextView) view.findViewById(R.id.app_reply_two_tv1);//楼层号
		TextView tv2 = (TextView) view.findViewById(R.id.app_reply_two_tv2);//发布人
		TextView tv3 = (TextView) view.findViewById(R.id.app_reply_two_tv3);//被回复人
		TextView tv4 = (TextView) view.findViewById(R.id.app_reply_two_tv4);//源评价内容
		TextView tv5 = (TextView) view.findViewById(R.id.app_reply_two_tv5);//发表时间
		TextView tv = (TextView) view.findViewById(R.id.app_reply_two_tv);//评价
		TextView tvDefaultTwo = (TextView) view.findViewById(R.id.tv_app_reply_two_default_reply_two);

		ImageView vi1 = (ImageView) view.findViewById(R.id.app_reply_two_iv1);
		ImageView vi2 = (ImageView) view.findViewById(R.id.app_reply_two_iv2);
		ImageView vi = (ImageView) view.findViewById(R.id.app_reply_two_iv);
		View btnSendReplyToReply = view.findViewById(R.id.app_reply_two_iv3);

		// Floor labels count down from replays: with replays 5, index 0 shows 5F and index 4 shows
		// 1F.
		tv1.setText(replays - i + "" + "F");

		if ((map.get("replyImage")).isEmpty()) {
			vi2.setVisibility(View.GONE);
		} else {
			vi2.setVisibility(View.VISIBLE);
			imageUtil.loadingImagechange("http://api.example/app/"
					+ map.get("replyImage"), vi2);
		}

		if ((map.get("replyContent")).isEmpty()) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(map.get("replyContent"));
		}
		tv5.setText(map.get("createDate"));
		tv2.setText(map.get("userNick"));

		if ((map.get("userImage")).isEmpty()) {
			vi1.setImageResource(R.drawable.head_bg);
		} else {
			imageUtil.loadingImagechange("http://api.example/app/"
					+ map.get("userImage"), vi1);
		}

		// An empty otherUserNick marks a reply to the topic itself, so the target line names the
		// topic author. Otherwise it names the user being answered.
		String otherUserNick = map.get("otherUserNick");
		if (otherUserNick.isEmpty()) {
			tv3.setText(userNick);
			tvDefaultTwo.setText("的发布");
		} else {
			tv3.setText(otherUserNick);
			tvDefaultTwo.setText("的发言");
		}

		// The quoted text and quoted avatar are shown only for replies to another reply; the
		// avatar loads only when that user has an image path.
		if ((map.get("otherUserNick")).isEmpty()) {
			vi.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
		} else {

			if (!(map.get("otherUserImage")).isEmpty()) {
				imageUtil.loadingImagechange("http://api.example/app/"
						+ map.get("otherUserImage"), vi);
			}
			tv4.setText(map.get("otherReplyContent"));
		}

		// Stores this row in Map and sets tab, so the next send goes to sendReplyToReply. The hint
		// names the user being answered, and the soft keyboard is toggled open.
		btnSendReplyToReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Map = map;
				tab = true;
				addReplyContent.setHint("请输入对" + map.get("userNick") + "回复：");
				addReplyContent.requestFocus();
				InputMethodManager localInputMethodManager = (InputMethodManager) addReplyContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				localInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		if (CommonUtil.isNotStr(map.get("replyImage"))) {
		}
		// Tapping the reply image opens it in a dialog from its full address.
		vi2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageDialog("http://api.example/app/"
						+ map.get("replyImage"));
			}
		});
		return view;
	}

	private void setListener() {
		// On each down event, an active keyboard is hidden and reply-to-reply mode is dropped, and
		// the raw Y is stored. Later move or cancel events compare against it: with y 500 and newY
		// 450, dy is 50, so target is hidden; a negative dy shows it again. Returning true
		// consumes every event on this view.
		findViewById(R.id.app_detail_activity_touch).setOnTouchListener(new View.OnTouchListener() {
			private float y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					InputMethodManager imm = (InputMethodManager) HuaTiFengShangDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						tab = false;
						addReplyContent.setHint("请输入评论内容：");
						imm.hideSoftInputFromWindow(addReplyContent.getWindowToken(), 0);
					}
					y = event.getRawY();
				}

				if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction()) {
					float newY = event.getRawY();
					float dy = y - newY;

					if (dy > 0) {
						if (View.GONE != target.getVisibility()) {
							target.setVisibility(View.GONE);
						}
					} else if (dy < 0) {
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
				// tab is cleared before sendReplyToReply runs, so the next send replies to the
				// topic even if this one is rejected for empty input.
				if (tab) {
					tab = false;
					sendReplyToReply();
				} else {
					sendReply();
				}
			}
		});

		// Request code 2014 is matched in onActivityResult, which stores the picked image path in
		// filePath.
		addiamge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加图片
				PhotoPicker.launchGallery(HuaTiFengShangDetailActivity.this,
						2014);
			}
		});

		// 收藏按钮的内部类
		shouchang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断 collection 图标的状态，决定要添加收藏，还是取消收藏
				String url = "";
				if ("0".equals(storeUp)) {// 添加收藏
					url = "http://api.example/app/persional/addStoreUp";
				} else {// 取消收藏
					url = "http://api.example/app/persional/deleteStoreUp";
				}

				HuaTiFengShangDetailActivity.this.startProgressDialog();

				// id and topicType must be numeric strings. A successful response goes to
				// checkCollectionResponse, which flips the flag and the icon.
				CollectionPostTask collectionTask = new CollectionPostTask(
						url,
						Long.parseLong(id),
						Integer.parseInt(topicType),
						new CollectionPostTask.CollectionPostListener() {
							@Override
							public void doSuccess(JSONObject json)
									throws JSONException {
								HuaTiFengShangDetailActivity.this.stopProgressDialog();
								checkCollectionResponse(json);
							}

							@Override
							public void doFailure() {
								HuaTiFengShangDetailActivity.this.stopProgressDialog();
								ToastUtil.showMsg(HuaTiFengShangDetailActivity.this, "请检查您的网络，或者服务器正在维护");

							}
						});

				if (HuaTiFengShangDetailActivity.this.isOutOfOperateTime()) {
					// 离线 开启登录
					HuaTiFengShangDetailActivity.this.startLogin(collectionTask);
				} else {
					// 在线
					collectionTask.execute();
				}

			}
		});

		// 关注按钮的内部类
		guanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "";
				// Follows or unfollows the topic's author by userId, with the same dialog, login
				// and response pattern as the bookmark button.
				if ("0".equals(attention)) {// 添加关注
					url = "http://api.example/app/persional/addAttention";
				} else {// 取消关注
					url = "http://api.example/app/persional/deleteAttention";
				}

				HuaTiFengShangDetailActivity.this.startProgressDialog();
				AttentionPersionalTask attentionPersionalTask = new AttentionPersionalTask(
						url,
						Long.parseLong(userId),
						new AttentionPersionalTask.AttentionPersionalListener() {
							@Override
							public void doSuccess(JSONObject json)
									throws JSONException {
								HuaTiFengShangDetailActivity.this.stopProgressDialog();
								checkAttentionResponse(json);
							}

							@Override
							public void doFailure() {
								HuaTiFengShangDetailActivity.this.stopProgressDialog();
								ToastUtil.showMsg(HuaTiFengShangDetailActivity.this, "请检查您的网络，或者服务器正在维护");

							}
						});

				if (HuaTiFengShangDetailActivity.this.isOutOfOperateTime()) {
					// 离线 开启登录
					HuaTiFengShangDetailActivity.this.startLogin(attentionPersionalTask);
				} else {
					// 在线
					attentionPersionalTask.execute();
				}
			}
		});

		// 分享按钮的内部类
		fengxiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		// 点击主体区域时隐藏键盘
		viewAppDetailMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) HuaTiFengShangDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(addReplyContent.getWindowToken(), 0);

			}
		});

	}

	// 任务完成后，检测返回结果并设置关注图标
	private void checkAttentionResponse(JSONObject json) {
		// Any code other than "0" counts as success and flips attention between "0" and "1"; a
		// value that is neither is left unchanged. The code is read with getString, so a numeric
		// code is compared by its string form.
		try {
			if (!"0".equals(json.getString("code"))) {
				if ("1".equals(attention)) {
					attention = "0";
					guanzhu.setImageResource(R.drawable.attention);
				} else if ("0".equals(attention)) {
					attention = "1";
					guanzhu.setImageResource(R.drawable.attention_selected);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 任务完成后，检测返回结果并设置收藏图标
	private void checkCollectionResponse(JSONObject json) {
		// Same rule as checkAttentionResponse, applied to storeUp and the bookmark icon.
		try {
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

	//分享
	private void showShare() {
		// 分享代码
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// An empty title falls back to content and is cut to 20 characters, and content falls back
		// to title and is cut the same way. The fields themselves are overwritten, so later shares
		// in this activity start from the shortened values: a 30-character title becomes its first
		// 20 on the first share.
		if (!CommonUtil.isNotStr(title)) {
			title = content;
		}

		if (title.length() > 20) {
			title = title.substring(0, 20);
		}
		// title标题，在印象笔记、邮箱、信息、微信、人人网使用
		oks.setTitle(title);

		if (!CommonUtil.isNotStr(content)) {
			content = title;
		}
		if (content.length() > 20) {
			content = content.substring(0, 20);
		}

		// The share link is built from the topic id and type, and is used as the text suffix, the
		// title link and the page address.
		String shareUrl = "http://api.example/app/page/jsp/share.jsp?id=" + id + "&type=" + topicType;

		// text是分享文本，所有平台都需要这个字段
		oks.setText(new StringBuilder(String.valueOf(content)).append("   ").append(shareUrl)
				.toString());

		// titleUrl是标题的网络链接，仅在新浪微博和微信好友使用
		oks.setTitleUrl(shareUrl);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
		oks.setImageUrl("http://api.example/app/"
				+ bigImagePath);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);

		// 设置分享监听器
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// Each outcome posts a different empty message to the handler from getHandMessage:
				// 11 on error, 10 on completion and 12 on cancel.
				getHandMessage().sendEmptyMessage(11);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				getHandMessage().sendEmptyMessage(10);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				getHandMessage().sendEmptyMessage(12);
			}
		});

		// 启动分享编辑页面
		oks.show(this);
	}

	/**
	 * Posts a reply to the reply held in Map, which a row's reply button must have set first.
	 * Empty text is allowed when filePath holds a picked image. The picked image is sent as a File
	 * under "file".
	 */
	private void sendReplyToReply() {
		String replyContent = addReplyContent.getText().toString();

		// Text or an image is required. The image is the one the add-image button picked (2014).
		if (!CommonUtil.isNotStr(replyContent) && filePath == null) {
			ToastUtil.showMsg(
					HuaTiFengShangDetailActivity.this,
					"内容不能为空！");
		} else {
			String url = "http://api.example/app/topicBasic/addTopicReply";
			startProgressDialog();
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("topicID", id);

			if (replyContent != null) {
				params.put("content", replyContent);
			}

			params.put("otherUserId", Map.get("userId"));
			params.put("parentReplyID", Map.get("replyId"));

			if (filePath != null) {
				params.put("file", new File(filePath));
			}

			SendReplyTask task = new SendReplyTask(
					url, params,
					new SendReplyTask.SendReplyListener() {
						@Override
						public void doSuccess(JSONObject json)
								throws JSONException {
							stopProgressDialog();
							saveRequestTime();
							// A new list and a zero cursor make the response replace the rows
							// instead of extending them. The text field, the add-image icon and
							// filePath are cleared afterward, so the next post starts empty.
							list = new ArrayList<Map<String, String>>();
							last = 0;
							analysisdata(json);
							addReplyContent.setText("");
							addiamge.setImageResource(R.drawable.selector_ui_shape_reply_add_img);
							filePath = null;
							linearLayout.removeAllViews();
							for (int i = 0; i < list.size(); i++) {
								View view = getview(i);
								linearLayout.addView(view);
							}
						}

						@Override
						public void doFailure() {
							stopProgressDialog();
							ToastUtil.showMsg(HuaTiFengShangDetailActivity.this, "请检查您的网络，或者服务器正在维护");
						}
					});

			if (isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
		}
	}

	/**
	 * Posts a reply to the topic itself; it uses the same parameters and success handling as
	 * sendReplyToReply, minus otherUserId and parentReplyID.
	 */
	private void sendReply() {
		String replyContent = addReplyContent.getText().toString();

		if (!CommonUtil.isNotStr(replyContent) && filePath == null) {
			ToastUtil.showMsg(
					HuaTiFengShangDetailActivity.this,
					"回复内容或者回复图片两者必须有一个");
		} else {
			String url = "http://api.example/app/topicBasic/addTopicReply";
			startProgressDialog();
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("topicID", id);

			if (replyContent != null) {
				params.put("content", replyContent);
			}

			if (filePath != null) {
				params.put("file", new File(filePath));
			}

			SendReplyTask task = new SendReplyTask(
					url, params,
					new SendReplyTask.SendReplyListener() {
						@Override
						public void doSuccess(JSONObject json)
								throws JSONException {
							stopProgressDialog();
							saveRequestTime();
							list = new ArrayList<Map<String, String>>();
							last = 0;
							analysisdata(json);
							addReplyContent.setText("");
							addiamge.setImageResource(R.drawable.selector_ui_shape_reply_add_img);
							filePath = null;
							linearLayout.removeAllViews();
							for (int i = 0; i < list.size(); i++) {
								View view = getview(i);
								linearLayout.addView(view);
							}
						}

						@Override
						public void doFailure() {
							stopProgressDialog();
							ToastUtil.showMsg(HuaTiFengShangDetailActivity.this, "请检查您的网络，或者服务器正在维护");
						}
					});

			if (isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with RESULT_OK and data are used. Code 2014 stores filePath and shows the
		// image on the add-image button; code 2018 stores filePathReply and shows it in
		// currentReplyImage.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2014) {
				if (data != null) {
					filePath = PhotoPicker.getPhotoPathByLocalUri(
							HuaTiFengShangDetailActivity.this,
							data);
					CommonUtil.onGalleryComplete(filePath, addiamge);
				}
			} else if (requestCode == 2018) {
				if (data != null) {
					filePathReply = PhotoPicker.getPhotoPathByLocalUri(
							HuaTiFengShangDetailActivity.this,
							data);
					CommonUtil.onGalleryComplete(filePathReply, currentReplyImage);
				}
			}
		}
	}

		/**
		 * Lifecycle hooks from BaseActivity that do no work on this screen.
		 */
		@Override
		public void doOnStart () {
		}

		@Override
		public void doOnResume () {
		}

		@Override
		public void doOnPause () {
		}

		@Override
		public void doOnStop () {

		}

		@Override
		public void doOnRestart () {
		}

		/**
		 * Sends the topic id, flags and counts as string extras under action. browse and replays
		 * keep their last parsed values, or 0 if no page was loaded.
		 */
		@Override
		public void doOnDestroy () {
			// 把当前数据通过广播发送出去
			Intent intent = new Intent(action);
			intent.putExtra("id",id);
			intent.putExtra("storeUp", storeUp);
			intent.putExtra("attention", attention);
			intent.putExtra("browse", browse + "");
			intent.putExtra("replays", replays + "");
			sendBroadcast(intent);
		}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A header pull resets list and the cursor and reloads the first page. A footer pull keeps
		// list and calls getdata(2) to append the page after last. onRefreshComplete runs right
		// after the request is started, not when it finishes.
		if (!isRefreshing) {
			isRefreshing = true;
			String label = DateUtils.formatDateTime(getApplicationContext(), System
					.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			// 显示刷新数据的当前时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			if (scrollView.isHeaderShown()) {
				// 下拉刷新时隐藏
				target.setVisibility(View.GONE);
				isRefreshing = false;
				list = new ArrayList<Map<String, String>>();
				last = 0;
				getdata(0);
				//　下拉刷新
				scrollView.onRefreshComplete();
			} else if (scrollView.isFooterShown()) {
				// 上拉刷新
				getdata(2);
				isRefreshing = false;
				scrollView.onRefreshComplete();
			}
		}


	}
}
