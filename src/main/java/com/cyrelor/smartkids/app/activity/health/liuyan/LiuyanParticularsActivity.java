/*
 * Detail screen for one message thread: it shows the original message from the "bean" extra, lists
 * its replies in a pull-to-refresh scroll view, and lets the message's own user post replies.
 * initDatas requests a page of replies using the paging state in last and upDown.
 * checkLeaveWordReplyResponse appends rows built by createReplyView and advances that state.
 * sendReply posts a reply, either from the bottom box or from the reply-to-reply dialog, which
 * first sets parentLeaveId; on success it rebuilds the list from the response. onRefresh either
 * resets paging and reloads, or loads the page after the last reply held.
 */
package com.cyrelor.smartkids.app.activity.health.liuyan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.DoctorBean;
import com.cyrelor.smartkids.app.entity.LeaveWordReplyBean;
import com.cyrelor.smartkids.app.entity.LiuYanBean;
import com.cyrelor.smartkids.app.task.LiuYanTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppressed because createReplyView inflates each row with a null parent and only then adds it to
 * viewReplies.
 */
@SuppressLint("InflateParams")
public class LiuyanParticularsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>{

	private ImageView btnBack;
	private TextView tvTitle;
	private ImageView ivUserHeader;
	private TextView tvUserNick;
	private TextView tvContent;
	private TextView tvCreateDate;
	
	private PullToRefreshScrollView scrollView;
	private LinearLayout viewReplies;
	private View viewSendReply;
	private EditText etReplyContent;
	private View btnSendReply;
	
	private LiuYanBean liuYanBean;
	private DoctorBean doctorBean;
	
	private ImageUtil imageUtil;
	private long userId;
	/**
	 * Set to the server total minus the replies already held, then decremented once per row built,
	 * which yields the floor labels.
	 */
	private long replies; // 总留言数
	private List<LeaveWordReplyBean> replyBeans; // 当前的留言
	/**
	 * Holds the JSON "id" of the last reply held, sent as replyId to fetch the page after it. A
	 * value of 0 means start from the beginning, and in that case the parameter is left out.
	 */
	private long last;
	/**
	 * A value of 0 is never sent. It stays 2 after a footer load until a header refresh sets it
	 * back.
	 */
	private int upDown; // 0表示刷新,2表示上拉加载
	
	/**
	 * Guards onRefresh against re-entry. It is set and cleared within the same call.
	 */
	private boolean isRefreshing;
	//记录要回复的留言的id
	private long parentLeaveId;
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.leave_word_detail_activity);
		initViews();
		setListener();
		// Runs last because it reads liuYanBean and fills viewReplies, both set up in initViews.
		initDatas();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		
		imageUtil = new ImageUtil();
		
		Intent intent = getIntent();
		liuYanBean = (LiuYanBean) intent.getSerializableExtra("bean");
		doctorBean = (DoctorBean) intent.getSerializableExtra("doctorBean");
		
		// The logged-in user's id. It is compared with the message's userIdRelation to decide who
		// may reply.
		userId = SharedPreferencesUtils.getLong(LiuyanParticularsActivity.this,
				"smartkids_info", "user_id");
		
		btnBack = (ImageView) findViewById(R.id.btn_personal_title_left);
		btnBack.setImageResource(R.drawable.arrow_square_left);
		tvTitle = (TextView) findViewById(R.id.tv_personal_title);
		tvTitle.setText("留言详情");
		ivUserHeader = (ImageView) findViewById(R.id.iv_leave_word_detail_user_header);
		tvUserNick = (TextView) findViewById(R.id.tv_leave_word_detail_user_name);
		tvContent = (TextView) findViewById(R.id.tv_leave_word_detail_content);
		tvCreateDate = (TextView) findViewById(R.id.tv_leave_word_detail_create_date);
		
		// A stored avatar path is relative, so the server base is prepended; without one, the
		// default head image is shown.
		if (CommonUtil.isNotStr(liuYanBean.getUserHeaderSmallImgPath())) {
			imageUtil.loadingImagechange("http://api.example/app/" + liuYanBean.getUserHeaderSmallImgPath(), ivUserHeader);
		} else {
			ivUserHeader.setImageResource(R.drawable.head_bg);
		}
		tvUserNick.setText(liuYanBean.getUserNick());
		tvContent.setText(liuYanBean.getLeaveWorldContent().trim());
		tvCreateDate.setText(CommonUtil.formatMMddHHmmTime(liuYanBean.getCreateDate()));
		
		// 底部留言布局
		scrollView = (PullToRefreshScrollView) findViewById(R.id.ptr_leave_word_detail);
		scrollView.setOnRefreshListener(this);
		viewReplies = (LinearLayout) findViewById(R.id.view_leave_word_detail_replaies);
		viewSendReply = findViewById(R.id.view_leave_word_detail_send_reply);
		etReplyContent = (EditText) findViewById(R.id.et_app_reply_send_one_content);
		findViewById(R.id.btn_app_reply_send_one_img).setVisibility(View.GONE);
		btnSendReply = findViewById(R.id.btn_app_reply_send_one_send);
		
		// Only the user who owns the message gets the bottom reply box; everyone else can only
		// read.
		if (userId != liuYanBean.getUserIdRelation()) {
			// 设置无法回复
			viewSendReply.setVisibility(View.GONE);
		} else {
			viewSendReply.setVisibility(View.VISIBLE);
		}
		
		// Starting paging state: the first request sends neither replyId nor upDown.
		last = 0;
		upDown = 0;
	}

	/**
	 * 添加组件的监听
	 */
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnSendReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkReply();
			}
		});
	}

	/**
	 * 检查回复内容
	 */
	private void checkReply() {
		String replyContent = etReplyContent.getText().toString().trim();
		// Trimmed here, so text made only of spaces is rejected with the toast.
		if (!CommonUtil.isNotStr(replyContent)) {
			ToastUtil.showMsg(LiuyanParticularsActivity.this, "回复内容不能为空");
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("replyContent", replyContent);
			sendReply(params);
		}
	}
	
	/**
	 * 发送留言
	 * @param params
	 */
	private void sendReply(Map<String, String> params) {
		   //发表留言接口
		String url = "http://api.example/app//health/leaveWord/addReply";
		
		// Added only when nonzero, which makes the new reply a child of the reply chosen in the
		// dialog.
		if (parentLeaveId != 0) {
			params.put("parentLeaveId", parentLeaveId + "");
		}
		params.put("leaveWordId", liuYanBean.getLeaveWordId() + "");
		params.put("userId", userId + "");
		params.put("doctorId", doctorBean.getDoctorId() + "");
		// Every reply sent from this screen carries direction 1. createReplyView shows direction 1
		// as "用户给" plus the doctor's name.
		params.put("direction", "1");
		
		startProgressDialog();
		LiuYanTask task = new LiuYanTask(url, params, new LiuYanTask.LiuYanListener() {

			@Override
			public void doSuccess(JSONObject jsonObject) {
				stopProgressDialog(); // 停止风火轮
				
				// 保存操作时间
				saveRequestTime();
				// optString turns a missing code into "", so only an explicit "0" stops here. In
				// that case nothing is cleared and parentLeaveId keeps its value.
				if ("0".equals(jsonObject.optString("code"))) {
					ToastUtil.showMsg(LiuyanParticularsActivity.this, "回复失败！");
					return;
				}
				
				//清空存放留言和子留言的集合和布局
				replyBeans = null;
				viewReplies.removeAllViews();
				etReplyContent.setText("");
				
				//初始化回复留言的id
				parentLeaveId = 0;
				
				// 解析返回的数据
				checkLeaveWordReplyResponse(jsonObject);
			}

			@Override
			public void doFaild() {
				stopProgressDialog(); // 停止风火轮
				ToastUtil.showMsg(LiuyanParticularsActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	
	/**
	 * 加载留言的数据
	 */
	private void initDatas() {
		String url = "http://api.example/app/health/leaveWord/findReply";
		Map<String, String> params = new HashMap<>();
		params.put("leaveWordId", liuYanBean.getLeaveWordId() + "");
		
		// Paging parameters are only added when set, so a first load or header refresh asks for
		// the start of the list.
		if (last != 0) {
			params.put("replyId", last + "");
		}
		
		if (upDown != 0) {
			params.put("upDown", upDown + "");
		}
		
		startProgressDialog();
		LiuYanTask task = new LiuYanTask(url, params, new LiuYanTask.LiuYanListener() {
			
			@Override
			public void doSuccess(JSONObject jsonObject) {
				stopProgressDialog(); // 停止风火轮
				
				// 保存操作时间
				saveRequestTime();
				
				// 解析返回的数据
				checkLeaveWordReplyResponse(jsonObject);
			}
			
			@Override
			public void doFaild() {
				stopProgressDialog(); // 停止风火轮
				ToastUtil.showMsg(LiuyanParticularsActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * 解析留言的数据
	 * @param jsonObject
	 */
	private void checkLeaveWordReplyResponse(JSONObject jsonObject) {
		// Created on demand, because a header refresh and a successful reply both set it to null.
		if (replyBeans == null) {
			replyBeans = new ArrayList<LeaveWordReplyBean>();
		}
		List<LeaveWordReplyBean> beans = null;
		try {
			int code = jsonObject.getInt("code");
			// Code 0 leaves beans null, so neither the list nor last changes.
			if (code == 0) {
				// 沒有數据
			} else {
				JSONObject object = jsonObject.getJSONObject("context");
				replies = object.getLong("replys");
				// Example: a total of 10 with 5 already held gives 5, so the new rows read 5F, 4F
				// and so on. A fresh load of 10 gives 10F down to 1F.
				replies = replies - replyBeans.size();
				// A null or missing replyList also leaves beans null.
				if (!object.isNull("replyList")) {
					beans = new ArrayList<LeaveWordReplyBean>();
					JSONArray array = object.getJSONArray("replyList");
					for (int i = 0; i < array.length(); i++) {
						LeaveWordReplyBean bean = new LeaveWordReplyBean();
						object = array.getJSONObject(i);
						bean.setCreateDate(object.getString("createDate"));
						bean.setDirection(object.getInt("direction"));
						// The JSON "replyId" is stored as leaveWordId, while "id" becomes replyId.
						// That replyId later feeds last and parentLeaveId.
						bean.setLeaveWordId(object.getLong("replyId"));
						bean.setOtherReplyContent(object.getString("otherReplyContent"));
						bean.setOtherUserImage(object.getString("otherUserImage"));
						bean.setOtherUserNick(object.getString("otherUserNick"));
						bean.setReplyContent(object.getString("replyContent"));
						bean.setReplyId(object.getLong("id"));
						bean.setUserId(object.getLong("userId"));
						bean.setUserImage(object.getString("userImage"));
						bean.setUserNick(object.getString("userNick"));
						// Rows are added while parsing. If a later element throws, the catch
						// removes every row in viewReplies, earlier pages included, and discards
						// this page's beans.
						viewReplies.addView(createReplyView(bean));
						beans.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			viewReplies.removeAllViews();
			beans = null;
		}

		// Only a non-empty page is appended and moves last to its final reply's id.
		if (CommonUtil.isNotList(beans)) {
			// 记录最后一条留言的id
			replyBeans.addAll(beans);
			if (CommonUtil.isNotList(replyBeans)) {
				last = replyBeans.get(replyBeans.size() - 1).getReplyId();
			}
		}
	}

	/**
	 * 创造留言布局
	 * @param bean
	 */
	private View createReplyView(final LeaveWordReplyBean bean) {
		View viewLayout = LayoutInflater.from(LiuyanParticularsActivity.this).inflate(
				R.layout.app_reply_two, null);
		TextView tvRow = (TextView) viewLayout.findViewById(R.id.app_reply_two_tv1); // 第几个留言
		TextView tvUserNick = (TextView) viewLayout.findViewById(R.id.app_reply_two_tv2); // 姓名/专家名稱
		TextView tvTo = (TextView) viewLayout.findViewById(R.id.app_reply_two_tv3); // 给谁
		TextView tvOtherReplyContent = (TextView) viewLayout
				.findViewById(R.id.app_reply_two_tv4); // 被回复的留言
		TextView tvCreateDate = (TextView) viewLayout
				.findViewById(R.id.app_reply_two_tv5); // 时间
		TextView tvReplyContent = (TextView) viewLayout.findViewById(R.id.app_reply_two_tv);
		TextView tvDefaultTwo = (TextView) viewLayout
				.findViewById(R.id.tv_app_reply_two_default_reply_two);
		TextView tvFrom = (TextView) viewLayout.findViewById(R.id.tv_app_reply_two_default_reply_one);
		ImageView ivUserImage = (ImageView) viewLayout.findViewById(R.id.app_reply_two_iv1);
		viewLayout.findViewById(R.id.app_reply_two_iv2).setVisibility(View.GONE);
		viewLayout.findViewById(R.id.app_reply_two_iv).setVisibility(View.GONE); // 留言图片		
		View btnSendReplyToReply = viewLayout.findViewById(R.id.app_reply_two_iv3); // 回复该留言

		// Uses the current value as the label and then decrements it. For example, 7 gives "7F"
		// and leaves 6 for the next row.
		tvRow.setText(replies-- + "F");
		// Shown only when the viewer owns the message and this reply's userId equals the doctor's
		// id.
		if (userId == liuYanBean.getUserIdRelation() && bean.getUserId() == doctorBean.getDoctorId()) {
			// 显示按钮
			btnSendReplyToReply.setVisibility(View.VISIBLE);
		} else {
			// 隐藏按钮
			btnSendReplyToReply.setVisibility(View.GONE);
		}
		if (CommonUtil.isNotStr(bean.getOtherReplyContent())) {
			tvOtherReplyContent.setVisibility(View.VISIBLE);
			tvOtherReplyContent.setText(bean.getOtherReplyContent());
		} else {
			tvOtherReplyContent.setVisibility(View.GONE);
		}
		if (CommonUtil.isNotStr(bean.getReplyContent())) {
			tvReplyContent.setText(bean.getReplyContent());
		} 
		tvUserNick.setText(bean.getUserNick());
		// Without an image, the default avatar depends on direction. Any other direction keeps the
		// layout's own image.
		if (CommonUtil.isNotStr(bean.getUserImage())) {
			imageUtil.loadingImagechange("http://api.example/app/" + bean.getUserImage(), ivUserImage);
		} else {
			if (bean.getDirection() == 1) {
				ivUserImage.setImageResource(R.drawable.head_bg);
			} else if (bean.getDirection() == 2) {
				ivUserImage.setImageResource(R.drawable.babypai_icon);
			}
		}
		// The sender and receiver text is set only for directions 1 and 2; any other value keeps
		// the layout text.
		if (bean.getDirection() == 1) {
			tvFrom.setText("用户给");
			tvTo.setText(doctorBean.getDoctorName());
		} else if (bean.getDirection() == 2) {
			tvFrom.setText(bean.getUserNick() + "给");
			tvTo.setText(liuYanBean.getUserNick());
		}
		tvDefaultTwo.setText("的留言");
		tvCreateDate.setText(CommonUtil.formatMMddHHmmTime(bean.getCreateDate()));
		
		// The listener is attached even when the button is hidden, since a hidden button cannot be
		// tapped.
		btnSendReplyToReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMyDialog(bean);
			}
		});

		return viewLayout;
	}
	
	/**
	 * 弹出对话框
	 * @param bean 父留言
	 */
	private void showMyDialog(final LeaveWordReplyBean bean) {
		final AlertDialog dialog = new AlertDialog.Builder(LiuyanParticularsActivity.this)
				.create();
		// The dialog stays open on outside taps; a successful send dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Window dialogWindow = dialog.getWindow();
		// 这行必须写  这样才能弹出输入法
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The content is set on the window after show().
		dialogWindow.setContentView(R.layout.dialog_reply_to_reply);
		TextView tvDialogTitle = (TextView) dialogWindow.findViewById(R.id.tv_title_dialog_reply_to_reply);
		tvDialogTitle.setText("回复" + doctorBean.getDoctorName() + "专家的留言");
		final EditText etDialogReplyContent = (EditText) dialogWindow.findViewById(R.id.et_reply_content_dialog_reply_to_reply);
		etDialogReplyContent.setText("");
		dialogWindow.findViewById(R.id.btn_add_reply_img_dialog_reply_to_reply).setVisibility(View.GONE);
		View btnDialogSendReply = dialogWindow.findViewById(R.id.btn_send_reply_dialog_reply_to_reply);
		View viewDialogReplyTOReply = dialogWindow.findViewById(R.id.view_dialog_reply_to_reply);
		// Tapping the dialog's backdrop view passes it to closeInputMethod.
		viewDialogReplyTOReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				closeInputMethod(view);
			}
		});
		
		btnDialogSendReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Not trimmed here, unlike checkReply.
				String replyContent = etDialogReplyContent.getText().toString();
				if (CommonUtil.isNotStr(replyContent)) {
					// Set before sendReply so that sendReply adds it to the params.
					parentLeaveId = bean.getReplyId();
				} else {
					ToastUtil.showMsg(LiuyanParticularsActivity.this, "回复内容不能为空");
					return;
				}
				Map<String, String> params = new HashMap<>();
				params.put("replyContent", replyContent);
				sendReply(params);
				// Dismissed as soon as the request starts, whatever the outcome.
				dialog.dismiss();
			}
		});
		
		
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
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Skips the call while an earlier one is still inside this method.
		if (!isRefreshing) {
			isRefreshing = true;
			// The label shows the current date and time in abbreviated form.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Do work to refresh the list here.
			if (scrollView.isHeaderShown()) {
				// A header pull does a full reset: paging state, held replies and rows are
				// cleared, so initDatas fetches from the start.
				Log.i("result", "下拉刷新");
				last = 0;
				upDown = 0;
				replyBeans = null;
				viewReplies.removeAllViews();
				initDatas();
				
				isRefreshing = false;
				scrollView.onRefreshComplete();
			} else if (scrollView.isFooterShown()) {
				Log.i("result", "上拉刷新");
				// A footer pull keeps last and replyBeans, so the next page is appended after the
				// last reply and its floor numbers continue downward.
				upDown = 2;
				initDatas();
				
				// Cleared right after initDatas starts the task; the rows arrive later through its
				// callback.
				isRefreshing = false;
				scrollView.onRefreshComplete();
			}
		}
	}

}
