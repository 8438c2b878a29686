/*
 * Shows one baby's home screen for the user passed in the launching intent: a greeting panel gives
 * way after three seconds to the basic-info panel, with a sign-in/feeling panel, a detail panel
 * holding a growth chart, and buttons that open photo playback, feeling history, edit, suggestion
 * and record screens. Sign-in, sending a feeling, loading feeling history, loading growth records
 * and cancelling attention each build a task with success and failure listeners and show a
 * progress dialog. Each then runs the task, or hands it to startLogin when isOutOfOperateTime
 * reports true, and calls saveRequestTime on success. userBean and babyBean are the shared state:
 * initData fills them, the broadcast receiver replaces them when other screens report changes, and
 * they are passed on to child activities. Display choices also read the birthday flags and the
 * main background path stored under the smartkids_info preferences.
 */
package com.cyrelor.smartkids.app.activity.baby;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.BabyPhotoBean;
import com.cyrelor.smartkids.app.entity.BabyRecordBean;
import com.cyrelor.smartkids.app.entity.SignBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.task.CancelAttentionBabyTask;
import com.cyrelor.smartkids.app.task.CancelAttentionBabyTask.CancelAttentionBabyListener;
import com.cyrelor.smartkids.app.task.FindBabyRecordTask;
import com.cyrelor.smartkids.app.task.FindBabyRecordTask.FindBabyRecordListener;
import com.cyrelor.smartkids.app.task.FindHistoryFeelingTask;
import com.cyrelor.smartkids.app.task.FindHistoryFeelingTask.FindHistoryFeelingListener;
import com.cyrelor.smartkids.app.task.SendFeelingTask;
import com.cyrelor.smartkids.app.task.SendFeelingTask.SendFeelingListener;
import com.cyrelor.smartkids.app.task.SignTask;
import com.cyrelor.smartkids.app.task.SignTask.SignListener;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning raised by the anonymous Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class BabyActivity extends BaseActivity {
	
	private ImageView ivMainBg;
	private ImageUtil imageUtil;
	private View viewZhaoHu;
	private TextView tvZhaoHuUserIdentity;
	private TextView tvZhaoHuWhen;
	private TextView tvZhaoHuBabyNick;
	private TextView tvZhaoHUBabyTodayOld;
	private View viewBasicInfo;
	private TextView tvBasicInfoBirthday;
	private TextView tvBasicInfoBabySex;
	private TextView tvBasicInfoBabyNick;
	private TextView tvBasicInfoWeight;
	private TextView tvBasicInfoHeight;
	private TextView tvBasicInfoOutTime;
	private TextView tvBasicInfoRecordTime;
	private TextView tvBasicInfoCondition;
	private View viewRight;
	private View btnShowViewPlayPhoto;
	private View btnShowBabyFeeling;
	private View btnShowBabyAttention;
	private View viewSignFeeling;
	private TextView tvFeelingYear;
	private TextView tvFeelingMonth;
	private TextView tvFeelingDay;
	private EditText etBabyFeelingContext;
	private View btnBabySign;
	private View viewBabyFeelingBtnGroup;
	private View btnHistoryFeeling;
	private View btnPublishFeeling;
	private View btnShowBabyDetailInfo;
	private View btnCloseBabyDetailInfo;
	private View viewBabyDetailInfo;
	private View btnShowBabyInfoChange;
	private View btnShowBabyInfoSuggest;
	private View btnShowBabyInfoRecord;
	private TextView tvDetailInfoBabyNick;
	private TextView tvDetailInfoBabySex;
	private TextView tvDetailInfoBirthday;
	private TextView tvDetailInfoBirthdayChangeOne;
	private TextView tvDetailInfoBirthdayOld;
	private TextView tvDetailInfoBirthdayChangeTwo;
	private TextView tvDetailInfoBirthdayName;
	private TextView tvDetailInfoSuggest;
	private RelativeLayout viewBabyRecordChart;
	
	/**
	 * Baby shown on this screen; also kept inside userBean, and each receiver update sets both so
	 * they stay the same object.
	 */
	private BabyBean babyBean;
	private UserBean userBean;
	/**
	 * Index into baby_birthday_change_one, also passed to showBabyToatalDay; reloaded from
	 * preferences when basic info changes.
	 */
	private int birthdayFlagOne;
	/**
	 * 0 selects the constellation, 1 the zodiac animal; it also indexes baby_birthday_change_two.
	 */
	private int birthdayFlagTwo;
	private BabyBroadCastReceiver receiver;
	/**
	 * Computed once in initData and sent with sign-in, feeling and record requests.
	 */
	private int integralUP;
	/**
	 * Set when the stored main background path matches a photo in the baby's list.
	 */
	private boolean isExist;
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views by id.
		setContentView(R.layout.baby_activity);
		
		// Registered here and unregistered in doOnDestroy, so updates from the edit, record and
		// photo screens reach this activity while it exists.
		receiver=new BabyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_CHANGE_BABY_BASIC_INFO");
		filter.addAction("ACTION_CHANGE_BABY_BASIC_RECORD");
		filter.addAction("ACTION_PICTURE");
		registerReceiver(receiver, filter);
		
		// initData must run first, because initViews ends in initViewData, which reads userBean
		// and babyBean.
		initData();
		initViews();
		setListener();
	}

	private void initData() {
		// The launching intent must carry a UserBean under "bean" with a baby attached, or the
		// next line fails.
		userBean = (UserBean) getIntent().getSerializableExtra("bean");
		babyBean = userBean.getBabyBean();
		
		SharedPreferencesUtils.setInt(this, "smartkids_info", "baby_sex", babyBean.getBabySex());
		
		long[] grades = RuleUtil.gradeDispose(userBean.getLoginTime());
		int[] helps = RuleUtil.integral(userBean.getHelpExp());
		// Takes the first element of the grade result for the login time and the first element of
		// the help-experience result plus one, and combines them through maxScore.
		integralUP = RuleUtil.maxScore(grades[0], helps[0] + 1);
	}

	private void initViews() {
		
		imageUtil = new ImageUtil();
		// Both flags index string arrays in initBabyInfo, so the stored values must lie within
		// those arrays.
		birthdayFlagOne = SharedPreferencesUtils.getInt(this, "smartkids_info", "birthday_flag_one");
		birthdayFlagTwo = SharedPreferencesUtils.getInt(this, "smartkids_info", "birthday_flag_two");
		
		ivMainBg = (ImageView) findViewById(R.id.iv_baby_activity_main_bg);
		
		viewZhaoHu = findViewById(R.id.view_baby_activity_bottom_one);
		tvZhaoHuUserIdentity = (TextView) findViewById(R.id.tv_zhao_hu_user_identity);
		tvZhaoHuWhen = (TextView) findViewById(R.id.tv_zhao_hu_when);
		tvZhaoHuBabyNick = (TextView) findViewById(R.id.tv_zhao_hu_baby_nick);
		tvZhaoHUBabyTodayOld = (TextView) findViewById(R.id.tv_zhao_hu_baby_today_old);
		
		viewBasicInfo = findViewById(R.id.view_baby_activity_bottom_two);
		tvBasicInfoBirthday = (TextView) findViewById(R.id.tv_basic_info_birthday);
		tvBasicInfoBabySex = (TextView) findViewById(R.id.tv_basic_info_baby_sex);
		tvBasicInfoBabyNick = (TextView) findViewById(R.id.tv_basic_info_baby_nick);
		tvBasicInfoWeight = (TextView) findViewById(R.id.tv_basic_info_weight);
		tvBasicInfoHeight = (TextView) findViewById(R.id.tv_basic_info_height);
		tvBasicInfoOutTime = (TextView) findViewById(R.id.tv_basic_info_out_time);
		tvBasicInfoRecordTime = (TextView) findViewById(R.id.tv_basic_info_record_time);
		tvBasicInfoCondition = (TextView) findViewById(R.id.tv_basic_info_condition);
		
		viewRight = findViewById(R.id.view_baby_activity_right);
		btnShowViewPlayPhoto = findViewById(R.id.btn_show_view_play_photo);
		btnShowBabyFeeling = findViewById(R.id.btn_show_baby_feeling);
		btnShowBabyAttention = findViewById(R.id.btn_show_baby_attention);
		
		viewSignFeeling = findViewById(R.id.view_baby_activity_center_one);
		tvFeelingYear = (TextView) findViewById(R.id.tv_feeling_year);
		tvFeelingMonth = (TextView) findViewById(R.id.tv_feeling_month);
		tvFeelingDay = (TextView) findViewById(R.id.tv_feeling_day);
		etBabyFeelingContext = (EditText) findViewById(R.id.et_baby_feeling_context);
		btnBabySign = findViewById(R.id.btn_baby_sign);
		viewBabyFeelingBtnGroup = findViewById(R.id.view_baby_feeling_btn_group);
		btnHistoryFeeling = findViewById(R.id.btn_hoistory_feeling);
		btnPublishFeeling = findViewById(R.id.btn_publish_feeling);
		
		btnShowBabyDetailInfo = findViewById(R.id.btn_show_baby_detail_info);
		btnCloseBabyDetailInfo = findViewById(R.id.btn_close_baby_detail_info);
		viewBabyDetailInfo = findViewById(R.id.view_baby_activity_detail_info);
		btnShowBabyInfoChange = findViewById(R.id.btn_show_baby_info_change);
		btnShowBabyInfoSuggest = findViewById(R.id.btn_show_baby_info_suggest);
		btnShowBabyInfoRecord = findViewById(R.id.btn_show_baby_info_record);
		tvDetailInfoBabyNick = (TextView) findViewById(R.id.tv_detail_info_baby_nick);
		tvDetailInfoBabySex = (TextView) findViewById(R.id.tv_detail_info_baby_sex);
		tvDetailInfoBirthday = (TextView) findViewById(R.id.tv_detail_info_birthday);
		tvDetailInfoBirthdayChangeOne = (TextView) findViewById(R.id.tv_detail_info_birthday_change_one);
		tvDetailInfoBirthdayOld = (TextView) findViewById(R.id.tv_detail_info_birthday_old);
		tvDetailInfoBirthdayChangeTwo = (TextView) findViewById(R.id.tv_detail_info_birthday_change_two);
		tvDetailInfoBirthdayName = (TextView) findViewById(R.id.tv_detail_info_birthday_name);
		tvDetailInfoSuggest = (TextView) findViewById(R.id.tv_detail_info_suggest);
		// Lets long suggestion text scroll inside its fixed-size view.
		tvDetailInfoSuggest.setMovementMethod(new ScrollingMovementMethod().getInstance());
		viewBabyRecordChart = (RelativeLayout) findViewById(R.id.view_baby_record_chart);
		
		initViewData();
	}

	private void setListener() {
		
		btnBabySign.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appSign();
			}
		});
		
		btnShowViewPlayPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the feeling panel so it is not left open under the photo player.
				if (viewSignFeeling.getVisibility() == View.VISIBLE) {
					viewSignFeeling.setVisibility(View.GONE);
				}
				startBabyPhotoPlay();
			}
		});
		
		btnShowBabyFeeling.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the feeling panel, and refreshes the shown date each time it opens in
				// case the day has changed.
				if (viewSignFeeling.getVisibility() == View.GONE) {
					viewSignFeeling.setVisibility(View.VISIBLE);
					initViewFeeling();
				} else if (viewSignFeeling.getVisibility() == View.VISIBLE) {
					viewSignFeeling.setVisibility(View.GONE);
				}
			}
		});
		
		btnHistoryFeeling.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findHistoryFeeling();
			}
		});
		
		btnPublishFeeling.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendFeeling();
			}
		});
		
		btnShowBabyDetailInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findBabyRecord();
			}
		});
		
		btnCloseBabyDetailInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restores the normal layout that findBabyRecord hid when it opened the detail
				// panel.
				viewBasicInfo.setVisibility(View.VISIBLE);
				viewBabyDetailInfo.setVisibility(View.GONE);
				viewRight.setVisibility(View.VISIBLE);
			}
		});
		
		btnShowBabyInfoChange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BabyActivity.this, BabyInfoChangeActivity.class);
				intent.putExtra("bean", babyBean);
				startActivity(intent);
			}
		});
		
		btnShowBabyInfoSuggest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BabyActivity.this, BabyInfoSuggestActivity.class);
				intent.putExtra("bean", babyBean);
				startActivity(intent);
			}
		});
		
		btnShowBabyInfoRecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BabyActivity.this, BabyInfoRecordActivity.class);
				intent.putExtra("bean", babyBean);
				// Only the record screen also receives the integralUP score.
				intent.putExtra("integralUP", integralUP);
				startActivity(intent);
			}
		});
		
		btnShowBabyAttention.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCancelAttentionBabyDialog();
			}
		});
	}

	private void findHistoryFeeling() {
		String url="http://server.example/smart/signBasic/findAll";
		startProgressDialog();
		FindHistoryFeelingTask task=new FindHistoryFeelingTask(url, new FindHistoryFeelingListener() {
			
			@Override
			public void doSuccess(JSONObject json) throws JSONException {
				stopProgressDialog();
				saveRequestTime();
				checkFindHistoryFeelingResponse(json);
			}
			
			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(BabyActivity.this, "请检查您的网络,或者当前服务器正在维护");

			}
		});
		// Same dispatch rule as every request here: when isOutOfOperateTime is true the task goes
		// to startLogin instead of running directly.
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
	}
	
	private void checkFindHistoryFeelingResponse(JSONObject json) {
		List<SignBean> signBeans = JsonParseUtil.parseFindHistoryFeeling(json);
		// The toast branch is taken when isNotList returns false for the parsed list; otherwise
		// the list is stored on userBean and the whole user is handed to the history screen.
		if (!CommonUtil.isNotList(signBeans)) {
			ToastUtil.showMsg(BabyActivity.this, "您未发表过任何心情");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, BabyHistoryFeelingActivity.class);
			userBean.setSignBeans(signBeans);
			intent.putExtra("bean", userBean);
			startActivity(intent);
		}
	}

	private void startBabyPhotoPlay() {
		List<BabyPhotoBean> babyPhotoBeans = babyBean.getBabyPhotoBeans();
		// With no photos nothing is launched; otherwise the baby bean, with its photo list, goes
		// to the player.
		if (!CommonUtil.isNotList(babyPhotoBeans)) {
			ToastUtil.showMsg(BabyActivity.this, "没有可播放的宝宝照片");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, BabyPhotoPlayActivity.class);
			intent.putExtra("bean", babyBean);
			startActivity(intent);
		}
	}
	
	/**
	 * 取消关注
	 */
	private void showCancelAttentionBabyDialog() {
		// The custom layout is set on the window after show(), so it replaces the content the
		// dialog installs when shown; outside taps are disabled so only the two buttons close it.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.cancel_attention_baby_dialog);
		View btnNotCancelAtten = window.findViewById(R.id.btn_not_cancel_attention);
		View btnCancelAtten = window.findViewById(R.id.btn_cancel_attention);
		btnNotCancelAtten.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnCancelAtten.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before the request starts, so its progress dialog is the
				// only one on screen.
				startCancelAttentin();
			}
			
			private void startCancelAttentin() {
				String url="http://server.example/smart/friendHasBabyAction/deleteFriend";
				startProgressDialog();
				CancelAttentionBabyTask task=new CancelAttentionBabyTask(url, new CancelAttentionBabyListener() {
					
					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						// After a successful cancel, this screen is replaced by the login screen
						// and finished, so the user does not return to a baby they no longer
						// follow.
						ToastUtil.showMsg(BabyActivity.this, "成功取消关注");
						Intent intent = new Intent();
						intent.setClass(BabyActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
					
					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(BabyActivity.this, "请检查您的网络,或者当前服务器正在维护");
					}
				});
				if(isOutOfOperateTime()){
					startLogin(task);
				}else{
					task.execute();
				}
			}
		});
	}

	private void sendFeeling() {
		// Trimmed, so input made only of spaces is rejected by the empty check below.
		String feelingContext = etBabyFeelingContext.getText().toString()
				.trim();
		if (!CommonUtil.isNotStr(feelingContext)) {
			ToastUtil.showMsg(BabyActivity.this, "心情内容不能为空");
		} else {
			SignBean signBean= new SignBean();
			signBean.setContext(feelingContext);
			// The feeling is not sent yet; the dialog first asks whether it should be public.
			showFeelingOpenDialog(signBean);
		}
	}

	/**
	 * 公开此条心情
	 */
	private void showFeelingOpenDialog(final SignBean signBean) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.feeling_open_dialog);
		View btnFeelingNotOpen = window.findViewById(R.id.btn_feeling_not_open);
		View btnFeelingOpen = window.findViewById(R.id.btn_feeling_open);
		btnFeelingNotOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Private choice: isOpen 0. The public button below sets 1; otherwise both paths
				// send in the same way.
				signBean.setIsOpen(0);
				startSendFeeling(signBean);
				dialog.dismiss();
			}

			private void startSendFeeling(SignBean signBean) {
				String url="http://server.example/smart/signBasic/sendSign";
				startProgressDialog();
				SendFeelingTask task=new SendFeelingTask(url, signBean, integralUP, new SendFeelingListener() {
					
					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						ToastUtil.showMsg(BabyActivity.this, "发送心情成功");
						// Success closes the feeling panel and clears the input, so the next
						// feeling starts empty.
						viewSignFeeling.setVisibility(View.GONE);
						etBabyFeelingContext.setText("");
					}
					
					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(BabyActivity.this, "请检查您的网络,或者当前服务器正在维护");
					}
				});
				if(isOutOfOperateTime()){
					startLogin(task);
				}else{
					task.execute();
				}
			}
		});
		btnFeelingOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				signBean.setIsOpen(1);
				startSendFeeling(signBean);
				dialog.dismiss();
			}

			private void startSendFeeling(SignBean signBean) {
				String url="http://server.example/smart/signBasic/sendSign";
				startProgressDialog();
				SendFeelingTask task=new SendFeelingTask(url, signBean, integralUP, new SendFeelingListener() {
					
					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						ToastUtil.showMsg(BabyActivity.this, "发送心情成功");
						viewSignFeeling.setVisibility(View.GONE);
						etBabyFeelingContext.setText("");
					}
					
					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(BabyActivity.this, "请检查您的网络,或者当前服务器正在维护");
					}
				});
				if(isOutOfOperateTime()){
					startLogin(task);
				}else{
					task.execute();
				}
			}
		});
	}

	/**
	 * app签到
	 */
	private void appSign() {
		// Sign-in posts to the same endpoint as a feeling, but through SignTask with no SignBean
		// content.
		String url="http://server.example/smart/signBasic/sendSign";
		startProgressDialog();
		SignTask task=new SignTask(url, integralUP, new SignListener() {
			
			@Override
			public void doSuccess(JSONObject json) throws JSONException {
				stopProgressDialog();
				saveRequestTime();
				// The progress dialog is closed before parsing, so a failed sign still leaves the
				// screen usable.
				checkSignResponse(json);
			}
			
			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(BabyActivity.this, "请检查您的网络,或者当前服务器正在维护");

			}
		});
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
		
	}

	private void checkSignResponse(JSONObject json) {
		boolean isSuccess = JsonParseUtil.parseNomal(json);
		if (!isSuccess) {
			ToastUtil.showMsg(BabyActivity.this, "签到失败");
		} else {
			// Marks the user as signed locally so babyQianDao switches to the signed-in layout
			// without reloading.
			userBean.setIsSign(1);
			babyQianDao();
		}
	}

	@Override
	public void doOnStart() {
		
	}

	/**
	 * 初始化界面数据
	 */
	private void initViewData() {
		initMainBg();
		initZhaoHu();
		initBabyInfo();
		initViewFeeling();
		// Only when the greeting panel is visible does a worker thread wait three seconds and then
		// post message 0, which swaps the greeting for basic info and applies the sign state.
		if (viewZhaoHu.getVisibility() == View.VISIBLE) {
			new Thread() {
				public void run() {
					try {
						sleep(3000);
						// The thread only posts to the handler; all view changes happen in
						// handleMessage on the UI thread.
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	private void initViewFeeling() {
		Date date=new Date();
		// Year, month and day are formatted separately from the same Date so the three fields
		// always agree.
		tvFeelingYear.setText(CommonUtil.formatDate(date, "yyyy"));
		tvFeelingMonth.setText(CommonUtil.formatDate(date, "MM"));
		tvFeelingDay.setText(CommonUtil.formatDate(date, "dd"));
	}

	private void initBabyInfo() {
		Date birthday = CommonUtil.parseTime(babyBean.getBirthday(),
				"yyyy-MM-dd");
		Calendar birthdayCalendar = Calendar.getInstance();
		birthdayCalendar.setTime(birthday);
		int index = 0;
		// 根据标识显示星座或生肖
		if (birthdayFlagTwo == 0) {
			index = CommonUtil.getConstellationIndex(
					birthdayCalendar.get(Calendar.MONTH),
					birthdayCalendar.get(Calendar.DAY_OF_MONTH));
			tvBasicInfoBirthday.setText(getResources().getStringArray(
					R.array.constellations)[index]);
			tvDetailInfoBirthdayName.setText(getResources().getStringArray(
					R.array.constellations)[index]);
		} else if (birthdayFlagTwo == 1) {
			index = CommonUtil.getChineseGoodLookingIndex(birthdayCalendar
					.get(Calendar.YEAR));
			tvBasicInfoBirthday.setText(getResources().getStringArray(
					R.array.animals)[index]);
			tvDetailInfoBirthdayName.setText(getResources().getStringArray(
					R.array.animals)[index]);
		}
		tvBasicInfoBabySex
				.setText(babyBean.getBabySex() == 1 ? getResources().getString(
						R.string.baby_male) : getResources().getString(
						R.string.baby_female));
		tvBasicInfoBabyNick.setText(babyBean.getBabyNick());
		BabyRecordBean babyRecordBean = babyBean.getBabyRecordBean();
		// With no record yet, every measurement label shows the "not recorded" text instead of a
		// value.
		if (babyRecordBean == null) {
			tvBasicInfoHeight.setText("未记录");
			tvBasicInfoWeight.setText("未记录");
			tvBasicInfoOutTime.setText("未记录");
			tvBasicInfoCondition.setText("未记录");
			tvBasicInfoRecordTime.setText("未记录");
		}else{
			tvBasicInfoHeight.setText(babyRecordBean.getHeight() + "cm");
			tvBasicInfoWeight.setText(babyRecordBean.getWeight() + "kg");
			tvBasicInfoOutTime.setText(babyRecordBean.getOutTime() + "min");
			// Condition is one-based: condition 1 shows the first entry of baby_condition.
			tvBasicInfoCondition.setText(getResources().getStringArray(R.array.baby_condition)[babyRecordBean.getCondition()-1]);
			tvBasicInfoRecordTime.setText(CommonUtil.parseChineseTime(babyRecordBean.getRecordTime()));
		}
		tvDetailInfoBabyNick.setText(babyBean.getBabyNick());
		tvDetailInfoBabySex
				.setText(babyBean.getBabySex() == 1 ? getResources().getString(
						R.string.baby_male) : getResources().getString(
						R.string.baby_female));
		tvDetailInfoBirthday.setText(babyBean.getBirthday());
		tvDetailInfoBirthdayChangeOne.setText(getResources().getStringArray(
				R.array.baby_birthday_change_one)[birthdayFlagOne]);
		tvDetailInfoBirthdayOld.setText(CommonUtil.showBabyToatalDay(
				babyBean.getBirthday(), "yyyy-MM-dd", birthdayFlagOne));
		tvDetailInfoBirthdayChangeTwo.setText(getResources().getStringArray(
				R.array.baby_birthday_change_two)[birthdayFlagTwo]);
		
		//获得宝贝的周数
		int days=CommonUtil.getTotalDay(babyBean.getBirthday(), "yyyy-MM-dd", 0);
		// Whole weeks since birth: 100 days gives week 14 and the fourteenth-index tip of the 0 to
		// 144 week array.
		int week= days/7;
		if(week<144){
			tvDetailInfoSuggest.setText(getResources().getStringArray(R.array.mum_do_you_know_0_144)[week]);
		}else{
			// From 1008 days (144 weeks) on, the tip is chosen by 90-day steps past that point:
			// 1200 days gives (1200-1008)/90 = 2; 2200 days gives 13, which the next line turns
			// into 11.
			int age=(days-1008)/90;
			age=age>12?11:(days-1008)/90;
			tvDetailInfoSuggest.setText(getResources().getStringArray(R.array.mum_do_you_know_0_12)[age]);
		}
		
	}

	/**
	 * 查找宝宝的记录列表
	 */
	private void findBabyRecord() {
		String url="http://server.example/smart/babyRecord/findBabyRecord";
		startProgressDialog();
		FindBabyRecordTask task=new FindBabyRecordTask(url, new FindBabyRecordListener() {
			
			@Override
			public void doSuccess(JSONObject json) throws JSONException {
				stopProgressDialog();
				saveRequestTime();
				checkBabyRecordResponse(json);
			}
			
			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(BabyActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
		// The panels switch at once, before the request answers; the chart is filled only when
		// records arrive.
		viewSignFeeling.setVisibility(View.GONE);
		viewRight.setVisibility(View.GONE);
		viewBasicInfo.setVisibility(View.GONE);
		viewBabyDetailInfo.setVisibility(View.VISIBLE);
	}

	private void checkBabyRecordResponse(JSONObject json) {
		List<BabyRecordBean> babyRecordBeans = JsonParseUtil.parseFindBabyRecord(json);
		// Stores the fetched records on the bean so later screens and the record broadcast see the
		// same list.
		babyBean.setBabyRecordBeans(babyRecordBeans);
		initAchartEngineData(babyRecordBeans);
	}

	private void initAchartEngineData(List<BabyRecordBean> babyRecordBeans) {
		BabyRecordChart chart=new BabyRecordChart();
		String[] titles = getResources().getStringArray(R.array.baby_record_titles );
		// An empty or missing list gives zero-length arrays, so an empty chart is still drawn.
		int count = CommonUtil.isNotList(babyRecordBeans) ? babyRecordBeans.size() : 0;
		double[] length =new double[count];
		List<double[]> values = new ArrayList<double[]>();
		double[] height = new double[count];
		double[] weight = new double[count];
		double[] outTime = new double[count];
		// Series order height, weight, out time must match the order of baby_record_titles.
		values.add(height);
		values.add(weight);
		values.add(outTime);
		if (CommonUtil.isNotList(babyRecordBeans)) {
			for(int i=0;i<babyRecordBeans.size();i++){
				length[i]=(i+1);
				// Points are taken from the end of the list backwards: with 3 records, x=1 uses
				// the last record and x=3 the first.
				height[i]=babyRecordBeans.get(babyRecordBeans.size()-i-1).getHeight();
				weight[i]=babyRecordBeans.get(babyRecordBeans.size()-i-1).getWeight();
				outTime[i]=babyRecordBeans.get(babyRecordBeans.size()-i-1).getOutTime();
			}
		}
		View view=chart.getView(this, titles, length, values);
		// Clears any earlier chart so repeated loads replace it instead of stacking views.
		viewBabyRecordChart.removeAllViews();
		viewBabyRecordChart.addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
	}

	private void initZhaoHu() {
		// Identity modulo 30, minus one, indexes array_position: identity 32 gives 2-1 = 1; the
		// "其他亲属" entry is shown as "亲属".
		tvZhaoHuUserIdentity.setText("其他亲属".equals(getResources().getStringArray(R.array.array_position)[userBean.getUserIdentity()%30 - 1]) ? "亲属"
				: getResources()
						.getStringArray(R.array.array_position)[userBean.getUserIdentity()%30 - 1]);
		// The current hour is mapped to an index into array_when for the greeting time word.
		tvZhaoHuWhen.setText(getResources().getStringArray(
				R.array.array_when)[CommonUtil.parseHourToChinesWhen(
				new Date(), "HH")]);
		tvZhaoHuBabyNick.setText(babyBean.getBabyNick());
		tvZhaoHUBabyTodayOld.setText(CommonUtil.showBabyToatalDay(
				babyBean.getBirthday(), "yyyy-MM-dd", birthdayFlagOne));
	}

	/**
	 * 初始化主界面图片
	 */
	private void initMainBg() {
		// 获得宝宝图片
		List<BabyPhotoBean> babyPhotoBeans = babyBean.getBabyPhotoBeans();
		
		//如果本地没有存储MainBg，显示第一张照片或默认背景,并记录
		String mainBgPath = SharedPreferencesUtils.getString(this, "smartkids_info", "main_bg");
		// A null stored path means no background chosen yet: use the first photo and remember it,
		// or the default image if there are none.
		if(mainBgPath == null){
			if (!CommonUtil.isNotList(babyPhotoBeans)) {
				//如果图片不存在,显示默认背景
				ivMainBg.setImageResource(R.drawable.default_background);
				SharedPreferencesUtils.setString(this, "smartkids_info", "main_bg", null);
			} else {
				//如果存在
				imageUtil.loadingImage("http://server.example/smart/"
						+ babyPhotoBeans.get(0).getBigImagePath(), ivMainBg);
				SharedPreferencesUtils.setString(this, "smartkids_info", "main_bg", babyPhotoBeans.get(0).getBigImagePath());
			} 
		}else{
			//如果MainBg存在,查看在相册中有没有被删除
			if(!CommonUtil.isNotList(babyPhotoBeans)){
				//如果图片不存在,显示默认背景
				ivMainBg.setImageResource(R.drawable.default_background);
				//如果mainBgPath存在，但是已经被删除，把mainBgPath设置为null
				SharedPreferencesUtils.setString(this, "smartkids_info", "main_bg", null);
			}else{
				
				
				for(final BabyPhotoBean each:babyPhotoBeans){
					String fileName = each.getBigImagePath();
					if (fileName.equals(mainBgPath)) {
						isExist = true;
						break;
					}
				}
				if(isExist){
					//如果存在
					imageUtil.loadingImage("http://server.example/smart/"
							+ mainBgPath, ivMainBg);
				}else{
					//如果不存在
					imageUtil.loadingImage("http://server.example/smart/"
							+ babyPhotoBeans.get(0).getBigImagePath(), ivMainBg);
					// The stored photo is gone, so the first photo becomes the new background and
					// is saved.
					SharedPreferencesUtils.setString(this, "smartkids_info", "main_bg", babyPhotoBeans.get(0).getBigImagePath());
				}
			}
			
		}
	}

	private void babyQianDao() {
		int isSign = userBean.getIsSign();

		// Unsigned state: the feeling panel shows only the sign button, and the right column and
		// detail button stay hidden until sign-in succeeds; values other than 0 and 1 change
		// nothing.
		if (isSign == 0) {
			viewSignFeeling.setVisibility(View.VISIBLE);
			etBabyFeelingContext.setVisibility(View.GONE);
			viewBabyFeelingBtnGroup.setVisibility(View.GONE);
			btnBabySign.setVisibility(View.VISIBLE);
			btnShowBabyDetailInfo.setVisibility(View.GONE);
			viewRight.setVisibility(View.GONE);
		} else if (isSign == 1) {
			inithasSignView();
		}
	}

	private void inithasSignView() {
		viewSignFeeling.setVisibility(View.GONE);
		etBabyFeelingContext.setVisibility(View.VISIBLE);
		viewBabyFeelingBtnGroup.setVisibility(View.VISIBLE);
		btnBabySign.setVisibility(View.GONE);
		viewRight.setVisibility(View.VISIBLE);
		btnShowBabyDetailInfo.setVisibility(View.VISIBLE);
		
		// Identities of 30 and above (32/30 = 1) get only the cancel-attention button; below 30
		// they get the edit, suggestion and record buttons instead.
		if (userBean.getUserIdentity()/30 != 0) {
			//取消关注
			btnShowBabyAttention.setVisibility(View.VISIBLE);
			btnShowBabyInfoChange.setVisibility(View.INVISIBLE);
			btnShowBabyInfoSuggest.setVisibility(View.INVISIBLE);
			btnShowBabyInfoRecord.setVisibility(View.INVISIBLE);
		}else{
			btnShowBabyAttention.setVisibility(View.GONE);
			btnShowBabyInfoChange.setVisibility(View.VISIBLE);
			btnShowBabyInfoSuggest.setVisibility(View.VISIBLE);
			btnShowBabyInfoRecord.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created during construction on the main thread, so it handles the delayed greeting message
	 * on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Sign state is applied before the panels switch, so the basic-info view appears
				// with the correct buttons.
				babyQianDao();
				viewZhaoHu.setVisibility(View.GONE);
				viewBasicInfo.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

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
		// Re-checks the background on return, since a photo broadcast only replaces the photo list
		// and does not redraw it.
		initMainBg();
	}

	@Override
	public void doOnDestroy() {
		unregisterReceiver(receiver);
	}
	
	private class BabyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 基础信息发生改变
			if ("ACTION_CHANGE_BABY_BASIC_INFO".equals(action)) {
				// 更新基础信息
				babyBean = (BabyBean) intent.getSerializableExtra("bean");
				userBean.setBabyBean(babyBean);
				birthdayFlagOne = SharedPreferencesUtils.getInt(
						BabyActivity.this, "smartkids_info",
						"birthday_flag_one");
				birthdayFlagTwo = SharedPreferencesUtils.getInt(
						BabyActivity.this, "smartkids_info",
						"birthday_flag_two");
				initBabyInfo();
			}
			// 记录发生改变
			else if ("ACTION_CHANGE_BABY_BASIC_RECORD".equals(action)) {
				babyBean = (BabyBean) intent.getSerializableExtra("bean");
				userBean.setBabyBean(babyBean);
				initBabyInfo();
				// Rebuilds both the basic labels and the chart from the record list carried in the
				// new bean.
				initAchartEngineData(babyBean.getBabyRecordBeans());
			} else if ("ACTION_PICTURE".equals(action)) {
				// Photo updates arrive under "data", not "bean", and only the photo list of the
				// current bean is replaced.
				BabyBean bean = (BabyBean) intent.getSerializableExtra("data");
				babyBean.setBabyPhotoBeans(bean.getBabyPhotoBeans());
			}
		}
	}
}
