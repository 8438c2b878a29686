/*
 * Shows one post handed over in the launching Intent, loads its full body and reply list from the
 * server, and lets the viewer reply, reply to a reply, follow the author, collect the post or
 * share it. initDatas reads the passed bean and starts findPublishReplys; its response fills
 * youJiBean and otherReplyBeans, which initAppDetailUserData, initBodyView and intiReplyView then
 * render. Every network task is passed to startLogin when isOutOfOperateTime() is true and is
 * executed directly otherwise. After a fresh load, a follow or collect toggle, or a new reply, the
 * updated bean is broadcast under the action string the caller supplied. The tab and sign flags
 * carry the fact that a gallery pick or a reply came from the reply-to-reply dialog across the
 * asynchronous picker result and network callback.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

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
import com.cyrelor.smartkids.app.entity.ExplainBean;
import com.cyrelor.smartkids.app.entity.OtherReplyBean;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.app.task.AttentionPersionalTask;
import com.cyrelor.smartkids.app.task.CollectionPostTask;
import com.cyrelor.smartkids.app.task.FindPublishReplyTask;
import com.cyrelor.smartkids.app.task.SendReplyTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the scroll view's refresh listener: pulling down reloads the post from the first page,
 * and pulling up appends the replies after the last one shown.
 */
@SuppressLint("InflateParams")
public class YouJiDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {
	// 相册选图的请求码
	private static final int PHOTO_REQUEST_GALLERY = 2014;
	// 分享结果的消息
	private static final int EVENT_SUCCESS = 10;
	/**
	 * These codes are posted through getHandMessage() from the share callbacks in showShare, one
	 * code per outcome.
	 */
	private static final int EVENT_ERROR = 11;
	private static final int EVENT_CANCEL = 12;

	private View btnBack;
	private View viewAppDetailMain;
	private View btnReplySend;
	private ImageUtil imageUtil;
	/**
	 * Header block that the touch listener in setListener hides on an upward swipe and shows on a
	 * downward one; a pull-down refresh also hides it.
	 */
	private View target;
	private LinearLayout viewBodyItem;
	private EditText etReplyContent;
	private LinearLayout viewBodyReply;
	private ImageView btnReplyImage;

	private ImageView ivAppDetailUserHeader;
	private TextView tvAppDetailUserNick;
	private TextView tvAppDetailUserBabyDescription;
	private ImageView ivAppDetailUserTotalLevel;
	private ImageView ivAppDetailUserNormalLevel;
	private ImageView ivAppDetailUserHelpLevel;
	private PullToRefreshScrollView scrollView;
	/**
	 * Indexed by grade[1] from RuleUtil.gradeDispose, so that value must fall in 0..3 or the
	 * lookup throws ArrayIndexOutOfBoundsException.
	 */
	private int[] drawableTotal = { R.drawable.big_level_1,
			R.drawable.big_level_2, R.drawable.big_level_3,
			R.drawable.big_level_4, };

	// 常规系统等级
	private int[] drawableNormal = { R.drawable.lv1, R.drawable.lv2,
			R.drawable.lv3, R.drawable.lv4, R.drawable.lv5 };
	/**
	 * Indexed by help[0] from RuleUtil.integral; the five entries allow indexes 0..4 only.
	 */
	private int[] drawableHelp = { R.drawable.tag1, R.drawable.tag2,
			R.drawable.tag3, R.drawable.tag4, R.drawable.tag5 };

	private TextView tvType;
	private TextView tvTitle;
	private TextView tvPayOne;
	private TextView tvDaysOne;
	private TextView tvStartContext;
	private TextView tvEndContext;
	private TextView tvCreateTime;
	/**
	 * Post as parsed from the server response. It stays null until the first load succeeds, which
	 * is why the button handlers check it with isNotObject before using it.
	 */
	private YouJiBean youJiBean;
	// 从主页中传过来的对象
	private YouJiBean youJiBean1;
	// 游记楼中楼
	private List<OtherReplyBean> otherReplyBeans;
	// 广播上一级页面的Action
	private String action;
	/**
	 * 1表示是否管理员，2表示是否是萌宝小编
	 */
	private int permissions;
	private ImageView btnAppDetailUserAttention;
	private ImageView btnAppDetailUserCollection;
	private ImageView btnAppDetailUserShare;
	/**
	 * Collection flag (0 or 1) that survives reloads: it starts from the passed bean and is
	 * rewritten after each successful collect toggle.
	 */
	private int storeUp;
	/**
	 * Logged-in user's id. It is compared with userId so that follow and collect are disabled on
	 * the viewer's own post.
	 */
	private long loginId;
	/**
	 * Reply id of the last reply currently shown. Pull-up sends it as replyId so the server
	 * returns the replies after it.
	 */
	private long last;
	/**
	 * This field and the next hold views from the most recently opened reply-to-reply dialog; each
	 * call to showMyDialog overwrites them.
	 */
	private EditText et;
	private ImageView replytoreplyphoto;

	/**
	 * Author id taken from the passed bean. It is also sent with every detail request.
	 */
	private long userId;
	private long userHelpExp;
	private long userLoginTime;
	private String userNick;
	private String userImageHeader;
	/**
	 * Guard so that a second refresh callback is ignored while one is being handled.
	 */
	private boolean isRefreshing;
	/**
	 * Local path of the image picked from the gallery. The main reply bar and the reply dialog
	 * share it, and checkAddPublishReplyResponse clears it after a reply response.
	 */
	private String filePath;
	private View viewDay;
	private View viewPay;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// initView must run first because setListener attaches handlers to the views it finds, and
		// the response handlers started by initDatas update those views.
		setContentView(R.layout.app_detail_activity_one);
		initView();
		initDatas();
		setListener();
	}

	/**
	 * 数据设置
	 */
	private void initDatas() {
		Intent intent = getIntent();
		// A missing "bean" extra leaves this null, and the next line then throws
		// NullPointerException, so callers must always pass it.
		youJiBean1 = (YouJiBean) intent.getSerializableExtra("bean");
		action = intent.getStringExtra("action");
		storeUp = youJiBean1.getStoreUp();
		userId = youJiBean1.getUserId();
		userNick = youJiBean1.getUserName();
		userImageHeader = youJiBean1.getUserImage();
		userLoginTime = youJiBean1.getLoginTime();
		userHelpExp = youJiBean1.getHelpExp();
		permissions = youJiBean1.getPermission();
		loginId = SharedPreferencesUtils.getLong(this, "smartkids_info",
				"user_id");
		loginId = SharedPreferencesUtils.getLong(this, "smartkids_info",
				"user_id");
		// upDown 0 and replyId 0 request the post together with its first page of replies.
		findPublishReplys(youJiBean1.getId(), 0, 0);
	}

	/**
	 * 查询游记详情及回复，upDown 为 2 时加载更多回复
	 * 
	 * @param id
	 * @param upDown
	 * @param replyId
	 */
	private void findPublishReplys(long id, final int upDown,
			final long replyId) {
		String url = "http://api.example/smart/publishBasic/findPublishById";
		startProgressDialog();
		// upDown and replyId are final because the callback below reads them to decide between
		// replacing and appending.
		FindPublishReplyTask task = new FindPublishReplyTask(url, id, userId,
				upDown, replyId, new FindPublishReplyTask.FindPublishReplyListener() {
					@Override
					public void doSuccess(JSONObject result)
							throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						// Only upDown 2 (pull-up) appends replies; every other value rebuilds the
						// whole page from the response.
						if (upDown != 2) {
							checkFindPublishReplysResponse(result);
						} else {
							checkFindPublishReplysResponseUpdown(result);
						}
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil
								.showMsg(
										YouJiDetailActivity.this,
										"请检查您的网络,或者当前服务器正在维护");
					}
				});
		// The task is built before this check so that the same instance can either be handed to
		// startLogin or executed right away.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * 追加加载更多的回复
	 * 
	 * @param result
	 */
	private void checkFindPublishReplysResponseUpdown(JSONObject result) {
		// Nothing happens unless both the page already loaded and the new response parsed. A
		// pull-up before the first load has finished is therefore dropped.
		YouJiBean updownBean = JsonParseUtil.parseYouJiReplyResponse(result);
		if (CommonUtil.isNotObject(youJiBean)
				&& CommonUtil.isNotObject(updownBean)) {
			otherReplyBeans = youJiBean.getOtherReplyBeans();
			if (otherReplyBeans == null) {
				otherReplyBeans = new ArrayList<OtherReplyBean>();
			}
			if (CommonUtil.isNotList(updownBean.getOtherReplyBeans())) {
				// New replies go after the existing ones, in response order, and the full list is
				// then rendered again.
				for (OtherReplyBean bean : updownBean.getOtherReplyBeans()) {
					otherReplyBeans.add(bean);
				}
				youJiBean.setOtherReplyBeans(otherReplyBeans);
			}
			intiReplyView();
		}
	}

	/**
	 * 解析游记详情并刷新页面
	 * 
	 * @param json
	 */
	private void checkFindPublishReplysResponse(JSONObject json) {
		Log.e("游记楼中楼", json.toString());
		youJiBean = JsonParseUtil.parseYouJiReplyResponse(json);
		// Callers reset otherReplyBeans to null before a fresh load (initially and in onRefresh),
		// so the list starts empty here instead of stacking new replies on top of the old ones.
		if (otherReplyBeans == null) {
			otherReplyBeans = new ArrayList<OtherReplyBean>();
		}
		if (CommonUtil.isNotObject(youJiBean)) {
			if (CommonUtil.isNotList(youJiBean.getOtherReplyBeans())) {
				for (OtherReplyBean bean : youJiBean.getOtherReplyBeans()) {
					otherReplyBeans.add(bean);
				}
				youJiBean.setOtherReplyBeans(otherReplyBeans);
			}
			// The collection state comes from storeUp, which starts from the bean the caller
			// passed in and follows each toggle on this page, not from this response.
			youJiBean.setStoreUp(storeUp);
			// The header image in the bean is replaced with the small header stored in preferences
			// under "user_small_header".
			youJiBean.setUserImage(SharedPreferencesUtils.getString(this,
					"smartkids_info", "user_small_header"));
			// On the viewer's own post both buttons are disabled; the icons below still reflect
			// the stored state.
			if (userId == loginId) {
				btnAppDetailUserAttention.setEnabled(false);
				btnAppDetailUserCollection.setEnabled(false);
			} else {
				btnAppDetailUserAttention.setEnabled(true);
				btnAppDetailUserCollection.setEnabled(true);
			}
			// 收藏
			if (youJiBean.getStoreUp() == 0) {
				btnAppDetailUserCollection
						.setImageResource(R.drawable.collection);
			} else {
				btnAppDetailUserCollection
						.setImageResource(R.drawable.collection_selected);
			}
			if (youJiBean.getAttention() == 0) {
				btnAppDetailUserAttention
						.setImageResource(R.drawable.attention);
			} else {
				btnAppDetailUserAttention
						.setImageResource(R.drawable.attention_selected);
			}

			// The refreshed bean is broadcast under the caller's action so that the list page can
			// update its copy.
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("bean", youJiBean);
			sendBroadcast(intent);
			initAppDetailUserData();
			initBodyView();
			intiReplyView();
		}

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		target = findViewById(R.id.view_app_detail_body_one_include);
		btnBack = findViewById(R.id.btn_detail_back);
		loginId = SharedPreferencesUtils.getLong(this, "smartkids_info",
				"user_id");
		imageUtil = new ImageUtil();
		ivAppDetailUserHeader = (ImageView) findViewById(R.id.iv_app_detail_user_header_small_path);
		tvAppDetailUserNick = (TextView) findViewById(R.id.tv_app_detail_user_nick);
		tvAppDetailUserBabyDescription = (TextView) findViewById(R.id.tv_app_detail_user_baby_birthday_description);
		ivAppDetailUserTotalLevel = (ImageView) findViewById(R.id.iv_app_detail_user_total_level);
		ivAppDetailUserNormalLevel = (ImageView) findViewById(R.id.iv_app_detail_user_normal_level);
		ivAppDetailUserHelpLevel = (ImageView) findViewById(R.id.iv_app_detail_user_help_level);
		// 右上角头像下面的关注按钮，收藏和按钮
		btnAppDetailUserAttention = (ImageView) findViewById(R.id.btn_app_detail_user_attention);
		btnAppDetailUserCollection = (ImageView) findViewById(R.id.btn_app_detail_user_collection);
		btnAppDetailUserShare = (ImageView) findViewById(R.id.btn_app_detail_user_share);
		tvType = (TextView) findViewById(R.id.tv_app_detail_body_one_type);
		tvTitle = (TextView) findViewById(R.id.tv_app_detail_body_one_title);
		tvPayOne = (TextView) findViewById(R.id.tv_app_detail_body_one_pay_one);
		tvDaysOne = (TextView) findViewById(R.id.tv_app_detail_body_one_days_one);
		tvStartContext = (TextView) findViewById(R.id.tv_app_detail_body_one_start_context);
		tvEndContext = (TextView) findViewById(R.id.tv_app_detail_body_one_end_context);
		tvCreateTime = (TextView) findViewById(R.id.tv_app_detail_body_one_create_time);
		viewBodyItem = (LinearLayout) findViewById(R.id.view_app_detail_body_one_item);
		viewBodyReply = (LinearLayout) findViewById(R.id.view_app_detail_body_one_reply);
		btnReplyImage = (ImageView) findViewById(R.id.btn_app_reply_send_one_img);
		etReplyContent = (EditText) findViewById(R.id.et_app_reply_send_one_content);
		btnReplySend = findViewById(R.id.btn_app_reply_send_one_send);
		viewAppDetailMain = findViewById(R.id.view_app_detail_activity_one_main);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view_app_detail_activity_one);
		scrollView.setOnRefreshListener(this);
		viewDay = findViewById(R.id.view_app_detail_body_one_day);
		viewPay = findViewById(R.id.view_app_detail_body_one_pay);
	}

	/**
	 * 初始化APP用户的基本信息
	 */
	private void initAppDetailUserData() {
		// The stored value is a relative path, so it is prefixed with the server base; an empty
		// value falls back to the default head drawable.
		if (CommonUtil.isNotStr(userImageHeader)) {
			imageUtil.loadingImagechange("http://api.example/smart/"
					+ userImageHeader, ivAppDetailUserHeader);
		} else {
			ivAppDetailUserHeader.setImageDrawable(getResources().getDrawable(
					R.drawable.head_bg));
		}
		tvAppDetailUserNick.setText(userNick);
		// 权限判定
		switch (permissions) {
		case 1:
			tvAppDetailUserBabyDescription.setBackgroundColor(getResources()
					.getColor(R.color.color_permissions_one_bg));
			tvAppDetailUserBabyDescription.setText("管理员");
			break;
		case 2:
			tvAppDetailUserBabyDescription.setBackgroundColor(getResources()
					.getColor(R.color.color_permissions_two_bg));
			tvAppDetailUserBabyDescription.setText("萌宝小编");
			break;
		default:
			tvAppDetailUserBabyDescription.setBackgroundColor(getResources()
					.getColor(R.color.color_permissions_other_bg));
			// The default branch reads youJiBean, so this method must only run after a successful
			// load has set it.
			if (CommonUtil.isNotStr(youJiBean.getNote())) {
				tvAppDetailUserBabyDescription.setText(youJiBean.getNote());
			} else {
				tvAppDetailUserBabyDescription.setText("宝宝婴儿期");
			}
			break;
		}
		// Level badges come from the author's login time and help experience, and each one is a
		// direct index into its drawable array.
		long[] grade = RuleUtil.gradeDispose(userLoginTime);
		ivAppDetailUserTotalLevel.setImageResource(drawableTotal[(int) grade[1]]);
		ivAppDetailUserNormalLevel.setImageResource(drawableNormal[(int) grade[2]]);
		// 积分系统
		int[] help = RuleUtil.integral(userHelpExp);
		ivAppDetailUserHelpLevel.setImageResource(drawableHelp[help[0]]);
	}

	/**
	 * 
	 * 初始化很多信息
	 */
	private void initBodyView() {

		tvTitle.setText(youJiBean.getTitle());
		// Type codes 112, 113 and 114 select the label and colour; any other code leaves tvType as
		// the layout defined it.
		switch (youJiBean.getType()) {
		case 112:
			tvType.setText(getResources().getString(R.string.txt_bin_fen));
			tvType.setTextColor(getResources().getColor(R.color.color_type_one));
			break;
		case 113:
			tvType.setText(getResources().getString(R.string.txt_tuan_you));
			tvType.setTextColor(getResources().getColor(R.color.color_type_two));
			break;
		case 114:
			tvType.setText(getResources().getString(R.string.txt_tie_shi));
			tvType.setTextColor(getResources().getColor(
					R.color.color_type_three));
			break;
		default:
			break;
		}
		// Both texts must be non-null because they are trimmed without a check.
		tvStartContext.setText(youJiBean.getStartContext().trim());
		tvEndContext.setText(youJiBean.getEndContext().trim());
		// Type 114 has no price or duration, so those rows are hidden; the other types show them
		// with the yuan and day suffixes.
		if (youJiBean.getType() == 114) {
			viewPay.setVisibility(View.GONE);
			viewDay.setVisibility(View.GONE);
		} else {
			viewPay.setVisibility(View.VISIBLE);
			viewDay.setVisibility(View.VISIBLE);
			tvPayOne.setText(youJiBean.getPrice() + "元");
			tvDaysOne.setText(youJiBean.getDays() + "天");
		}
		tvCreateTime.setText(CommonUtil.formatMMddHHmmTime(youJiBean
				.getCreateTime()));
		// The old items are cleared first so that a reload does not duplicate the body;
		// getExplainBeans() must not return null.
		viewBodyItem.removeAllViews();
		for (ExplainBean explainBean : youJiBean.getExplainBeans()) {
			View view = createBodyItem(explainBean);
			viewBodyItem.addView(view);
		}

	}

	/**
	 * Inflates one body item (large image plus caption) with no parent; the caller adds it to
	 * viewBodyItem.
	 */
	private View createBodyItem(final ExplainBean explainBean) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.app_detail_body_one_item, null);
		/**
		 * 图片加载的控件
		 */
		final ImageView ivBodyItem = (ImageView) view
				.findViewById(R.id.iv_app_detail_body_one_item);
		TextView tvBodyItem = (TextView) view
				.findViewById(R.id.tv_app_detail_body_one_item);
		Log.i("imgUrl", "http://api.example/smart/"
				+ explainBean.getImageBigPath());
		imageUtil.loadingImagechange("http://api.example/smart/"
				+ explainBean.getImageBigPath(), ivBodyItem);
		tvBodyItem.setText(explainBean.getImageExplain().trim());
		return view;
	}

	// 初始化评论
	private void intiReplyView() {
		// The list is always rebuilt from scratch, so appended replies and fresh loads share this
		// path.
		viewBodyReply.removeAllViews();
		if (CommonUtil.isNotList(otherReplyBeans)) {
			// last is updated only when the list has entries, so an empty reload keeps the
			// previous value.
			last = otherReplyBeans.get(otherReplyBeans.size() - 1).getReplyId();
			int i = 0;
			for (final OtherReplyBean otherReplyBean : otherReplyBeans) {
				View view = null;
				view = createReplyItem(otherReplyBean, i++);
				viewBodyReply.addView(view);
			}

		}
	}

	/**
	 * 评论
	 * 
	 * @param otherReplyBean
	 * @param pror
	 * @return
	 */
	private View createReplyItem(final OtherReplyBean otherReplyBean, int pror) {
		// pror is the item's position in the list and becomes the floor label. For example, with
		// getReplys() = 10 the first item shows "10F" and the second "9F".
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
		final ImageView iv1 = (ImageView) view
				.findViewById(R.id.app_reply_two_iv1);
		final ImageView iv2 = (ImageView) view
				.findViewById(R.id.app_reply_two_iv2);
		ImageView iv = (ImageView) view.findViewById(R.id.app_reply_two_iv);
		View iv3 = (View) view.findViewById(R.id.app_reply_two_iv3);
		tv1.setText((youJiBean.getReplys() - pror) + "F");
		// The getters used with isEmpty() here must return non-null strings; a null value would
		// throw.
		if (otherReplyBean.getReplyImage().isEmpty()) {
			iv2.setVisibility(View.GONE);

		} else {
			iv2.setVisibility(View.VISIBLE);
			imageUtil.loadingImagechange(
					"http://api.example/smart/" + otherReplyBean.getReplyImage(), iv2);
		}
		if (otherReplyBean.getReplyContent().isEmpty()) {
			tv.setVisibility(View.GONE);

		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(otherReplyBean.getReplyContent());
		}
		tv5.setText(otherReplyBean.getCreateDate());
		tv2.setText(otherReplyBean.getUserNick());

		if (otherReplyBean.getUserImage().isEmpty()) {
			iv1.setImageResource(R.drawable.head_bg);
		} else {
			imageUtil.loadingImagechange(
					"http://api.example/smart/" + otherReplyBean.getUserImage(), iv1);
		}

		// A non-empty otherUserNick marks this as an answer to another reply, and that user is
		// named with "的发言". Otherwise the post author from the passed bean is named with "的发布".
		String otherUserNick = otherReplyBean.getOtherUserNick();
		if (otherUserNick != null && !otherUserNick.isEmpty()) {
			tv3.setText(otherUserNick);
			tvDefaultTwo.setText("的发言");
		} else {
			tv3.setText(youJiBean1.getUserName());
			tvDefaultTwo.setText("的发布");
		}

		// 楼中楼
		if (otherUserNick != null && !otherUserNick.isEmpty()) {
			// 显示被回复内容
			if (!otherReplyBean.getOtherReplyImage().isEmpty()) {
				imageUtil.loadingImagechange(
						"http://api.example/smart/"
								+ otherReplyBean.getOtherReplyImage(), iv);
			}
			tv4.setText(otherReplyBean.getOtherReplyContent());
		} else {
			iv.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
		}
		// Tapping this view opens the reply-to-reply dialog for this item.
		iv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyDialog(otherReplyBean);

			}
		});
		// Enlarging is wired only when the reply carries an image, which matches the visibility
		// set above.
		if (CommonUtil.isNotStr(otherReplyBean.getReplyImage())) {
			iv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageDialog("http://api.example/smart/"
							+ otherReplyBean.getReplyImage());
				}
			});
		}

		return view;
	}

	/**
	 * 楼中楼回复对话框
	 * 
	 * @param otherReplyBean
	 */
	protected void showMyDialog(final OtherReplyBean otherReplyBean) {
		// The dialog is shown before its window content is set, because the window's views can
		// only be looked up after setContentView.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog bring up the
		// soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.reply_to_reply_menu);
		TextView tv1 = (TextView) window
				.findViewById(R.id.reply_to_reply_menu_tv2);
		TextView tv2 = (TextView) window
				.findViewById(R.id.reply_to_reply_menu_tv4);
		et = (EditText) window.findViewById(R.id.et_app_reply_send_one_content);
		replytoreplyphoto = (ImageView) window
				.findViewById(R.id.btn_app_reply_send_one_img);
		ImageView iv2 = (ImageView) window
				.findViewById(R.id.btn_app_reply_send_one_send);
		tv1.setText(otherReplyBean.getUserNick());
		tv2.setText(otherReplyBean.getReplyContent());

		replytoreplyphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.isNotObject(youJiBean)) {
					// tab tells onActivityResult to put the preview into the dialog's image view
					// instead of the main reply bar.
					tab = true;
					PhotoPicker.launchGallery(YouJiDetailActivity.this,
							PHOTO_REQUEST_GALLERY);
				}
			}
		});

		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String replyContent = et.getText().toString();
				// 必填一项
				if (!CommonUtil.isNotStr(replyContent) && filePath == null) {
					ToastUtil.showMsg(YouJiDetailActivity.this, "内容不能为空！");
				} else {
					String url = "http://api.example/smart/publishBasic/addPublishReply";

					startProgressDialog();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("replyType", youJiBean1.getType());
					if (replyContent != null) {
						params.put("replyContent", replyContent);
					}
					params.put("publishId", youJiBean1.getId());
					params.put("code", "ios");
					// replyId names the reply being answered; together with publishId it ties the
					// new reply to both the post and that reply.
					params.put("replyId", otherReplyBean.getReplyId());
					// 如果有图片的话，就存在这个file
					if (filePath != null) {
						params.put("file", new File(filePath));
					}
					SendReplyTask task = new SendReplyTask(url, params,
							new SendReplyTask.SendReplyListener() {
								@Override
								public void doSuccess(JSONObject result)
										throws JSONException {
									stopProgressDialog();
									saveRequestTime();
									// Only code 1 counts as success. The dialog stays open on
									// failure, so the user can retry.
									if (result.getInt("code") == 1) {
										dialog.dismiss();
										// sign makes checkAddPublishReplyResponse use the parser
										// for reply-to-reply responses.
										sign = true;
										checkAddPublishReplyResponse(result);
										ToastUtil
												.showMsg(
														YouJiDetailActivity.this,
														"回复成功！");
									} else {
										ToastUtil.showMsg(
												YouJiDetailActivity.this,
												"回复失败！");
									}
								}

								@Override
								public void doFailure() {
									stopProgressDialog();
									ToastUtil
											.showMsg(
													YouJiDetailActivity.this,
													"请检查您的网络，或者服务器正在维护");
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
	 * 事件监听
	 */
	private void setListener() {
		// Records the raw Y on ACTION_DOWN and compares it on each move or cancel. For example, a
		// down at 500 and a move to 480 give a = 20, so the header hides; a move to 520 gives -20,
		// so it shows. Returning true consumes every event.
		findViewById(R.id.view_app_detail_body_one).setOnTouchListener(
				new View.OnTouchListener() {
					private float y;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (MotionEvent.ACTION_DOWN == event.getAction()) {
							y = event.getRawY();
						}
						if (MotionEvent.ACTION_CANCEL == event.getAction()
								|| MotionEvent.ACTION_MOVE == event.getAction()) {
							float yr = event.getRawY();
							float a = y - yr;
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
		// The URL is chosen from the current follow state (0 adds, anything else deletes); the
		// state itself flips only in checkAttentionResponse.
		btnAppDetailUserAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isNotObject(youJiBean)) {
					return;
				}
				String url;
				if (youJiBean.getAttention() == 0) {
					url = "http://api.example/smart/persional/addAttention";
				} else {
					url = "http://api.example/smart/persional/deleteAttention";
				}
				startProgressDialog();
				AttentionPersionalTask task = new AttentionPersionalTask(url,
						youJiBean.getUserId(),
						new AttentionPersionalTask.AttentionPersionalListener() {
							@Override
							public void doSuccess(JSONObject result)
									throws JSONException {
								stopProgressDialog();
								saveRequestTime();
								checkAttentionResponse(result);
							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil
										.showMsg(
												YouJiDetailActivity.this,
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
		// Collect and uncollect follow the same pattern as follow, keyed on the stored storeUp
		// value and sending the post's id and type.
		btnAppDetailUserCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isNotObject(youJiBean)) {
					return;
				}
				String url;
				if (youJiBean.getStoreUp() == 0) {
					url = "http://api.example/smart/persional/addStoreUp";
				} else {
					url = "http://api.example/smart/persional/deleteStoreUp";
				}
				startProgressDialog();
				CollectionPostTask task = new CollectionPostTask(url,
						youJiBean.getId(), youJiBean.getType(),
						new CollectionPostTask.CollectionPostListener() {

							@Override
							public void doSuccess(JSONObject result)
									throws JSONException {
								stopProgressDialog();
								saveRequestTime();
								checkCollectionResponse(result);
							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil
										.showMsg(
												YouJiDetailActivity.this,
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
		btnAppDetailUserShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isNotObject(youJiBean)) {
					return;
				}
				showShare();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Picks an image for the main reply bar; tab stays false, so the result goes to
		// btnReplyImage.
		btnReplyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.isNotObject(youJiBean)) {
					PhotoPicker.launchGallery(YouJiDetailActivity.this,
							PHOTO_REQUEST_GALLERY);
				}
			}
		});
		btnReplySend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
		viewAppDetailMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the page background hides the soft keyboard.
				closeInputMethod(view);
			}
		});
	}

	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// Falls back to the opening text when the title is empty, then cuts it to 20 characters; a
		// 30-character title keeps its first 20.
		String title = youJiBean.getTitle();
		if (!CommonUtil.isNotStr(title)) {
			title = youJiBean.getStartContext();
		}
		if (title.length() > 20) {
			title = title.substring(0, 20);
		}
		// 分享标题
		oks.setTitle(title);
		// The share page link is built from the post id and type, and it is used as the title
		// link, the page URL and the tail of the text.
		String url = "http://api.example/smart/page/jsp/share.jsp?id="
				+ youJiBean.getId() + "&type=" + youJiBean.getType();
		// 标题的网络链接
		oks.setTitleUrl(url);
		// The opening text falls back to the already shortened title, is cut to 20 characters, and
		// then has three spaces and the link appended.
		String text = youJiBean.getStartContext();
		if (!CommonUtil.isNotStr(text)) {
			text = title;
		}
		if (text.length() > 20) {
			text = text.substring(0, 20);
		}
		text = text + "   " + url;
		// 分享文本
		oks.setText(text);

		// Uses the first body item's small image, so the post needs at least one body item or
		// get(0) throws.
		String imgUrl = "http://api.example/smart/"
				+ youJiBean.getExplainBeans().get(0).getImageSmallPath();
		Log.i("imgUrl", imgUrl);
		// 分享图片的网络地址
		oks.setImageUrl(imgUrl);
		oks.setUrl(url);
		// Each share outcome is reduced to one of the EVENT_* codes and posted to the handler.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				getHandMessage().sendEmptyMessage(EVENT_ERROR);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				getHandMessage().sendEmptyMessage(EVENT_SUCCESS);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				getHandMessage().sendEmptyMessage(EVENT_CANCEL);
			}

		});
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * 关注
	 * 
	 * @param json
	 */
	private void checkAttentionResponse(JSONObject json) {
		// Any code other than "0" counts as success and flips the follow state between 0 and 1.
		// Another value is left as is, but the broadcast is still sent. A missing "code" throws
		// JSONException, which is caught, so nothing changes.
		try {
			if (!"0".equals(json.getString("code"))) {
				if (youJiBean.getAttention() == 1) {
					youJiBean.setAttention(0);
					btnAppDetailUserAttention
							.setImageResource(R.drawable.attention);
				} else if (youJiBean.getAttention() == 0) {
					youJiBean.setAttention(1);
					btnAppDetailUserAttention
							.setImageResource(R.drawable.attention_selected);
				}
				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtra("bean", youJiBean);
				sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 收藏
	 * 
	 * @param json
	 */
	private void checkCollectionResponse(JSONObject json) {
		// Same rule as checkAttentionResponse. The broadcast also carries "tag" = true, and
		// storeUp is updated so a later reload keeps the new collect state.
		try {
			if (!"0".equals(json.getString("code"))) {
				if (youJiBean.getStoreUp() == 1) {
					youJiBean.setStoreUp(0);
					btnAppDetailUserCollection
							.setImageResource(R.drawable.collection);
				} else if (youJiBean.getStoreUp() == 0) {
					youJiBean.setStoreUp(1);
					btnAppDetailUserCollection
							.setImageResource(R.drawable.collection_selected);
				}
				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtra("bean", youJiBean);
				intent.putExtra("tag", true);
				storeUp = youJiBean.getStoreUp();
				sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 发表回复内容
	private void sendReply() {
		// Replies in the main bar are ignored until the post has loaded. The text is trimmed, so
		// whitespace-only text counts as empty.
		if (CommonUtil.isNotObject(youJiBean)) {
			String replyContent = etReplyContent.getText().toString().trim();
			// 必填一项
			if (!CommonUtil.isNotStr(replyContent) && filePath == null) {
				ToastUtil.showMsg(this, "回复内容或者回复图片两者必须有一个");
			} else {
				String url = "http://api.example/smart/publishBasic/addPublishReply";
				int replyType = youJiBean.getType();
				long publishId = youJiBean.getId();
				startProgressDialog();
				Map<String, Object> params = new HashMap<String, Object>();
				// Here the type and id are sent as strings, while the reply-to-reply path sends
				// them as numbers.
				params.put("replyType", replyType + "");
				params.put("publishId", publishId + "");
				if (replyContent != null) {
					params.put("replyContent", replyContent);
				}
				// 如果有图片的话，就存在这个file
				if (filePath != null) {
					params.put("file", new File(filePath));
				}
				SendReplyTask task = new SendReplyTask(url, params,
						new SendReplyTask.SendReplyListener() {
							@Override
							public void doSuccess(JSONObject result)
									throws JSONException {
								stopProgressDialog();
								saveRequestTime();
								checkAddPublishReplyResponse(result);
							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil
										.showMsg(
												YouJiDetailActivity.this,
												"请检查您的网络，或者服务器正在维护");
							}
						});
				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		}
	}

	// 标记：选图来自楼中楼回复对话框
	private boolean tab = false;
	// 标记：回复来自楼中楼回复对话框
	private boolean sign = false;

	/**
	 * 处理发表回复的返回结果
	 * 
	 * @param json
	 */
	private void checkAddPublishReplyResponse(JSONObject json) {

		YouJiBean youJiBean2;
		// sign is cleared as soon as it is read, so only the response to that one dialog reply
		// uses the reply-to-reply parser.
		if (sign) {
			sign = false;
			youJiBean2 = JsonParseUtil
					.parseYouJiReplyResponseToRespons(json);
		} else {
			youJiBean2 = JsonParseUtil
					.parseSendPublishReplyResponse(json);
		}
		// The input, the image preview and filePath are reset before the parse result is checked,
		// so even an unparsable response clears the reply bar.
		etReplyContent.setText("");
		btnReplyImage.setImageResource(R.drawable.selector_ui_shape_reply_add_img);
		filePath = null;
		Log.e("运行到", json.toString());
		// The server's reply list replaces the local one entirely, together with the browse and
		// reply counts, and the page is rendered again and broadcast.
		if (CommonUtil.isNotObject(youJiBean2)) {
			Log.e("运行到", "2");
			youJiBean.setBrowse(youJiBean2.getBrowse());
			youJiBean.setReplys(youJiBean2.getReplys());
			youJiBean.setOtherReplyBeans(youJiBean2.getOtherReplyBeans());
			otherReplyBeans = youJiBean.getOtherReplyBeans();
			intiReplyView();
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("bean", youJiBean);
			sendBroadcast(intent);
		}
	}

	// 获取图片回复的返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful gallery pick with data is handled; a cancelled pick leaves filePath
		// and both previews unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				if (data != null) {
					filePath = PhotoPicker
							.getPhotoPathByLocalUri(this, data);
					// The preview goes to whichever reply input opened the picker, but filePath is
					// shared, so both send paths would attach this image.
					if (tab) {
						tab = false;
						CommonUtil.onGalleryComplete(filePath, replytoreplyphoto);
					} else {
						CommonUtil.onGalleryComplete(filePath, btnReplyImage);
					}
				}
			}
		}
	}

	/**
	 * The lifecycle hooks below do nothing.
	 */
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
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull-down clears the list and reloads from the first page, while a pull-up asks for
		// replies after last. onRefreshComplete is called right away, without waiting for the
		// network, and the progress dialog covers the load.
		if (!isRefreshing) {
			isRefreshing = true;
			// Update the LastUpdatedLabel
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			if (scrollView.isHeaderShown()) {// 下拉刷新
				Log.i("result", "下拉刷新");
				target.setVisibility(View.GONE);
				isRefreshing = false;
				otherReplyBeans = null;
				findPublishReplys(youJiBean1.getId(), 0, 0);
				scrollView.onRefreshComplete();
			} else if (scrollView.isFooterShown()) {// 上拉刷新
				Log.i("result", "上拉刷新");
				findPublishReplys(youJiBean1.getId(), 2, last);
				isRefreshing = false;
				scrollView.onRefreshComplete();
			}
		}
	}
}
