/*
 * Looks up an existing baby by bond phone and nickname and, after the user confirms, attaches the
 * user to it. btnSearch's label acts as the screen's mode. In search mode a click runs searchBaby
 * with FindBabyTask. A match switches the button to confirm mode and locks the inputs, and the
 * next click runs attentionBaby with AttentionBabyTask. Cancel restores search mode. A confirmed
 * attachment stores the account fields in the "smartkids_info" preferences and opens MainActivity
 * with the user bean.
 */
package com.cyrelor.smartkids.app.activity.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.main.MainActivity;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.BabyPhotoBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.task.AttentionBabyTask;
import com.cyrelor.smartkids.app.task.FindBabyTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寻找宝宝的Activity
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FindBabyActivity extends BaseActivity {
	// --------------Entities------------ 
	private UserBean userBean;
	/**
	 * Set to a bare bean holding only the nickname in searchBaby, then overwritten by each parse
	 * result. It can therefore be null after a failed lookup or attach.
	 */
	private BabyBean babyBean;
	// --------------Entities------------ 
	
	// --------------Views------------ 
	private View btnBack;
	private EditText etBondPhone;//绑定手机号
	private EditText etBabyNick;//宝宝昵称
	/**
	 * Its label decides what a click does, so any change to the label text must match the strings
	 * compared in the click listener.
	 */
	private TextView btnSearch;
	private View btnCancel;//取消查询的按钮
	private View takePhoto;
	private ImageView viewFindBabyBg;//背景
	private View viewFindBabyResult;//查询得到的结果视图
	private View viewTakePhoto;//选择宝宝照片的虚拟按钮
	private View viewFindBabyActivityMain;
	// --------------Views------------ 
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.find_baby_activity);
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
	 * The result view and the photo overlay start out invisible. checkFindBabyResponse shows the
	 * result view only when no baby is found.
	 */
	private void initViews(){
		userBean = (UserBean) getIntent().getSerializableExtra("bean");
		
		btnBack = findViewById(R.id.btn_create_or_find_baby_back);
		etBondPhone = (EditText) findViewById(R.id.et_find_baby_bond_phone);
		etBabyNick = (EditText) findViewById(R.id.et_find_baby_nick);
		btnSearch = (TextView) findViewById(R.id.btn_find_baby_seach);
		takePhoto = findViewById(R.id.btn_create_baby_take_photo);
		
		viewTakePhoto = findViewById(R.id.btn_view_create_baby_take_photo);
		viewTakePhoto.setVisibility(View.INVISIBLE);
		viewFindBabyResult = findViewById(R.id.view_find_baby_result);
		viewFindBabyResult.setVisibility(View.INVISIBLE);
		viewFindBabyBg = (ImageView) findViewById(R.id.view_find_baby_bg);
		btnCancel = findViewById(R.id.btn_find_baby_seach_cancel);
		viewFindBabyActivityMain = findViewById(R.id.view_find_baby_activity_main);
	}
	
	private void setListener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.startActivity(FindBabyActivity.this, LoginActivity.class, null);
				finish();					
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A label matching neither string makes the click do nothing.
				if("搜  索".equals(btnSearch.getText().toString().trim())){
					searchBaby();
				}else if("确  定".equals(btnSearch.getText().toString().trim())){
					attentionBaby();
				}
			}
		});
		
		// Returns the screen to search mode: search label and style, plain background colour,
		// photo button visible and both inputs editable again.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSearch.setText("搜  索");
				btnSearch.setBackgroundResource(R.drawable.selector_ui_shape_background_pressed_one);
				viewFindBabyBg.setImageResource(R.color.color_5E7D9A);
				btnCancel.setVisibility(View.INVISIBLE);
				takePhoto.setVisibility(View.VISIBLE);
				etBondPhone.setEnabled(true);
				etBabyNick.setEnabled(true);
			}
		});		
		viewFindBabyActivityMain.setOnClickListener(new View.OnClickListener() {
						@Override
					public void onClick(View view) {
						FindBabyActivity.this.closeInputMethod(view);
					}
				});
	}
	
	/**
	 * Sends userBean, which at this point carries the baby bean set by the successful search. This
	 * path is reachable only after that search, because only then does the label read the confirm
	 * text.
	 */
	private void attentionBaby() {
		String url = "http://api.example/smart/friendHasBabyAction/updateuserIdentity";
		startProgressDialog();
		AttentionBabyTask attentionBabyTask = new AttentionBabyTask(url, userBean, new AttentionBabyTask.AttentionBabyListener() {
			
			@Override
			public void doSuccess(JSONObject jsonObject) throws JSONException {
				stopProgressDialog();
				saveRequestTime();
				checkAttentionBabyResponse(jsonObject);
			}
			
			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(FindBabyActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		
		// Same gate as the search: when the operation window has lapsed, the task goes to
		// startLogin instead of running directly.
		if(isOutOfOperateTime()){
			startLogin(attentionBabyTask);
		}else{
			attentionBabyTask.execute();
		}
	}
	
	/**
	 * A null parse shows a toast and keeps the screen in confirm mode so the user can retry.
	 * Otherwise the same preference keys as the create flow are written and the tourist flag is
	 * set to false.
	 */
	private void checkAttentionBabyResponse(JSONObject jsonObject) {
		babyBean = JsonParseUtil.parseAttentionBaby(jsonObject);
		if(babyBean == null){
			ToastUtil.showMsg(this, "关注失败,请稍候");
		}else{
			SharedPreferencesUtils.setString(this, "smartkids_info",
					"baby_birthday", babyBean.getBirthday());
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
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("bean", userBean);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Checks phone presence, phone format and nickname presence in that order, stopping at the
	 * first failure. Unlike creation, no sex is required, and the request carries only the bond
	 * phone and nickname.
	 */
	private void searchBaby() {
		String bondPhone = etBondPhone.getText().toString().trim();
		if(!CommonUtil.isNotStr(bondPhone)){
			ToastUtil.showMsg(this, "手机号不能为空");
			return;
		}
		if(!CommonUtil.isNotTel(bondPhone)){
			ToastUtil.showMsg(this, "手机号不正确");
			return;
		}
		String babyNick = etBabyNick.getText().toString().trim();
		if(!CommonUtil.isNotStr(babyNick)){
			ToastUtil.showMsg(this, "宝宝昵称不能为空");
			return;
		}
		
		babyBean = new BabyBean();
		userBean.setBondPhone(bondPhone);
		babyBean.setBabyNick(babyNick);
		userBean.setBabyBean(babyBean);
		String url = "http://api.example/smart/friendHasBabyAction/findBaby";
		startProgressDialog();
		FindBabyTask findBabyTask = new FindBabyTask(url, userBean, new FindBabyTask.FindBabyListener() {
			
			@Override
			public void doSuccess(JSONObject jsonObject) throws JSONException {
				stopProgressDialog();
				saveRequestTime();
				checkFindBabyResponse(jsonObject);
			}
			
			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(FindBabyActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		
		if(isOutOfOperateTime()){
			startLogin(findBabyTask);
		}else{
			findBabyTask.execute();
		}
	}
	
	private void checkFindBabyResponse(JSONObject jsonObject) {
		babyBean = JsonParseUtil.parseFindBaby(jsonObject);
		if(babyBean == null){
			// No match: the result view is shown, and the button stays in search mode.
			viewFindBabyResult.setVisibility(View.VISIBLE);
		}else{
			userBean.setBabyBean(babyBean);//保存数据
			
			takePhoto.setVisibility(View.INVISIBLE);
			btnSearch.setText("确  定");
			btnSearch.setBackgroundResource(R.drawable.selector_ui_shape_background_pressed_two);
			btnCancel.setVisibility(View.VISIBLE);
			// The inputs are locked so that the baby confirmed next is the one matching the shown
			// phone and nickname; cancel unlocks them.
			etBondPhone.setEnabled(false);
			etBabyNick.setEnabled(false);
			viewFindBabyResult.setVisibility(View.INVISIBLE);
			
			List<BabyPhotoBean> babyPhotoBeans = babyBean.getBabyPhotoBeans();
			ImageUtil imageUtil = new ImageUtil();
			// When CommonUtil.isNotList accepts the list, the first photo's big image path is
			// appended to the server base and loaded into the background. Otherwise the default
			// background is shown.
			if(CommonUtil.isNotList(babyPhotoBeans)){
				BabyPhotoBean babyPhoto = babyPhotoBeans.get(0);
				imageUtil.loadingImage("http://api.example/smart/" + babyPhoto.getBigImagePath(), viewFindBabyBg);
			}else{
				viewFindBabyBg.setImageResource(R.drawable.default_background);
			}
		}
	}
}
