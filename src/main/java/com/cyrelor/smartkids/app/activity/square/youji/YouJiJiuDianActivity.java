/*
 * Shows a screen with two tabs. One tab lists pinned travel notes (YouJiBean) and the other lists
 * pinned hotels (JiuDianBean). Both lists are fetched with ZhiDingTask and drawn as inflated rows
 * in the single LinearLayout youJiZhiDingView. Switching tabs clears that container, swaps the
 * four category icons and labels, and stores the tab in type, which later picks one of eight
 * category screens. Clicks on rows or icons open detail or category screens, except for tourist
 * logins, which get a dialog leading to LoginActivity. A receiver registered in doOnCreate and
 * removed in doOnDestroy copies updated counters from a detail screen back into the cached lists
 * and redraws the rows.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.entity.JiuDianBean;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.app.task.UpdateOnLineNumberTask;
import com.cyrelor.smartkids.app.task.ZhiDingTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class YouJiJiuDianActivity extends BaseActivity {

	// 标题栏
	private View btnSquareBack;
	private LinearLayout youJiZhiDingView;
	private TextView btnQinZi, btnJiuDian;
	/**
	 * Tab titles. changeImageViewType compares its argument against these exact strings, so they
	 * also act as the keys that select a tab.
	 */
	private String[] titles = new String[] { "亲子游记", "萌宝酒店" };
	/**
	 * Icons for the first tab's four category buttons, index-aligned with txtQinzi and with the
	 * imageViews and tvViews slots.
	 */
	private int[] drawableQinzi = new int[] { R.drawable.ren_qi,
			R.drawable.bin_fen_jian_qi, R.drawable.meng_bao_tuan_you,
			R.drawable.lv_you_xiao_tie_shi };
	private String[] txtQinzi = new String[] { "人气榜", "缤纷假期", "萌宝团游记",
			"旅游小贴士" };

	/**
	 * Icons for the second tab, index-aligned with txtJiuDian. Slot 0 reuses the same drawable as
	 * the first tab.
	 */
	private int[] drawableJiuDian = new int[] { R.drawable.ren_qi,
			R.drawable.kai_xin_you_le_chang, R.drawable.zhi_ming_guan_jing_qu,
			R.drawable.te_se_qin_zi_jian };
	private String[] txtJiuDian = new String[] { "人气榜", "开心游乐场", "知名观景区",
			"特色亲子间" };
	/**
	 * Read once in doOnCreate from the "smartkids_info" preferences. When true, clicks on rows and
	 * category icons show the login dialog instead of navigating.
	 */
	private boolean isTourist;
	
	/**
	 * Last parsed lists. They are kept so the receiver can update counts and rebuild rows without
	 * another request.
	 */
	private List<YouJiBean> youJiBeans;
	private List<JiuDianBean> jiuDianBeans;

	/**
	 * Exactly four slots. changeImageViewType loops over the drawable array length, so those
	 * arrays must not hold more than four entries.
	 */
	private ImageView[] imageViews = new ImageView[4];
	private TextView[] tvViews = new TextView[4];

	private ImageUtil imageUtil;
	/**
	 * Selected tab: 0 for the first, 1 for the second. It is combined with the icon index to look
	 * up an entry in classes.
	 */
	private int type = 0;
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_activity);

		// This registration is paired with unregisterReceiver in doOnDestroy. Without that call
		// the receiver would stay registered after the activity is gone.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_YOU_JI_DETAIL_ZHI_DING");
		filter.addAction("ACTION_JIU_DIAN_DETAIL_ZHI_DING");
		registerReceiver(receiver, filter);
		isTourist = SharedPreferencesUtils.getBoolean(this, "smartkids_info", "IS_TOURIST_LOGIN");
		initView();
		setListener();
	}

	private void initView() {
		imageUtil = new ImageUtil();
		btnSquareBack = findViewById(R.id.btn_app_back);
		youJiZhiDingView = (LinearLayout) findViewById(R.id.app_zhi_ding_view);
		// Empties the container before the first request appends rows to it.
		youJiZhiDingView.removeAllViews();
		findYouJiZhiDingList();

		btnQinZi = (TextView) findViewById(R.id.btn_select_one);
		btnJiuDian = (TextView) findViewById(R.id.btn_select_two);
		btnQinZi.setText(titles[0]);
		btnQinZi.setTextColor(getResources().getColor(R.color.color_blue));
		btnJiuDian.setText(titles[1]);
		btnJiuDian.setTextColor(getResources().getColor(
				R.color.color_main_black));

		imageViews[0] = (ImageView) findViewById(R.id.btn_type_one);
		imageViews[1] = (ImageView) findViewById(R.id.btn_type_two);
		imageViews[2] = (ImageView) findViewById(R.id.btn_type_three);
		imageViews[3] = (ImageView) findViewById(R.id.btn_type_four);

		tvViews[0] = (TextView) findViewById(R.id.tv_type_one);
		tvViews[1] = (TextView) findViewById(R.id.tv_type_two);
		tvViews[2] = (TextView) findViewById(R.id.tv_type_three);
		tvViews[3] = (TextView) findViewById(R.id.tv_type_four);
		
		// Fills the four category slots with the first tab's icons and labels, to match the first
		// tab button, which starts out blue.
		changeImageViewType(titles[0]);
	}

	/**
	 * Requests the pinned travel-note list. With no network it returns before the progress dialog,
	 * leaving the container empty. On success it parses the JSON and appends rows; on failure it
	 * only shows a toast.
	 */
	private void findYouJiZhiDingList() {
		if (!isNetWorkAvailable()) {
			return;
		}
		String url = "http://app-server.example/smart/publishBasic/findPublishChief";
		startProgressDialog();
		ZhiDingTask task = new ZhiDingTask(url,
				new ZhiDingTask.ZhiDingListener() {

					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						checkYouJiZhiDingResoponse(json);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(YouJiJiuDianActivity.this,
								"请检查您的网络,或者当前服务器正在维护");
					}
				});
		// When isOutOfOperateTime returns true, the task goes to startLogin instead of being
		// executed here. The other requests in this class use the same pattern.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * Same flow as findYouJiZhiDingList but against the hotel endpoint. It starts the request
	 * without a network check.
	 */
	private void findJiuDianDingList() {
		String url = "http://app-server.example/smart/hotelBasic/stickHotel";
		startProgressDialog();
		ZhiDingTask task = new ZhiDingTask(url,
				new ZhiDingTask.ZhiDingListener() {

					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						checkJiuDianZhiDingResponse(json);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(YouJiJiuDianActivity.this,
								"请检查您的网络,或者当前服务器正在维护");
					}
				});
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * Replaces jiuDianBeans with the parsed list and appends one wrap-content row per bean. When
	 * CommonUtil.isNotList returns false, nothing is added. Rows are appended, not replaced, so
	 * callers clear the container first.
	 */
	private void checkJiuDianZhiDingResponse(JSONObject json) {
		jiuDianBeans = JsonParseUtil.parseJiuDianZhiDingResponse(json);
		if (!CommonUtil.isNotList(jiuDianBeans)) {
			return;
		}
		for (JiuDianBean jiuDian : jiuDianBeans) {
			View view = createView(jiuDian);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			youJiZhiDingView.addView(view);
		}
	}

	/**
	 * Builds one row from app_zhi_ding_item_one for a hotel bean. The bean is stored as the view's
	 * tag, and the click handler reads it back from there.
	 */
	private View createView(final JiuDianBean jiuDianBean) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.app_zhi_ding_item_one, null);
		View viewJudge = view
				.findViewById(R.id.iv_zhi_ding_you_ji_jiu_dian_judge);
		TextView tvType = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_type);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_title);
		ImageView ivBigImg = (ImageView) view
				.findViewById(R.id.iv_zhi_ding_you_ji_jiu_dian_big_img);
		ImageView ivSmallImgOne = (ImageView) view
				.findViewById(R.id.iv_zhi_ding_you_ji_jiu_dian_small_img_one);
		ImageView ivSmallImgTwo = (ImageView) view
				.findViewById(R.id.iv_zhi_ding_you_ji_jiu_dian_small_img_two);

		TextView tvPayOne = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_pay_one);
		TextView tvPayTwo = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_pay_two);
		TextView tvDaysOne = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_days_one);
		TextView tvDaysTwo = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_days_two);

		TextView tvReaders = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_readers);
		TextView tvReplys = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_replys);
		TextView tvTime = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_time);

		view.setTag(jiuDianBean);
		// The marker view is shown only when getJudge() is exactly 1; any other value hides it
		// with GONE.
		if (jiuDianBean.getJudge() == 1) {
			viewJudge.setVisibility(View.VISIBLE);
		} else {
			viewJudge.setVisibility(View.GONE);
		}

		tvTitle.setText(jiuDianBean.getName());
		// Codes 122, 123 and 124 each select a label string and a colour from resources. Any other
		// code leaves the type label as it was inflated.
		switch (jiuDianBean.getType()) {
		case 122:
			tvType.setText(getResources().getString(R.string.txt_kai_xin));
			tvType.setTextColor(getResources().getColor(R.color.color_type_one));
			break;
		case 123:
			tvType.setText(getResources().getString(R.string.txt_guan_jing));
			tvType.setTextColor(getResources().getColor(R.color.color_type_two));
			break;
		case 124:
			tvType.setText(getResources().getString(R.string.txt_te_se));
			tvType.setTextColor(getResources()
					.getColor(R.color.color_type_three));
			break;
		default:
			break;
		}
		// Up to three photos fill the big slot and the two small slots, in order. Photo paths are
		// relative, so the server prefix is prepended. With only two photos, the second small slot
		// keeps whatever the layout gave it.
		if (jiuDianBean.getJiuDianPhotoBeans().size() > 0)
			imageUtil.imageChange("http://app-server.example/smart/"
					+ jiuDianBean.getJiuDianPhotoBeans().get(0).getImageSmallPath(),
					ivBigImg);
		if (jiuDianBean.getJiuDianPhotoBeans().size() > 1)
			imageUtil.imageChange("http://app-server.example/smart/"
					+ jiuDianBean.getJiuDianPhotoBeans().get(1).getImageSmallPath(),
					ivSmallImgOne);
		if (jiuDianBean.getJiuDianPhotoBeans().size() > 2)
			imageUtil.imageChange("http://app-server.example/smart/"
					+ jiuDianBean.getJiuDianPhotoBeans().get(2).getImageSmallPath(),
					ivSmallImgTwo);

		tvPayOne.setText("均价:");
		tvPayTwo.setText(jiuDianBean.getPrice() + "");
		tvDaysOne.setText("特色:");
		tvDaysTwo.setText(jiuDianBean.getEvaluation());

		tvReaders.setText(jiuDianBean.getBrowse() + "");
		tvReplys.setText(jiuDianBean.getReplys() + "");
		// Parses the full timestamp, then displays it as month-day hour:minute, dropping the year
		// and seconds.
		Date date = CommonUtil.parseTime(jiuDianBean.getCreateTime(),
				"yyyy-MM-dd HH:mm:ss");
		tvTime.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(isTourist) {
					showNeedLoginDialog();
				}else {
					JiuDianBean bean = (JiuDianBean) view.getTag();
					Intent intent = new Intent();
					// The "action" extra is the same string the receiver filters on for hotel
					// updates.
					intent.putExtra("bean", bean);
					intent.putExtra("action", "ACTION_JIU_DIAN_DETAIL_ZHI_DING");
					intent.setClass(YouJiJiuDianActivity.this,
							JiuDianDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		return view;
	}
	
	/**
	 * Shows a modal login prompt that cannot be closed by touching outside it. Cancel only
	 * dismisses it. OK opens LoginActivity, reports the online number, dismisses the dialog and
	 * finishes this screen.
	 */
	private void showNeedLoginDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The custom layout is set on the window after show(), because the dialog builds its own
		// content when first shown and would replace a layout set before that.
		Window window = dialog.getWindow();
		window.setContentView(R.layout.need_login_dialog);
		View btnCancel = window.findViewById(R.id.btn_need_login_cancel);
		View btnOk = window.findViewById(R.id.btn_need_login_ok);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtil.startActivity(YouJiJiuDianActivity.this, LoginActivity.class, null);
				updateOnlineNumber();
				dialog.dismiss();
				YouJiJiuDianActivity.this.finish();
			}
		});
		
	}


	/**
	 * Travel-note counterpart of checkJiuDianZhiDingResponse. It refreshes youJiBeans and appends
	 * one row per bean; when isNotList returns false it adds nothing.
	 */
	private void checkYouJiZhiDingResoponse(JSONObject json) {
		youJiBeans = JsonParseUtil.parseYouJiZhiDingResponse(json);
		if (!CommonUtil.isNotList(youJiBeans)) {
			return;
		}
		for (YouJiBean youJi : youJiBeans) {
			View view = createView(youJi);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			youJiZhiDingView.addView(view);
		}

	}

	/**
	 * Travel-note version of the row builder. It differs in four ways: the title comes from
	 * getTitle, the type codes are 112–114, the big image uses getImageBigPath, and a cost/days
	 * block is shown or hidden.
	 */
	private View createView(final YouJiBean youJi) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.app_zhi_ding_item_one, null);
		View viewJudge = view
				.findViewById(R.id.iv_zhi_ding_you_ji_jiu_dian_judge);
		TextView tvType = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_type);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_title);
		ImageView ivBigImg = (ImageView) view
				.findViewById(R.id.iv_zhi_ding_you_ji_jiu_dian_big_img);
		ImageView ivSmallImgOne = (ImageView) view
				.findViewById(R.id.iv_zhi_ding_you_ji_jiu_dian_small_img_one);
		ImageView ivSmallImgTwo = (ImageView) view
				.findViewById(R.id.iv_zhi_ding_you_ji_jiu_dian_small_img_two);

		TextView tvPayOne = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_pay_one);
		TextView tvPayTwo = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_pay_two);
		TextView tvDaysOne = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_days_one);
		TextView tvDaysTwo = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_days_two);

		TextView tvReaders = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_readers);
		TextView tvReplys = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_replys);
		TextView tvTime = (TextView) view
				.findViewById(R.id.tv_zhi_ding_you_ji_jiu_dian_time);
		View viewPayDay = view
				.findViewById(R.id.view_app_zhi_ding_item_one_pay_day);

		view.setTag(youJi);
		if (youJi.getJudge() == 1) {
			viewJudge.setVisibility(View.VISIBLE);
		} else {
			viewJudge.setVisibility(View.GONE);
		}

		tvTitle.setText(youJi.getTitle());
		// Codes 112, 113 and 114 each select a label and colour. Any other code leaves the label
		// as it was inflated.
		switch (youJi.getType()) {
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
			tvType.setTextColor(getResources()
					.getColor(R.color.color_type_three));
			break;
		default:
			break;
		}
		if (youJi.getExplainBeans().size() > 0)
			imageUtil.imageChange("http://app-server.example/smart/"
					+ youJi.getExplainBeans().get(0).getImageBigPath(), ivBigImg);
		if (youJi.getExplainBeans().size() > 1)
			imageUtil.imageChange("http://app-server.example/smart/"
					+ youJi.getExplainBeans().get(1).getImageSmallPath(),
					ivSmallImgOne);
		if (youJi.getExplainBeans().size() > 2)
			imageUtil.imageChange("http://app-server.example/smart/"
					+ youJi.getExplainBeans().get(2).getImageSmallPath(),
					ivSmallImgTwo);

		// For type 114 the cost/days block is set INVISIBLE, which hides it but keeps its space in
		// the row. Other types fill it; for example, getDays() of 3 shows "3 天".
		if (youJi.getType() == 114) {
			viewPayDay.setVisibility(View.INVISIBLE);
		} else {
			viewPayDay.setVisibility(View.VISIBLE);
			tvPayOne.setText("花费:");
			tvPayTwo.setText(youJi.getPrice() + "");
			tvDaysOne.setText("旅途:");
			tvDaysTwo.setText(youJi.getDays() + " 天");
		}

		tvReaders.setText(youJi.getBrowse() + "");
		tvReplys.setText(youJi.getReplys() + "");
		Date date = CommonUtil.parseTime(youJi.getCreateTime(),
				"yyyy-MM-dd HH:mm:ss");
		tvTime.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(isTourist) {
					showNeedLoginDialog();
				}else {
					YouJiBean bean = (YouJiBean) view.getTag();
					Intent intent = new Intent();
					intent.putExtra("bean", bean);
					intent.putExtra("action", "ACTION_YOU_JI_DETAIL_ZHI_DING");
					intent.setClass(YouJiJiuDianActivity.this,
							YouJiDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		return view;

	}

	/**
	 * Wires the back button, the two tab buttons and the four category icons. It must run after
	 * initView, which looks up these views.
	 */
	private void setListener() {
		btnSquareBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The back button reports the online number before finishing.
				updateOnlineNumber();
				finish();
			}
		});
		btnQinZi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				btnQinZi.setTextColor(getResources().getColor(R.color.color_blue));
				btnJiuDian.setTextColor(getResources().getColor(R.color.color_main_black));
				
				changeImageViewType(titles[0]);
				// Clears the rows before fetching, so the other tab's rows do not remain. type is
				// updated after the request starts; only the category icon clicks read it.
				youJiZhiDingView.removeAllViews();
				findYouJiZhiDingList();
				type = 0;
			}
		});
		btnJiuDian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				btnQinZi.setTextColor(getResources().getColor(R.color.color_main_black));
				btnJiuDian.setTextColor(getResources().getColor(R.color.color_blue));
				
				changeImageViewType(titles[1]);
				youJiZhiDingView.removeAllViews();
				findJiuDianDingList();
				type = 1;
			}
		});
		// Each icon captures its own index j. A click opens classes[type * 4 + j]; for example,
		// type 1 and the third icon (j = 2) give index 6, which is JiuDianZhiMingActivity.
		for (int i = 0; i < imageViews.length; i++) {
			final int j = i;
			imageViews[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isTourist) {
						showNeedLoginDialog();
					}else {
						CommonUtil.startActivity(YouJiJiuDianActivity.this, classes[type * 4 + j], null);
					}
				}
			});
		}
	}

	/**
	 * Reports the online number with UpdateOnLineNumberTask, passing 11 and a null listener. The
	 * request time is saved before the isOutOfOperateTime check. The broadcast is then sent right
	 * away, without waiting for the task.
	 */
	private void updateOnlineNumber() {
		String url = "http://app-server.example/smart/online/updateOnlineNumber";
		UpdateOnLineNumberTask task = new UpdateOnLineNumberTask(url, 11, null);
		saveRequestTime();
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
		// 通知刷新广场在线人数
		Intent intent = new Intent();
		intent.setAction("ACTION_FIND_SQUARE_ONLINE_NUMBER");
		sendBroadcast(intent);
	}
	
	/**
	 * Eight category screens, four per tab, in icon order. Indices 0–3 belong to tab 0 and 4–7 to
	 * tab 1, matching type * 4 + j.
	 */
	private Class<?>[] classes = { YouJiRenQiActivity.class,
			YouJiBinFenActivity.class, YouJiTuanYouActivity.class,
			YouJiTieShiActivity.class, JiuDianRenQiActivity.class,
			JiuDianKaiXinActivity.class, JiuDianZhiMingActivity.class,
			JiuDianTeSeActivity.class };

	/**
	 * Only a title equal to one of the entries in titles changes the icons and labels; any other
	 * string leaves them as they are.
	 */
	private void changeImageViewType(String title) {
		if (title.equals(titles[0])) {
			for (int i = 0; i < drawableQinzi.length; i++) {
				imageViews[i].setImageResource(drawableQinzi[i]);
				tvViews[i].setText(txtQinzi[i]);
			}
		} else if(title.equals(titles[1])) {
			for (int i = 0; i < drawableJiuDian.length; i++) {
				imageViews[i].setImageResource(drawableJiuDian[i]);
				tvViews[i].setText(txtJiuDian[i]);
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
		// Balances the registerReceiver call in doOnCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Applies counter changes sent for a travel note or hotel to the matching cached bean, then
	 * redraws every row. If the matching cached list fails the isNotList check, it returns without
	 * drawing.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_YOU_JI_DETAIL_ZHI_DING".equals(action)) {
				YouJiBean bean = (YouJiBean) intent.getSerializableExtra("bean");
				if (!CommonUtil.isNotList(youJiBeans)) {
					return;
				}
				for (YouJiBean youJi : youJiBeans) {
					// Beans are matched by id. On the first match, the browse, reply, store-up and
					// attention counts are copied and the container is cleared.
					if (bean.getId() == youJi.getId()) {
						youJi.setBrowse(bean.getBrowse());
						youJi.setReplys(bean.getReplys());
						youJi.setStoreUp(bean.getStoreUp());
						youJi.setAttention(bean.getAttention());
						youJiZhiDingView.removeAllViews();
						break;
					}
				}
				// Rebuilds every row from the cached list, so createView shows the updated counts.
				for (YouJiBean youJi : youJiBeans) {
					View view = createView(youJi);
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					youJiZhiDingView.addView(view);
				}
			} else if ("ACTION_JIU_DIAN_DETAIL_ZHI_DING".equals(action)) {
				JiuDianBean bean = (JiuDianBean) intent
						.getSerializableExtra("bean");
				if (!CommonUtil.isNotList(jiuDianBeans)) {
					return;
				}
				for (JiuDianBean jiuDian : jiuDianBeans) {
					// The hotel branch copies only the browse, reply and store-up counts, then
					// clears the container on the first id match.
					if (bean.getId() == jiuDian.getId()) {
						jiuDian.setBrowse(bean.getBrowse());
						jiuDian.setReplys(bean.getReplys());
						jiuDian.setStoreUp(bean.getStoreUp());
						youJiZhiDingView.removeAllViews();
						break;
					}
				}
				// Redraws all hotel rows from jiuDianBeans into the shared container.
				for (JiuDianBean jiuDian : jiuDianBeans) {
					View view = createView(jiuDian);
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					youJiZhiDingView.addView(view);
				}
			}
		}

	}

}
