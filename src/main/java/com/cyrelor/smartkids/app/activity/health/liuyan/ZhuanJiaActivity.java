/*
 * Shows a list of doctors that users can leave messages for. On create it reads a tourist flag
 * from shared preferences and sets up the shared header layout with one title. It then requests
 * the doctor list and inflates one row per doctor into a LinearLayout. Tapping a row opens
 * LiuYanActivity with that doctor's DoctorBean, or shows a login prompt for tourists. Leaving
 * through the back button or the prompt's confirm button posts an online-number update and sends
 * the ACTION_FIND_HEALTH_ONLINE_NUMBER broadcast before finishing.
 */
package com.cyrelor.smartkids.app.activity.health.liuyan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.entity.DoctorBean;
import com.cyrelor.smartkids.app.task.SpecialistTask;
import com.cyrelor.smartkids.app.task.UpdateOnLineNumberTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ZhuanJiaActivity extends BaseActivity {
	private TextView tvTitle;
	private TextView other;

	private View btnHealthBack;// 返回

	private View imgLine;// 灰色线条
	private View appBottomView;

	private String[] titles = { "专家留言" };

	private LinearLayout zhuanJiaView;

	private ImageUtil imageUtil;// 图片工具类

	/**
	 * Read once in doOnCreate and checked again by each row's click listener at click time, so a
	 * login made elsewhere while this screen is open is not seen here.
	 */
	private boolean isTourist;
	/**
	 * Filled alongside the rows in zhuanJiaView. It stays null when the response has code 0 or no
	 * context, and is reset to null when parsing fails.
	 */
	private List<DoctorBean> doctors;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_activity);

		isTourist = SharedPreferencesUtils.getBoolean(this,
				"smartkids_info", "IS_TOURIST_LOGIN");
		// initView must run first, because setListener and initDatas use the views and the
		// ImageUtil it looks up.
		initView();
		setListener();
		initDatas();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btnHealthBack = findViewById(R.id.btn_app_back);
		zhuanJiaView = (LinearLayout) findViewById(R.id.app_zhi_ding_view);
		imageUtil = new ImageUtil();
		tvTitle = (TextView) findViewById(R.id.btn_select_one);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		other = (TextView) findViewById(R.id.btn_select_two);
		imgLine = findViewById(R.id.app_header_img_line);
		imgLine.setVisibility(View.GONE);
		other.setVisibility(View.GONE);
		tvTitle.setText("");
		tvTitle.setText(titles[0]);
		tvTitle.setTextColor(getResources().getColor(R.color.color_main_black));
		appBottomView = findViewById(R.id.app_bottom_view);
		appBottomView.setVisibility(View.GONE);
	}

	/**
	 * 获取专家留言数据
	 */
	private void initDatas() {
		// Without a network nothing is requested here and the list area stays empty.
		if (isNetWorkAvailable()) {
			String url = "http://server.example/app/health/leaveWord/findDoctorList";
			startProgressDialog();
			SpecialistTask task = new SpecialistTask(url, null, new SpecialistTask.SpecialistListener() {

				@Override
				public void doSuccess(JSONObject response) {
					stopProgressDialog();
					saveRequestTime();
					checkDoctorResponse(response);
				}

				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(ZhuanJiaActivity.this,
							"请检查您的网络,或者当前服务器正在维护");
				}
			});
			// The task is built before this check so that, when the operate time has run out, it
			// can be handed to startLogin instead of running directly.
			if (isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
		}
	}

	/**
	 * 解析专家留言的json数据并生成界面
	 */
	private void checkDoctorResponse(JSONObject response) {
		try {
			int result = response.getInt("code");
			// Rows are built only for a nonzero code with a non-null context; for example code 0
			// leaves the screen with no rows and doctors null.
			if (result != 0 && !response.isNull("context")) {
				doctors = new ArrayList<DoctorBean>();
				JSONArray contextArray = response
						.getJSONArray("context");
				for (int i = 0; i < contextArray.length(); i++) {
					JSONObject object = contextArray
							.getJSONObject(i);
					final DoctorBean doctorBean = new DoctorBean();
					doctorBean.setCreateDate(object.getString("createDate"));
					doctorBean.setDoctorBigImgPath(object
							.getString("doctorBigImagePath"));
					doctorBean.setDoctorContent(object
							.getString("doctorContent"));
					doctorBean.setDoctorHospital(object
							.getString("doctorHospital"));
					// Each field is read with a strict getter, so a single missing key throws
					// JSONException and sends control to the catch below.
					doctorBean.setDoctorId(object.getLong("id"));
					doctorBean.setDoctorName(object.getString("doctorName"));
					doctorBean.setDoctorSkill(object.getString("doctorSkill"));
					doctorBean.setDoctorWork(object.getString("doctorWork"));
					doctorBean.setDoctorSmallImgPath(object
							.getString("doctorSmallImagePath"));
					doctorBean
							.setHelpNumbers(object.getLong("helpNumbers"));
					// Each row is added to the layout as soon as it is parsed, so the catch must
					// remove all views to avoid showing a partial list after a failure midway.
					final View view = createZhuanJiaView(doctorBean);
					zhuanJiaView.addView(view);
					doctors.add(doctorBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			zhuanJiaView.removeAllViews();
			doctors = null;
		}

	}

	/**
	 * 动态生成专家信息界面
	 * 
	 * @param doctorBean
	 *            专家信息bean对象
	 * @return View 返回生成的信息界面
	 */
	private View createZhuanJiaView(final DoctorBean doctorBean) {
		View doctorView = LayoutInflater.from(this).inflate(
				R.layout.app_zhi_ding_item_four, null);
		ImageView ivDoctorImg = (ImageView) doctorView
				.findViewById(R.id.iv_doctor_detail_img);
		TextView tvDoctorName = (TextView) doctorView
				.findViewById(R.id.tv_doctor_detail_name);
		TextView tvDoctorHospital = (TextView) doctorView
				.findViewById(R.id.tv_doctor_detail_hospital);
		TextView tvDoctorWork = (TextView) doctorView
				.findViewById(R.id.tv_doctor_detail_work);
		TextView tvDoctorSkill = (TextView) doctorView
				.findViewById(R.id.tv_doctor_detail_skill);
		TextView tvDoctorContent = (TextView) doctorView
				.findViewById(R.id.tv_doctor_detail_content);
		// The image URL is the fixed prefix followed by the stored path, so a path "img/a.jpg"
		// loads ".../app/img/a.jpg".
		imageUtil.loadingImagechange(
				"http://server.example/app/" + doctorBean.getDoctorBigImgPath(),
				ivDoctorImg);
		tvDoctorName.setText(doctorBean.getDoctorName());
		tvDoctorHospital.setText(doctorBean.getDoctorHospital());
		tvDoctorWork.setText(doctorBean.getDoctorWork());
		tvDoctorSkill.setText(doctorBean.getDoctorSkill());
		tvDoctorContent.setText(doctorBean.getDoctorContent());
		doctorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isTourist) {
					showNeedLoginDialog();
				} else {
					Intent intent = new Intent(ZhuanJiaActivity.this,
							LiuYanActivity.class);
					// The whole bean is passed as the "bean" extra; putExtra accepts it only
					// because DoctorBean is Serializable or Parcelable.
					intent.putExtra("bean", doctorBean);
					startActivity(intent);
				}
			}
		});
		return doctorView;
	}

	/**
	 * 用户退出专家留言界面后更新后台在线人数
	 */
	private void updateOnlineNumber() {
		String url = "http://server.example/app/online/updateOnlineNumber";
		UpdateOnLineNumberTask onLineNumberTask = new UpdateOnLineNumberTask(
				url, 15, null);
		saveRequestTime();
		if (isOutOfOperateTime()) {
			startLogin(onLineNumberTask);
		} else {
			onLineNumberTask.execute();
		}
		// The broadcast goes out right away and does not wait for the update task to finish.
		Intent intent = new Intent();
		intent.setAction("ACTION_FIND_HEALTH_ONLINE_NUMBER");
		sendBroadcast(intent);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		btnHealthBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateOnlineNumber();
				finish();
			}
		});
	}

	/**
	 * 游客点击专家信息时弹出该对话框，引导其登录
	 */
	private void showNeedLoginDialog() {
		final AlertDialog d = new AlertDialog.Builder(this).create();
		d.setCanceledOnTouchOutside(false);
		d.show();
		Window window = d.getWindow();
		window.setContentView(R.layout.need_login_dialog);
		View btnCancel = window.findViewById(R.id.btn_need_login_cancel);
		View btnOK = window.findViewById(R.id.btn_need_login_ok);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login screen is started first, then the online number is updated, the dialog
				// dismissed and this activity finished.
				CommonUtil.startActivity(ZhuanJiaActivity.this,
						LoginActivity.class, null);
				updateOnlineNumber();
				d.dismiss();
				finish();
			}
		});
	}

	/**
	 * The lifecycle hooks below are left empty; all setup happens in doOnCreate.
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

}
