/*
 * Shows one help-post in detail from the values passed in its Intent, loads the post's replies
 * from the server, and lets the user reply to the post or to a single reply, follow the author,
 * collect the post and share it. doOnCreate must run initView, setData and setListener in that
 * order, because setData fills the views initView finds and ends with the first reply request.
 * Every reply response goes through checkReplyList, which adds to the shared replys list, moves
 * the paging cursor last and rebuilds the reply views. Each network task is either run directly or
 * handed to startLogin, depending on isOutOfOperateTime. The follow and collect flags and the read
 * and reply counts go out in a broadcast when the screen is destroyed.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import android.annotation.SuppressLint;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.HelpEachReplyBean;
import com.cyrelor.smartkids.app.task.AttentionPersionalTask;
import com.cyrelor.smartkids.app.task.CollectionPostTask;
import com.cyrelor.smartkids.app.task.SendNormalReplyTask;
import com.cyrelor.smartkids.app.task.SendReplyTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class HuZhuJieDaDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView> {

	private View btnBack;
	private ImageView ivHuZhuDetailUserIcon;
	private TextView tvHuZhuDetailUserNick;
	private TextView tvHuZhuDetailUserDescription;
	private ImageView ivHuZhuDetailTotalLeve;
	private ImageView ivHuZhuDetailNormalLeve;
	private ImageView ivHuZhuDetailHelpLevel;
	private ImageView ivHuZhuDetailAttention;
	private ImageView ivHuZhuDetailCollection;
	private ImageView ivHuZhuDetailShare;

	private PullToRefreshScrollView scrollView;
	private ImageUtil imageUtil = new ImageUtil();
	/**
	 * Drawables chosen by RuleUtil.gradeDispose results; the index used must be 0 to 3 or the
	 * lookup throws.
	 */
	private int[] yezhiimage = new int[] { R.drawable.big_level_1,
			R.drawable.big_level_2, R.drawable.big_level_3, R.drawable.big_level_4 };
	/**
	 * Drawables chosen by the third gradeDispose value; the valid indexes are 0 to 4.
	 */
	private int[] denjiimage = new int[] { R.drawable.lv1, R.drawable.lv2, R.drawable.lv3,
			R.drawable.lv4, R.drawable.lv5 };
	/**
	 * Drawables chosen by the first value of RuleUtil.integral; the valid indexes are 0 to 4.
	 */
	private int[] jinyanimage = new int[] { R.drawable.tag1, R.drawable.tag2, R.drawable.tag3,
			R.drawable.tag4, R.drawable.tag5 };

	private String id;// 当前列表中某个帮帮的对应id,用于获取数据
	private String replyType;

	private long userId;// 动态所属用户id
	private long loginId;// 当前登录用户id

	private String postUserNick;

	/**
	 * Holds "0" or "1" as received; the click handler chooses add or delete from it, and
	 * checkAttentionResponse flips it after a call that does not return code "0".
	 */
	private String hasAttention;
	/**
	 * Same "0"/"1" scheme as hasAttention, but for the collect button and checkCollectionResponse.
	 */
	private String hasCollect;

	private String title;
	private String content;

	private TextView tvHuZhuJieDaCaseTitle;
	private TextView tvHuZhuJieDaCaseContent1;
	private TextView tvHuZhuPKDate;// 发布时间
	/**
	 * Grows across footer pulls and is replaced by an empty list before a full reload, so the
	 * rebuilt view always shows every reply fetched since the last reset.
	 */
	private ArrayList<HelpEachReplyBean> replys;// 解答集合
	private String helpEachState;// 判断该帮帮的状态

	/**
	 * Filled from the "context" object of each reply-list response and sent out in the broadcast
	 * from doOnDestroy.
	 */
	private long readers;
	/**
	 * Also the top floor number: createView labels the reply at position i as replies minus i.
	 */
	private long replies;

	private LinearLayout viewReply;// 解答列表ui

	/**
	 * Id of the last reply in replys; getData sends it as "id" only when it is not 0, so 0 means
	 * start from the beginning.
	 */
	private long last;// 解答列表的加载参数
	/**
	 * Only guards against a second refresh inside onRefresh, because both branches clear it again
	 * before the response has come back.
	 */
	private boolean isRefreshing;// 列表刷新状态，true刷新中，false其他
	private String action;
	private View viewAppDetailMain;
	/**
	 * Header area that the touch listener and a header pull hide and show.
	 */
	private View target;

	private EditText etSendmsgContent;
	private ImageView ivSendoneImg;
	private ImageView ivSendoneSend;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_detail_acitivity_seven);
		initView();
		setData();
		setListener();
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
		// Any receiver registered for the action passed in the Intent gets the post id plus the
		// current follow and collect flags, with the counts sent as strings.
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("id", id);
		intent.putExtra("hasCollect", hasCollect);
		intent.putExtra("hasAttention", hasAttention);
		intent.putExtra("helpEachReaders", readers + "");
		intent.putExtra("helpEachReplies", replies + "");
		sendBroadcast(intent);
	}

	// 初始化view
	private void initView() {
		// Only the scroll view's refresh listener is set here; every click and touch handler is
		// added later in setListener.
		target = findViewById(R.id.scroll_view_app_detail_activity_seven_include);
		btnBack = findViewById(R.id.btn_detail_back);
		ivHuZhuDetailUserIcon = (ImageView) findViewById(R.id.iv_app_detail_user_header_small_path);
		tvHuZhuDetailUserNick = (TextView) findViewById(R.id.tv_app_detail_user_nick);
		tvHuZhuDetailUserDescription = (TextView) findViewById(R.id.tv_app_detail_user_baby_birthday_description);
		ivHuZhuDetailTotalLeve = (ImageView) findViewById(R.id.iv_app_detail_user_total_level);
		ivHuZhuDetailNormalLeve = (ImageView) findViewById(R.id.iv_app_detail_user_normal_level);
		ivHuZhuDetailHelpLevel = (ImageView) findViewById(R.id.iv_app_detail_user_help_level);
		ivHuZhuDetailAttention = (ImageView) findViewById(R.id.btn_app_detail_user_attention);
		ivHuZhuDetailCollection = (ImageView) findViewById(R.id.btn_app_detail_user_collection);
		ivHuZhuDetailShare = (ImageView) findViewById(R.id.btn_app_detail_user_share);

		tvHuZhuJieDaCaseTitle = (TextView) findViewById(R.id.tv_huzhu_jieda_caseTitle);
		tvHuZhuJieDaCaseContent1 = (TextView) findViewById(R.id.tv_huzhu_jieda_content1);
		tvHuZhuPKDate = (TextView) findViewById(R.id.tv_huzhu_jieda_date);

		etSendmsgContent = (EditText) findViewById(R.id.et_app_reply_send_one_content);
		ivSendoneImg = (ImageView) findViewById(R.id.btn_app_reply_send_one_img);
		// Picture replies are not offered on this screen, so the image button is always hidden.
		ivSendoneImg.setVisibility(View.GONE);
		ivSendoneSend = (ImageView) findViewById(R.id.btn_app_reply_send_one_send);
		viewReply = (LinearLayout) findViewById(R.id.view_jie_da_list);

		viewAppDetailMain = findViewById(R.id.view_app_detail_activity_seven_main);

		// 滚动视图
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view_app_detail_activity_seven);
		scrollView.setOnRefreshListener(this);
	}

	// 数据加载与设置
	private void setData() {
		// 头像
		Intent intent = getIntent();
		// An empty or missing path falls back to the default head drawable instead of loading a
		// remote image.
		String headPath = intent.getStringExtra("headerImgPath");
		if (CommonUtil.isNotStr(headPath)) {
			imageUtil.loadingImagechange("http://api.example/app/" + headPath,
					ivHuZhuDetailUserIcon);
		} else {
			ivHuZhuDetailUserIcon.setImageResource(R.drawable.head_bg);
		}
		// 昵称
		postUserNick = intent.getStringExtra("nick");
		tvHuZhuDetailUserNick.setText(postUserNick);

		// 职位权限
		setPermissions(intent.getStringExtra("permissions"), intent.getStringExtra("note"));
		// 等级
		long time = Integer.parseInt(intent.getStringExtra("loginTime"));
		// loginTime must be a numeric string within int range, or Integer.parseInt throws and the
		// screen fails to open.
		long[] cc = RuleUtil.gradeDispose(time);

		ivHuZhuDetailTotalLeve.setImageResource(yezhiimage[(int) cc[1]]);
		ivHuZhuDetailNormalLeve.setImageResource(denjiimage[(int) cc[2]]);
		// 互助经验等级
		long help = Integer.parseInt(intent.getStringExtra("helpExp"));
		// helpExp has the same numeric-string rule; the first value returned picks the experience
		// tag drawable.
		int[] ll = RuleUtil.integral(help);
		ivHuZhuDetailHelpLevel.setImageResource(jinyanimage[ll[0]]);

		// 帮帮标题
		title = intent.getStringExtra("helpEachTitle");
		tvHuZhuJieDaCaseTitle.setText(title);
		// 帮帮内容
		content = intent.getStringExtra("helpEachContent");
		tvHuZhuJieDaCaseContent1.setText(content);

		// 发布时间
		if (CommonUtil.isNotStr(intent.getStringExtra("createDate"))) {
			// The date is expected as "yyyy-MM-dd HH:mm:ss" and shown as month-day and time, for
			// example "2015-03-07 09:05:00" becomes "03-07 09:05"; with no date the text view
			// stays as the layout left it.
			Date parseTime = CommonUtil.parseTime(intent.getStringExtra("createDate"), "yyyy-MM-dd HH:mm:ss");
			tvHuZhuPKDate.setText(CommonUtil.formatDate(parseTime, "MM-dd HH:mm"));
		}

		// 动态类型
		replyType = intent.getStringExtra("helpEachType");
		// 动态所属用户id
		userId = Long.parseLong(intent.getStringExtra("userIdRelation"));
		// 当前用户id
		loginId = SharedPreferencesUtils.getLong(this, "smartkids_info", "user_id");
		// 是否关注
		hasAttention = intent.getStringExtra("hasAttention");
		// 是否收藏
		hasCollect = intent.getStringExtra("hasCollect");
		// 帮帮id
		id = intent.getStringExtra("id");

		// When the viewer owns the post both buttons are disabled and keep their layout icons, so
		// the flag-based icons below apply only to other users' posts.
		if (userId == loginId) {// 自己的动态不能关注和收藏
			ivHuZhuDetailAttention.setEnabled(false);
			ivHuZhuDetailCollection.setEnabled(false);
		} else {
			ivHuZhuDetailAttention.setEnabled(true);
			ivHuZhuDetailCollection.setEnabled(true);
			if ("0".equals(hasAttention)) {
				ivHuZhuDetailAttention.setImageResource(R.drawable.attention);
			} else {
				ivHuZhuDetailAttention.setImageResource(R.drawable.attention_selected);
			}

			if ("0".equals(hasCollect)) {
				ivHuZhuDetailCollection.setImageResource(R.drawable.collection);
			} else {
				ivHuZhuDetailCollection.setImageResource(R.drawable.collection_selected);
			}
		}

		// 获取解答列表
		helpEachState = intent.getStringExtra("helpEachState");
		action = intent.getStringExtra("action");
		last = 0;
		// The first load sends neither a cursor nor a direction, because both arguments are 0.
		getData(last, 0);
	}

	// 获取数据
	private void getData(long last, int type) {
		String apiname = "health/helpEach/findReplyList";
		String url = "http://api.example/app/" + apiname;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("helpEachId", id + "");
		map.put("userIdRelation", userId + "");
		map.put("replyType", replyType);
		map.put("code", "ios");
		if (last != 0) {
			map.put("id", last + "");
		}
		if (type != 0) {
			map.put("upDown", type + "");
		}
		startProgressDialog();
		SendReplyTask sendReplyTask = new SendReplyTask(url, map, new SendReplyTask.SendReplyListener() {

			@Override
			public void doSuccess(JSONObject object) throws JSONException {
				HuZhuJieDaDetailActivity.this.stopProgressDialog();
				// saveRequestTime runs on each successful response in this class before the result
				// is handled, next to the isOutOfOperateTime check.
				saveRequestTime();
				checkReplyList(object);
			}

			@Override
			public void doFailure() {
				HuZhuJieDaDetailActivity.this.stopProgressDialog();
				ToastUtil.showMsg(HuZhuJieDaDetailActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}

		});
		// The task is built first so it can either run now or be handed to startLogin; the same
		// gate is repeated for every request in this class.
		if (isOutOfOperateTime()) {
			startLogin(sendReplyTask);
		} else {
			sendReplyTask.execute();
		}
	}

	private void checkReplyList(JSONObject object) {
		Log.e("解答", object.toString());
		// The list is kept between calls so that paged results add to it; callers reset it when
		// they want a full reload.
		if (replys == null) {
			replys = new ArrayList<HelpEachReplyBean>();
		}
		try {
			// A response whose code is "0" adds nothing, and the views are rebuilt only if earlier
			// replies are still in the list.
			if (!"0".equals(object.getString("code"))) {
				JSONObject jsonObject = object.getJSONObject("context");
				readers = jsonObject.getLong("readers");
				replies = jsonObject.getLong("replies");
				if (!jsonObject.isNull("objectLists")) {
					// 解析数据集合
					JSONArray array = jsonObject.getJSONArray("objectLists");
					for (int i = 0; i < array.length(); i++) {
						HelpEachReplyBean bean = new HelpEachReplyBean();
						JSONObject obj = array.getJSONObject(i);
						// Any reply with orderNumber 1 sets helpEachState to "1".
						if (obj.getLong("orderNumber") == 1) {
							helpEachState = "1";
						}
						bean.setCreateDate(obj.getString("createDate"));
						bean.setHeaderBigImgPath(obj.getString("headerBigImgPath"));
						bean.setHeaderImgPath(obj.getString("headerImgPath"));
						bean.setHelpEachId(obj.getLong("helpEachId"));
						bean.setId(obj.getLong("id"));
						bean.setNick(obj.getString("nick"));
						bean.setOrderNumber(obj.getLong("orderNumber"));
						bean.setReplyContent(obj.getString("replyContent"));
						bean.setReplyType(obj.getInt("replyType"));
						bean.setOtherReplyContent(obj.getString("otherReplyContent"));
						bean.setOtherReplyImage(obj.getString("otherReplyImage"));
						bean.setOtherUserImage(obj.getString("otherUserImage"));
						bean.setOtherUserNick(obj.getString("otherUserNick"));
						replys.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response throws away every reply collected so far; the list is then
			// empty, so the views already shown are not cleared.
			replys = new ArrayList<HelpEachReplyBean>();
		}

		if (replys.size() > 0) {
			viewReply.removeAllViews();
			// The cursor always comes from the last bean in the full list, so the next footer pull
			// continues after the newest item fetched.
			last = replys.get(replys.size() - 1).getId();
			int i = 0;
			// All rows are redrawn from position 0, which keeps the floor numbers counting down
			// from replies.
			for (final HelpEachReplyBean bean : replys) {
				final View v = createView(bean, i);
				viewReply.addView(v);
				i++;
			}
		}
	}

	/** 解答列表数据动态添加 */
	private View createView(final HelpEachReplyBean bean, int i) {
		View view = LayoutInflater.from(this).inflate(R.layout.app_reply_two, null);
		TextView tv1 = (TextView) view.findViewById(R.id.app_reply_two_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.app_reply_two_tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.app_reply_two_tv3);
		TextView tv4 = (TextView) view.findViewById(R.id.app_reply_two_tv4);
		TextView tv5 = (TextView) view.findViewById(R.id.app_reply_two_tv5);
		TextView tv = (TextView) view.findViewById(R.id.app_reply_two_tv);
		TextView tv6 = (TextView) view.findViewById(R.id.tv_app_reply_two_default_reply_two);

		ImageView iv1 = (ImageView) view.findViewById(R.id.app_reply_two_iv1);
		ImageView iv2 = (ImageView) view.findViewById(R.id.app_reply_two_iv2);
		ImageView iv = (ImageView) view.findViewById(R.id.app_reply_two_iv);
		View v = view.findViewById(R.id.app_reply_two_iv3);

		// Floors count down from the total: with replies = 12 the rows read 12F, 11F, 10F and so
		// on.
		tv1.setText((replies - i) + "F");
		iv2.setVisibility(View.GONE);
		tv.setText(bean.getReplyContent());
		tv5.setText(bean.getCreateDate());
		tv2.setText(bean.getNick());
		if (bean.getHeaderImgPath().isEmpty()) {
			iv1.setImageResource(R.drawable.head_bg);
		} else {
			imageUtil.loadingImagechange("http://api.example/app/"
					+ bean.getHeaderImgPath(), iv1);
		}
		String resultToUserNick = bean.getOtherUserNick();
		// An empty other-user nick means the reply answers the post itself, so the post author's
		// nick is shown with the post suffix; otherwise the nick of the reply being answered is
		// shown with the speech suffix.
		if (resultToUserNick.isEmpty()) {
			tv3.setText(postUserNick);
			tv6.setText("的发布");
		} else {
			tv3.setText(resultToUserNick);
			tv6.setText("的发言");
		}
		// The quoted image and text appear only when the reply answers another reply; the quoted
		// image loads only if its path is not empty.
		if (resultToUserNick.isEmpty()) {
			iv.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
		} else {
			if (!bean.getOtherUserImage().isEmpty()) {
				imageUtil.loadingImagechange("http://api.example/app/"
						+ bean.getOtherUserImage(), iv);
			}
			tv4.setText(bean.getOtherReplyContent());
		}

		// Tapping this view opens the reply-to-reply dialog for this bean, whose id goes out as
		// replyId.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showMyDialog(bean);
			}
		});
		return view;
	}

	// 回复菜单
	protected void showMyDialog(final HelpEachReplyBean bean) {
		// show() must come before setContentView on the window so the custom layout replaces the
		// dialog's default content.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Window window = dialog.getWindow();
		// Clearing this flag lets the EditText inside the dialog bring up the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.reply_to_reply_menu);

		TextView et = (TextView) window.findViewById(R.id.reply_to_reply_menu_tv2);
		TextView et2 = (TextView) window.findViewById(R.id.reply_to_reply_menu_tv4);
		// Stored in a field so the send handler reads whichever dialog opened last; each new
		// dialog replaces it.
		this.et = (EditText) window.findViewById(R.id.et_app_reply_send_one_content);
		ImageView iv1 = (ImageView) window.findViewById(R.id.btn_app_reply_send_one_img);
		iv1.setVisibility(View.GONE);
		ImageView iv2 = (ImageView) window.findViewById(R.id.btn_app_reply_send_one_send);
		et.setText(bean.getNick());
		et2.setText(bean.getReplyContent());
		iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike sendReply, this text is not trimmed before the empty check.
				final String msg = HuZhuJieDaDetailActivity.this.et.getText().toString();
				if (!CommonUtil.isNotStr(msg)) {
					ToastUtil.showMsg(HuZhuJieDaDetailActivity.this, "内容不能为空！");
				} else {
					String apiname = "/health/helpEach/addReply";
					String url = "http://api.example/app/" + apiname;
					startProgressDialog();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("replyType", replyType);
					if (msg != null) {
						map.put("replyContent", msg);
					}
					map.put("helpEachId", id);
					map.put("code", "ios");
					// replyId ties the new reply to the tapped reply; the other fields match a
					// normal reply.
					map.put("replyId", bean.getId());
					SendReplyTask task = new SendReplyTask(url, map, new SendReplyTask.SendReplyListener() {

						@Override
						public void doSuccess(JSONObject object) throws JSONException {
							HuZhuJieDaDetailActivity.this.stopProgressDialog();
							saveRequestTime();
							int code = object.getInt("code");
							// Only code 1 counts as success; the dialog closes and the response is
							// parsed as a fresh reply list, so addReply's response has to carry
							// the same "context" block as findReplyList.
							if (code == 1) {
								dialog.dismiss();
								replys = new ArrayList<HelpEachReplyBean>();
								last = 0;
								checkReplyList(object);
								etSendmsgContent.setText("");
								ToastUtil.showMsg(HuZhuJieDaDetailActivity.this, "回复成功！");
							} else {
								ToastUtil.showMsg(HuZhuJieDaDetailActivity.this, "回复失败！");
							}
						}

						@Override
						public void doFailure() {
							HuZhuJieDaDetailActivity.this.stopProgressDialog();
							ToastUtil.showMsg(HuZhuJieDaDetailActivity.this, "请检查您的网络，或者服务器正在维护");
						}
					});
					if (isOutOfOperateTime()) {
						startLogin(task);
					} else {
						task.execute();
					}

				}
			}
		});
	}

	/**
	 * Input box of the currently open reply dialog; null until showMyDialog has run once.
	 */
	private EditText et;

	// 职位权限判断
	private void setPermissions(String permissions, String note) {

		// Values "1" and "2" set a fixed label and background, "3" shows the passed note, and any
		// other value leaves the view unchanged.
		if ("1".equals(permissions)) {
			tvHuZhuDetailUserDescription.setText("管理员");
			tvHuZhuDetailUserDescription.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
		}
		if ("2".equals(permissions)) {
			tvHuZhuDetailUserDescription.setText("萌宝小编");
			tvHuZhuDetailUserDescription.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
		}
		if ("3".equals(permissions)) {
			tvHuZhuDetailUserDescription.setText(note);
		}
	}

	private void setListener() {
		// 上滑隐藏、下滑显示顶部视图
		findViewById(R.id.scroll_view_app_detail_activity_seven_linearlayout).setOnTouchListener(new View.OnTouchListener() {
			// Raw Y of the last ACTION_DOWN; it is not moved during the gesture, so each move
			// compares against where the finger first touched.
			private float y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y = event.getRawY();
				}
				if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction()) {
					float y2 = event.getRawY();
					// Finger moving up hides the header and moving down shows it: down at 500,
					// move to 480 gives 20, so the header hides. Equal positions change nothing.
					if ((y - y2) > 0) {
						if (View.GONE != target.getVisibility()) {
							target.setVisibility(View.GONE);
						}
					} else if ((y - y2) < 0) {
						if (target.getVisibility() != View.VISIBLE) {
							target.setVisibility(View.VISIBLE);
						}
					}
				}
				// Returning true consumes every touch on this layout.
				return true;
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivSendoneSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReply();
			}
		});

		ivHuZhuDetailAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url;
				// Any value other than "0", null included, sends the delete request.
				if ("0".equals(hasAttention)) {
					url = "http://api.example/app/persional/addAttention";
				} else {
					url = "http://api.example/app/persional/deleteAttention";
				}
				startProgressDialog();
				AttentionPersionalTask task = new AttentionPersionalTask(url, userId,
						new AttentionPersionalTask.AttentionPersionalListener() {
							@Override
							public void doSuccess(JSONObject object) throws JSONException {
								stopProgressDialog();
								saveRequestTime();
								checkAttentionResponse(object);

							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil.showMsg(HuZhuJieDaDetailActivity.this, "请检查您的网络，或者服务器正在维护");
							}
						});
				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		});

		ivHuZhuDetailCollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url;
				if ("0".equals(hasCollect)) {
					url = "http://api.example/app/persional/addStoreUp";
				} else {
					url = "http://api.example/app/persional/deleteStoreUp";
				}
				startProgressDialog();
				// id and replyType must be numeric strings here, or the parse throws before any
				// request starts.
				CollectionPostTask task = new CollectionPostTask(url, Long.parseLong(id), Integer.parseInt(replyType),
						new CollectionPostTask.CollectionPostListener() {
							@Override
							public void doSuccess(JSONObject object) throws JSONException {
								stopProgressDialog();
								saveRequestTime();
								checkCollectionResponse(object);

							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil.showMsg(HuZhuJieDaDetailActivity.this, "请检查您的网络，或者服务器正在维护");
							}
						});
				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		});

		ivHuZhuDetailShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		viewAppDetailMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeInputMethod(v);
			}
		});
	}

	// 分享
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题为空时用内容代替，最多20字
		if (!CommonUtil.isNotStr(title)) {
			title = content;
		}
		if (title.length() > 20) {
			title = title.substring(0, 20);
		}
		oks.setTitle(title);
		// 内容为空时用标题代替，最多20字
		if (!CommonUtil.isNotStr(content)) {
			content = title;
		}
		if (content.length() > 20) {
			content = content.substring(0, 20);
		}
		String shareUrl = "http://api.example/app/page/jsp/share.jsp"
				+ "?id=" + id
				+ "&type=" + replyType;
		oks.setTitleUrl(shareUrl);
		// The share text is the shortened content, three spaces and the share link built from the
		// post id and type.
		oks.setText(content + "   " + shareUrl);
		oks.setUrl(shareUrl);

		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				// The callbacks only post message 11, 10 or 12 to the activity's handler, which
				// decides what to show.
				getHandMessage().sendEmptyMessage(11);
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				getHandMessage().sendEmptyMessage(10);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				getHandMessage().sendEmptyMessage(12);
			}
		});
		// 启动分享GUI
		oks.show(this);
	}

	// 关注结果解析
	private void checkAttentionResponse(JSONObject jsonObject) {
		try {
			String code = jsonObject.getString("code");
			// Any code other than "0" counts as success and flips the flag and icon; a flag that
			// is neither "0" nor "1" stays unchanged.
			if (!"0".equals(code)) {
				if ("1".equals(hasAttention)) {
					hasAttention = "0";
					ivHuZhuDetailAttention.setImageResource(R.drawable.attention);
				} else if ("0".equals(hasAttention)) {
					hasAttention = "1";
					ivHuZhuDetailAttention.setImageResource(R.drawable.attention_selected);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 收藏结果解析
	private void checkCollectionResponse(JSONObject jsonObject) {
		try {
			String code = jsonObject.getString("code");
			// Same flip rule as checkAttentionResponse, applied to hasCollect and the collect
			// icon.
			if (!"0".equals(code)) {
				if ("1".equals(hasCollect)) {
					hasCollect = "0";
					ivHuZhuDetailCollection.setImageResource(R.drawable.collection);
				} else if ("0".equals(hasCollect)) {
					hasCollect = "1";
					ivHuZhuDetailCollection.setImageResource(R.drawable.collection_selected);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 回复
	private void sendReply() {
		String apiname = "health/helpEach/addReply";
		String url = "http://api.example/app/" + apiname;
		// Trimmed, so a reply made only of spaces counts as empty and is rejected.
		String replyContent = etSendmsgContent.getText().toString().trim();
		if (!CommonUtil.isNotStr(replyContent)) {
			ToastUtil.showMsg(this, "回复内容不能为空");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("replyContent", replyContent);
			map.put("helpEachId", id + "");
			map.put("replyType", replyType);
			startProgressDialog();
			SendNormalReplyTask task = new SendNormalReplyTask(url, map,
					new SendNormalReplyTask.SendNormalReplyListener() {

						@Override
						public void doSuccess(JSONObject object) throws JSONException {
							stopProgressDialog();
							saveRequestTime();
							// On any code other than "0", the response is parsed as a fresh reply
							// list, so the new reply appears after a full rebuild with no toast.
							if ("0".equals(object.getString("code"))) {
								ToastUtil.showMsg(HuZhuJieDaDetailActivity.this, "回复失败！");
								return;
							}
							replys = new ArrayList<HelpEachReplyBean>();
							last = 0;
							checkReplyList(object);
							etSendmsgContent.setText("");
						}

						@Override
						public void doFailure() {
							stopProgressDialog();
							ToastUtil.showMsg(HuZhuJieDaDetailActivity.this, "请检查您的网络,或者当前服务器正在维护");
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
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!isRefreshing) {
			isRefreshing = true;
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A header pull resets the list and cursor and reloads from the start, while a footer
			// pull asks for more after last with direction 2. In both cases onRefreshComplete runs
			// at once, without waiting for the response.
			if (scrollView.isHeaderShown()) {
				Log.i("result", "下拉刷新");
				// Hiding the header here matches the touch listener's downward-pull rule being
				// bypassed while refreshing.
				target.setVisibility(View.GONE);
				isRefreshing = false;
				replys = new ArrayList<HelpEachReplyBean>();
				last = 0;
				getData(last, 0);
				scrollView.onRefreshComplete();

			} else if (scrollView.isFooterShown()) {
				Log.i("result", "上拉刷新");
				getData(last, 2);
				isRefreshing = false;
				scrollView.onRefreshComplete();
			}
		}
	}
}
