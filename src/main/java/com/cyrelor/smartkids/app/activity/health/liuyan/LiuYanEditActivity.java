/*
 * Screen for writing a new message to one doctor: it shows the doctor passed in the launching
 * Intent, checks the typed text, and posts it with the doctor id and a computed integralUP value
 * through a LiuYanTask. The submit button drives addNewLeaveWord, whose success callback hands the
 * JSON to checkAddNewLeaveWordResponse. On code 1 that method broadcasts ACTION_LEAVE_WORD_EDIT
 * and closes the screen. initView has to run before any submit, because it fills doctorBean.
 */
package com.cyrelor.smartkids.app.activity.health.liuyan;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.DoctorBean;
import com.cyrelor.smartkids.app.task.LiuYanTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiuYanEditActivity extends BaseActivity {

	private ImageView btnTitleLeft;
	private TextView tvTitle;
	private TextView tvDoctorName;
	private TextView tvDoctorSkill;
	private EditText leaveWordContent;
	private TextView btSubmit;
	/**
	 * Read from the "bean" Intent extra in initView. Its name and skill are displayed and its id
	 * is sent with the message, so the launching Intent must carry this extra.
	 */
	private DoctorBean doctorBean;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.leave_word_edit_activity);
		initView();
		setListener();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
		btnTitleLeft.setImageResource(R.drawable.arrow_black_left);
		tvTitle = (TextView) findViewById(R.id.tv_personal_title);
		tvTitle.setText("新留言");
		tvDoctorName = (TextView) findViewById(R.id.tv_leave_word_edit_doctor_name);
		tvDoctorSkill = (TextView) findViewById(R.id.tv_leave_word_edit_doctor_skill);
		leaveWordContent = (EditText) findViewById(R.id.et_leave_word_edit_content);
		btSubmit = (TextView) findViewById(R.id.btn_leave_word_edit_submit);
		// Lets a long message scroll inside the input box instead of growing past it.
		leaveWordContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");
		tvDoctorName.setText(doctorBean.getDoctorName());
		tvDoctorSkill.setText("【" + doctorBean.getDoctorSkill() + "】");
	}

	/**
	 * 添加组件的监听
	 */
	private void setListener() {
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				addNewLeaveWord();
			}
		});
	}

	/**
	 * 发表新留言
	 */
	private void addNewLeaveWord() {
		String url = "http://api.example/app//health/leaveWord/addLeaveWordToDoctor";
		// Trimmed first, so text made only of spaces takes the empty-content branch below.
		String content = leaveWordContent.getText().toString().trim();
		
		// The negated isNotStr check is the empty branch: it only toasts, and no request is built.
		if (!CommonUtil.isNotStr(content)) {
			ToastUtil.showMsg(LiuYanEditActivity.this, "留言内容不能为空");
		} else {
			//读取登录时间
			long loginTime = SharedPreferencesUtils.getLong(LiuYanEditActivity.this,
					"smartkids_info", "login_time");
			
			//根据登录时间计算当前用户登录所处等级
			long[] grades = RuleUtil.gradeDispose(loginTime);
			//计算当前可得最高积分
			int[] helps = RuleUtil.integral(SharedPreferencesUtils.getLong(LiuYanEditActivity.this, "smartkids_info", "help_exp"));
			
			Map<String, String> params = new HashMap<>();
			params.put("leaveWordContent", content);
			params.put("doctorId", doctorBean.getDoctorId() + "");
			// integralUP is RuleUtil.maxScore applied to the first element of the login-time grade
			// array and to the first element of the help_exp integral array plus one. The result
			// is sent as a decimal string.
			params.put("integralUP", RuleUtil.maxScore(grades[0], helps[0]+1) + "");
			startProgressDialog();
			LiuYanTask task = new LiuYanTask(url, params, new LiuYanTask.LiuYanListener() {

				@Override
				public void doSuccess(JSONObject jsonObject) {
					
					// Both callbacks stop the dialog first, so it closes whichever way the request
					// ends.
					stopProgressDialog(); // 停止风火轮
					
					// 保存操作时间
					saveRequestTime();
					
					// 解析返回的数据
					checkAddNewLeaveWordResponse(jsonObject);
				}

				@Override
				public void doFaild() {
					stopProgressDialog(); // 停止风火轮
					ToastUtil.showMsg(LiuYanEditActivity.this, "请检查您的网络,或者当前服务器正在维护");
				}
			});
			// When isOutOfOperateTime reports true, the prepared task is handed to startLogin
			// instead of running now; otherwise it executes right away. In both cases the progress
			// dialog is already showing.
			if (isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
		}
	}
	
	/**
	 * 解析返回的数据
	 * @param jsonObject
	 */
	private void checkAddNewLeaveWordResponse(JSONObject jsonObject) {
		try {
			int code = jsonObject.getInt("code");
			// Only code 1 counts as success. Any other code, or a response without an integer
			// "code", shows the failure toast and leaves the screen open with the text kept.
			if (code == 1) {
				ToastUtil.showMsg(LiuYanEditActivity.this, "你已向" + doctorBean.getDoctorName() + "专家成功发表留言,请等待回复!");
				Intent intent = new Intent();
				intent.setAction("ACTION_LEAVE_WORD_EDIT");
				// Sent before finish so that receivers of ACTION_LEAVE_WORD_EDIT can react to the
				// new message.
				sendBroadcast(intent);
				finish();
			} else {
				ToastUtil.showMsg(LiuYanEditActivity.this, "发表留言失败!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showMsg(LiuYanEditActivity.this, "发表留言失败!");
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

	}

}
