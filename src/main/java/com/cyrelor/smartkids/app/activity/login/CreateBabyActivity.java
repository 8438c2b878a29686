/*
 * Collects the data for a new baby record (bound phone, nickname, sex, birthday and an optional
 * gallery photo) and submits it with AddBabyTask. The user bean arrives in the "bean" intent
 * extra. initViews and setDate build a BabyBean that the sex listener, the date picker and
 * onActivityResult keep filling in. checkAddBaby checks the form, copies the inputs into the beans
 * and starts the request. checkAddBabyResponse then saves the account fields to the
 * "smartkids_info" preferences and opens MainActivity with the updated user bean.
 */
package com.cyrelor.smartkids.app.activity.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.main.MainActivity;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.task.AddBabyTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.cyrelor.smartkids.other.PhotoPicker;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建宝宝信息的Activity
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CreateBabyActivity extends BaseActivity {
	// --------------Views------------ 
	private View btnSubmit;//提交按钮
	private View btnBack;//返回按钮
	private TextView btnTakePhoto;//选择宝宝照片按钮
	private EditText etBondPhone;//绑定的手机号
	private EditText etBabyNick;//宝宝的昵称
	private RadioGroup rgBabySex;//宝宝的性别
	private View btnViewTakePhoto;//选择宝宝照片的虚拟按钮
	private ImageView viewCreateBabyBg;//背景
	private View viewCreateBabyActivityMain;
	// --------------Views------------ 
	
	// --------------Varibles------------ 
	private int year, month, day;//选择日期的年，月，日
	private TextView btnBabyBirthday;//宝宝生日按钮
	/**
	 * Holds the picker most recently built by showTimeDialog, so that updateBirthdayView can
	 * dismiss it from inside the picker's own callback.
	 */
	private DatePickerDialog dialog;
	// --------------Varibles------------ 
	
	// --------------Entities------------ 
	private UserBean userBean;//用户实体类
	/**
	 * Created in setDate during initViews and then filled in step by step (birthday, sex, image
	 * path, nickname). After a successful submit it is replaced by the bean parsed from the server
	 * reply.
	 */
	private BabyBean babyBean;//宝宝实体类
	// --------------Entities------------ 
	
	private String fileName;//选择的照片的路径
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.create_baby_activity);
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
	
	/**
	 * Reads the user bean from the "bean" extra and pre-fills the bond phone with the registered
	 * phone. A missing extra would make userBean null and the setText call would fail.
	 */
	private void initViews(){
		userBean = (UserBean) getIntent().getSerializableExtra("bean");
		
		btnSubmit = findViewById(R.id.btn_create_baby_submit);
		btnBack = findViewById(R.id.btn_create_or_find_baby_back);
		btnTakePhoto = (TextView) findViewById(R.id.btn_create_baby_take_photo);
		btnViewTakePhoto = findViewById(R.id.btn_view_create_baby_take_photo);
		etBondPhone = (EditText) findViewById(R.id.et_create_baby_bond_phone);
		etBondPhone.setText(userBean.getRegisterPhone());
		etBabyNick = (EditText) findViewById(R.id.et_create_baby_baby_nick);
		btnBabyBirthday = (TextView) findViewById(R.id.btn_create_baby_birthday);
		rgBabySex = (RadioGroup) findViewById(R.id.rg_create_baby_sex);

		// Must run after btnBabyBirthday is found, because setDate writes the default date into it
		// and creates babyBean, which later listeners rely on.
		setDate();
		
		viewCreateBabyBg = (ImageView) findViewById(R.id.view_create_baby_bg);
		viewCreateBabyActivityMain = findViewById(R.id.view_create_baby_activity_main);
	}
	
	/**
	 * Defaults the birthday to today. Calendar.MONTH is zero-based, hence the +1 for display, and
	 * there is no zero padding: year Y, month index 2, day 5 gives "Y-3-5". That text is also
	 * stored as the bean's birthday.
	 */
	private void setDate() {
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		babyBean = new BabyBean();
		btnBabyBirthday.setText(new StringBuilder().append(year).append("-").append(month + 1).append("-").append(day));
		babyBean.setBirthday(btnBabyBirthday.getText().toString().trim());
	}
	
	private void setListener(){
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAddBaby();
			}
		});
		
		btnBabyBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.startActivity(CreateBabyActivity.this, LoginActivity.class, null);
				finish();					
			}
		});
		
		// Maps the checked radio button to the bean's sex code: 1 for the male button, 2 for the
		// female button. Any other id leaves the value unchanged.
		rgBabySex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_create_baby_male:
					babyBean.setBabySex(1);
					break;
				case R.id.rb_create_baby_female:
					babyBean.setBabySex(2);
					break;
				default:
					break;
				}
			}
		});
		
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		
		btnViewTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});		
		viewCreateBabyActivityMain.setOnClickListener(new View.OnClickListener() {
						@Override
					public void onClick(View view) {
						CreateBabyActivity.this.closeInputMethod(view);
					}
				});
	}
	
	/**
	 * Opens the gallery with request code 2014, which onActivityResult must match to accept the
	 * result.
	 */
	private void takePhoto() {
		PhotoPicker.launchGallery(CreateBabyActivity.this,
				2014);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Ignores cancelled picks, other request codes and results without an intent.
		if(resultCode == Activity.RESULT_OK 
				&& requestCode == 2014 
				&& data != null){
			fileName = PhotoPicker.getPhotoPathByLocalUri(CreateBabyActivity.this, data);
			// Only a non-empty resolved path updates the background and the bean's image path. In
			// that case the photo prompt text is cleared and the overlay button is hidden, so an
			// empty path leaves the form as it was.
			if(CommonUtil.isNotStr(fileName)){
				CommonUtil.onGalleryComplete(fileName, viewCreateBabyBg);
				babyBean.setImgPath(fileName);
				btnTakePhoto.setText("");
				btnViewTakePhoto.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Checks the inputs in order: phone present, phone format, nickname present, sex chosen. The
	 * first failure shows a toast and returns before any request is built.
	 */
	private void checkAddBaby() {
		String bondPhone = etBondPhone.getText().toString().trim();
		if(!CommonUtil.isNotStr(bondPhone)){
			ToastUtil.showMsg(CreateBabyActivity.this, "绑定手机号不能为空");
			return;
		}
		if(!CommonUtil.isNotTel(bondPhone)){
			ToastUtil.showMsg(CreateBabyActivity.this, "手机号不正确");
			return;
		}
		String babyNick = etBabyNick.getText().toString().trim();
		if(!CommonUtil.isNotStr(babyNick)){
			ToastUtil.showMsg(CreateBabyActivity.this, "宝宝昵称不能为空");
			return;
		}
		// A checked id of -1 means no button is selected. This check is what guarantees babyBean
		// has a sex code, since the listener only sets one on a change.
		if(rgBabySex.getCheckedRadioButtonId() == -1){
			ToastUtil.showMsg(CreateBabyActivity.this, "请选择您的宝宝性别");
			return;
		}
		
		userBean.setBondPhone(bondPhone);
		babyBean.setBabyNick(babyNick);
		userBean.setBabyBean(babyBean);
		String url = "http://api.example/smart/babyBasic/addBaby";
		
		// The progress dialog opened here is closed in both the success and the failure callbacks.
		startProgressDialog();
		AddBabyTask addBabyTask = new AddBabyTask(url, userBean, new AddBabyTask.AddBabyListener() {

			@Override
			public void doSuccess(JSONObject jsonObject) throws JSONException {
				stopProgressDialog();
				// Saves the request time before parsing, so even a response that fails to parse
				// counts as a completed request.
				saveRequestTime();
				checkAddBabyResponse(jsonObject);
			}

			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(CreateBabyActivity.this, "请检查您的网络，或者服务器正在维护");
			}
		});
		
		// When the base activity's isOutOfOperateTime reports true, the prepared task is passed to
		// startLogin instead of being executed here.
		if(isOutOfOperateTime()){
			startLogin(addBabyTask);
		}else{
			addBabyTask.execute();
		}
	}
	
	private void checkAddBabyResponse(JSONObject jsonObject) {
		// Passes the locally chosen image path to the parser along with the JSON. A null result
		// means creation failed, and the user stays on this screen.
		BabyBean parsedBean = JsonParseUtil.parseAddBaby(jsonObject, babyBean.getImgPath());
		if(parsedBean == null){
			ToastUtil.showMsg(CreateBabyActivity.this, "创建宝宝失败");
		}else{
			babyBean = parsedBean;
			// On success, writes the birthday, login credentials, open id, account type, user id,
			// login time, help_exp, header paths and a false tourist flag under "smartkids_info".
			// It then starts MainActivity with the user bean under the same "bean" key this
			// activity read.
			SharedPreferencesUtils.setString(this, "smartkids_info",
					"baby_birthday", babyBean.getBirthday());
				Intent intent = new Intent();
				userBean.setBabyBean(babyBean);
				SharedPreferencesUtils.setString(this,
						"smartkids_info",
						"login_phone",
						userBean.getRegisterPhone());
				SharedPreferencesUtils.setString(this,
						"smartkids_info",
						"login_password",
						userBean.getPassword());
				SharedPreferencesUtils.setString(this,
						"smartkids_info",
						"open_id",
						userBean.getUserOpenId());
				SharedPreferencesUtils.setInt(this,
						"smartkids_info",
						"account_type",
						userBean.getAccountType());
				SharedPreferencesUtils.setLong(this,
						"smartkids_info",
						"user_id",
						userBean.getUserId());
				SharedPreferencesUtils.setLong(this,
						"smartkids_info",
						"login_time",
						userBean.getLoginTime());
				SharedPreferencesUtils.setLong(this,
						"smartkids_info",
						"help_exp", userBean.getHelpExp());
				SharedPreferencesUtils.setString(this,
						"smartkids_info",
						"user_big_header",
						userBean.getHeaderBigImgPath());
				SharedPreferencesUtils.setString(this,
						"smartkids_info",
						"user_small_header",
						userBean.getHeaderImgPath());
				SharedPreferencesUtils.setString(this,
						"smartkids_info",
						"baby_birthday",
						userBean.getBabyBean().getBirthday());
				SharedPreferencesUtils.setBoolean(this,
						"smartkids_info",
						"IS_TOURIST_LOGIN", false);
				intent.putExtra("bean", userBean);
				intent.setClass(CreateBabyActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
		}
	}

	/**
	 * 日期选择
	 */
	private void showTimeDialog() {
		// The picker opens at the stored year, month and day, so reopening it shows the last
		// choice rather than today.
		dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						updateBirthdayView(year, monthOfYear, dayOfMonth);
					}
				}, year, month, day);
		dialog.show();
	}
	
	/**
	 * The month argument is zero-based like Calendar.MONTH, so it is stored as-is and shown with
	 * +1. The formatted text is then copied into babyBean.
	 */
	private void updateBirthdayView(int year, int monthOfYear, int dayOfMonth) {
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		btnBabyBirthday.setText(new StringBuilder().append(year).append("-").append(month + 1).append("-").append(day));
		dialog.dismiss();
		
		babyBean.setBirthday(btnBabyBirthday.getText().toString().trim());
	}
}
