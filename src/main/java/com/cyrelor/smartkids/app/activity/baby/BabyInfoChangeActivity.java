/*
 * Lets the user edit a baby's nickname, sex, birthday and two birthday flags, then sends the
 * changed BabyBean to the server. The bean arrives in the intent extra "bean". initViews fills the
 * form from it and from the "smartkids_info" preferences before setListener attaches the change
 * listeners, so those listeners record only later user edits into babyBean and the flag fields.
 * Submitting checks the nickname, asks for confirmation and runs ChangeBabyBasicInfoTask. On a
 * success code it stores the flags, birthday and sex in preferences and broadcasts the updated
 * bean.
 */
package com.cyrelor.smartkids.app.activity.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.task.ChangeBabyBasicInfoTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细描述: 修改宝宝基本信息Activity
 */
public class BabyInfoChangeActivity extends BaseActivity {

	private View btnCloseBabyInfoChange;
	private EditText etBabyNick;
	private TextView btnShowBirthday;
	private RadioGroup rpBabySex;
	private RadioGroup rpBirthdayFlagOne;
	private RadioGroup rpBirthdayFlagTwo;
	private View btnSubmmit;
	/**
	 * Created by showTimeDialog and dismissed by updateBirthdayView, so the latter relies on
	 * showTimeDialog having run first.
	 */
	private DatePickerDialog dialog;
	/**
	 * 0 for the day option, 1 for month, 2 for year of rpBirthdayFlagOne, though a raw stored
	 * value is kept until the user picks an option.
	 */
	private int birthdayFlagOne;
	/**
	 * 0 for the foreign option and 1 for the chinese option of rpBirthdayFlagTwo.
	 */
	private int birthdayFlagTwo;
	private BabyBean babyBean;
	private View viewBabyInfoChange;
	private ImageUtil imageUtil;
	private ImageView ivMainBg;
	private View viewBabyInfoActivityMain;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.baby_info_activity);
		initDatas();
		initViews();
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

	}

	private void initDatas() {
		// Cast without a check; every later step dereferences babyBean, so the activity needs a
		// BabyBean under "bean".
		babyBean = (BabyBean) getIntent().getSerializableExtra("bean");
	}

	private void initViews() {
		ivMainBg = (ImageView) findViewById(R.id.view_baby_info_activity_bg);
		viewBabyInfoChange = findViewById(R.id.view_baby_basic_info_change);
		viewBabyInfoChange.setVisibility(View.VISIBLE);
		btnCloseBabyInfoChange = findViewById(R.id.btn_close_baby_info_change);
		imageUtil = new ImageUtil();
		etBabyNick = (EditText) findViewById(R.id.et_baby_basic_info_change_baby_nick);
		rpBabySex = (RadioGroup) findViewById(R.id.rg_baby_basic_info_change_baby_sex);
		btnShowBirthday = (TextView) findViewById(R.id.btn_baby_basic_info_change_birthday);
		rpBirthdayFlagOne = (RadioGroup) findViewById(R.id.rg_baby_basic_info_change_birthday_flag_one);
		rpBirthdayFlagTwo = (RadioGroup) findViewById(R.id.rg_baby_basic_info_change_birthday_flag_two);
		btnSubmmit = findViewById(R.id.btn_baby_basic_info_change_submit);
		// 初始化已经有的信息
		etBabyNick.setText(babyBean.getBabyNick());
		// Sex code 1 selects the male button; any other value, including 2, selects female.
		rpBabySex
				.check(babyBean.getBabySex() == 1 ? R.id.rb_baby_basic_info_change_baby_male
						: R.id.rb_baby_basic_info_change_baby_female);
		btnShowBirthday.setText(babyBean.getBirthday());
		// The listeners are not attached yet, so checking a radio here does not rewrite the field:
		// a stored 5 shows the year option but stays 5 until the user picks one.
		birthdayFlagOne = SharedPreferencesUtils.getInt(this,
				"smartkids_info", "birthday_flag_one");
		if (birthdayFlagOne == 0) {
			rpBirthdayFlagOne
					.check(R.id.rb_baby_basic_info_change_birthday_flag_one_day);
		} else if (birthdayFlagOne == 1) {
			rpBirthdayFlagOne
					.check(R.id.rb_baby_basic_info_change_birthday_flag_one_month);
		} else {
			rpBirthdayFlagOne
					.check(R.id.rb_baby_basic_info_change_birthday_flag_one_year);
		}
		birthdayFlagTwo = SharedPreferencesUtils.getInt(this,
				"smartkids_info", "birthday_flag_two");
		// Only 0 selects the foreign option; every other stored value shows the chinese one.
		if (birthdayFlagTwo == 0) {
			rpBirthdayFlagTwo
					.check(R.id.rb_baby_basic_info_change_birthday_flag_two_foreign);
		} else {
			rpBirthdayFlagTwo
					.check(R.id.rb_baby_basic_info_change_birthday_flag_two_chinese);
		}
		viewBabyInfoActivityMain = findViewById(R.id.view_baby_info_activity_main);
		initMainBg();
	}

	/**
	 * 初始化主页面的背景图片
	 */
	private void initMainBg() {
		String mainBgPath = SharedPreferencesUtils.getString(this,
				"smartkids_info", "main_bg");
		// A missing "main_bg" entry falls back to the bundled default background; otherwise the
		// stored path is appended to the server base address and loaded into ivMainBg through
		// ImageUtil.
		if (mainBgPath == null) {
			ivMainBg.setImageResource(R.drawable.default_background);
		} else {
			imageUtil.loadingImage("http://kids-app.example/smart/" + mainBgPath,
					ivMainBg);
		}
	}

	private void setListener() {
		btnCloseBabyInfoChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSubmmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeBabyBasicInfo();
			}
		});
		// Edits go straight into babyBean (male 1, anything else 2), so they stay on the bean even
		// if the later confirmation is cancelled.
		rpBabySex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_baby_basic_info_change_baby_male) {
					babyBean.setBabySex(1);
				} else {
					babyBean.setBabySex(2);
				}
			}
		});
		// Only the fields change here; preferences are written after a successful update.
		rpBirthdayFlagOne.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_baby_basic_info_change_birthday_flag_one_day) {
					birthdayFlagOne = 0;
				} else if (checkedId == R.id.rb_baby_basic_info_change_birthday_flag_one_month) {
					birthdayFlagOne = 1;
				} else {
					birthdayFlagOne = 2;
				}
			}
		});
		rpBirthdayFlagTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_baby_basic_info_change_birthday_flag_two_foreign) {
					birthdayFlagTwo = 0;
				} else {
					birthdayFlagTwo = 1;
				}
			}
		});
		btnShowBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		});
		// Tapping the background view passes that view to closeInputMethod.
		viewBabyInfoActivityMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closeInputMethod(view);
			}
		});
	}

	/**
	 * 将时间选择好的时间显示在视图上
	 * 
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 */
	private void updateBirthdayView(int year, int monthOfYear, int dayOfMonth) {
		// The picker's month is zero-based, hence the +1, and no zero padding is added: year 2015,
		// monthOfYear 2, dayOfMonth 7 gives "2015-3-7".
		btnShowBirthday.setText(new StringBuilder().append(year).append("-")
				.append((monthOfYear + 1)).append("-").append(dayOfMonth).toString());
		// The bean takes its birthday from the label just set, so both hold the same string.
		babyBean.setBirthday(btnShowBirthday.getText().toString().trim());
		dialog.dismiss();
	}

	/**
	 * 显示时间对话框
	 */
	private void showTimeDialog() {
		// The current label is parsed as yyyy-MM-dd to preset the picker; the month is formatted
		// back and reduced by one because DatePickerDialog expects zero-based months, so
		// "2015-03-07" opens at 2015, month index 2, day 7.
		Date date = CommonUtil.parseTime(btnShowBirthday.getText().toString()
				.trim(), "yyyy-MM-dd");
		dialog = new DatePickerDialog(
				BabyInfoChangeActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						updateBirthdayView(year, monthOfYear, dayOfMonth);
					}
				}, Integer.parseInt(CommonUtil.formatDate(date, "yyyy")),
				Integer.parseInt(CommonUtil.formatDate(date, "MM")) - 1,
				Integer.parseInt(CommonUtil.formatDate(date, "dd")));
		dialog.show();
	}

	/**
	 * 修改宝宝基本信息
	 */
	private void changeBabyBasicInfo() {
		String babyNick = etBabyNick.getText().toString().trim();
		// A toast is shown when isNotStr returns false for the trimmed nickname; otherwise the
		// nickname is stored on the bean and confirmation is requested.
		if (!CommonUtil.isNotStr(babyNick)) {
			ToastUtil.showMsg(this, "宝宝昵称不能为空");
		} else {
			babyBean.setBabyNick(babyNick);
			showChangeDialog();
		}
	}

	/**
	 * 显示修改对话框
	 */
	private void showChangeDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is set after show() because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		window.setContentView(R.layout.change_baby_info_dialog);
		TextView tvDialogTitle = ((TextView) window
				.findViewById(R.id.tv_change_baby_info_dialog_title));
		tvDialogTitle.setText("您是否要修改宝宝基本信息");
		View btnChangeCancel = window
				.findViewById(R.id.btn_change_baby_info_dialog_cancel);
		View btnChangeSubmit = window
				.findViewById(R.id.btn_change_baby_info_dialog_submit);
		// Final copy of the local dialog, which shadows the dialog field, for use inside the
		// anonymous listeners.
		final AlertDialog fDialog = dialog;
		btnChangeCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fDialog.dismiss();
			}
		});
		btnChangeSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation closes before the request starts, so only the progress dialog
				// from startProgressDialog stays on screen.
				fDialog.dismiss();
				startChangeBabyBasicInfo();
			}

			private void startChangeBabyBasicInfo() {
				String url = "http://kids-app.example/smart/babyBasic/updateBaby";
				// The progress dialog is stopped in both doSuccess and doFailure.
				startProgressDialog();
				ChangeBabyBasicInfoTask task = new ChangeBabyBasicInfoTask(url,
						babyBean, new ChangeBabyBasicInfoTask.ChangeBabyBasicInfoListener() {

							@Override
							public void doSuccess(JSONObject json)
									throws JSONException {
								stopProgressDialog();
								saveRequestTime();
								// A code of "0" means the update was rejected: only the failure
								// toast is shown and nothing is persisted or broadcast. Any other
								// code counts as success. A missing code makes getString throw the
								// JSONException that doSuccess declares.
								if ("0".equals(json.getString("code"))) {
									ToastUtil.showMsg(
											BabyInfoChangeActivity.this, "更新失败");
								} else {
									ToastUtil.showMsg(
											BabyInfoChangeActivity.this, "更新成功");
									// The birthday flags, birthday and sex are persisted only after
									// a successful update.
									SharedPreferencesUtils
											.setInt(
													BabyInfoChangeActivity.this,
													"smartkids_info",
													"birthday_flag_one",
													birthdayFlagOne);
									SharedPreferencesUtils
											.setInt(
													BabyInfoChangeActivity.this,
													"smartkids_info",
													"birthday_flag_two",
													birthdayFlagTwo);
									SharedPreferencesUtils
											.setString(
													BabyInfoChangeActivity.this,
													"smartkids_info",
													"baby_birthday",
													babyBean.getBirthday());
									SharedPreferencesUtils.setInt(BabyInfoChangeActivity.this,
											"smartkids_info", "baby_sex", babyBean.getBabySex());
									// 发动广播
									Intent intent = new Intent();
									// Receivers registered for this action get the updated bean
									// under "bean".
									intent.setAction("ACTION_CHANGE_BABY_BASIC_INFO");
									intent.putExtra("bean", babyBean);
									sendBroadcast(intent);
								}
							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil.showMsg(BabyInfoChangeActivity.this,
										"请检查您的网络,或者当前服务器正在维护");
							}
						});
				// When isOutOfOperateTime reports true, the task goes to startLogin instead of
				// running here; otherwise it runs at once.
				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		});
	}
}
