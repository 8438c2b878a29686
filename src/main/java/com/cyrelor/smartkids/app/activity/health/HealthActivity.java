/*
 * Shows three health-topic entry buttons, each with a label for its online-user count, and keeps
 * those counts current. doOnCreate registers a receiver for a custom action, binds the views, and
 * fetches all three counts. The same fetch runs again on each matching broadcast and in
 * doOnRestart. Each button click first reports a numeric topic code and then opens its topic
 * screen. Both the fetch and the report go through one gate: isOutOfOperateTime() decides whether
 * the task goes to startLogin or runs directly.
 */
package com.cyrelor.smartkids.app.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuActivity;
import com.cyrelor.smartkids.app.activity.health.liuyan.ZhuanJiaActivity;
import com.cyrelor.smartkids.app.activity.health.yingyang.YingYangActivity;
import com.cyrelor.smartkids.app.entity.OnLineNumberBean;
import com.cyrelor.smartkids.app.task.FindOnLineNumberTask;
import com.cyrelor.smartkids.app.task.UpdateOnLineNumberTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康干货界面
 */
public class HealthActivity extends BaseActivity {

	// 三个按钮
	private View btnYingYang;
	private View btnLiuYan;
	private View btnWenDa;

	// 营养百科人数
	private TextView tvYingYangPopulation;
	// 成长留言人数
	private TextView tvLiuYanPopulation;
	// 问答互助人数
	private TextView tvWenDaPopulation;
	/**
	 * Kept as a field so the same instance stays registered for the activity's lifetime.
	 */
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.health_activity);

		// 注册广播接收者，作用是刷新本界面的在线人数
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_FIND_HEALTH_ONLINE_NUMBER");
		// Any broadcast carrying this exact action string triggers a full re-fetch of the three
		// counts.
		registerReceiver(receiver, filter);

		initViews();

		setListener();
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_FIND_HEALTH_ONLINE_NUMBER".equals(action)) {
				findOnLineNumber();
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		btnYingYang = findViewById(R.id.btn_ying_yang);
		tvYingYangPopulation = (TextView) findViewById(R.id.tv_health_nutrition_population);
		btnLiuYan = findViewById(R.id.btn_liu_yan);
		tvLiuYanPopulation = (TextView) findViewById(R.id.tv_health_leave_word_population);
		btnWenDa = findViewById(R.id.btn_hu_zhu);
		tvWenDaPopulation = (TextView) findViewById(R.id.tv_health_help_each_population);

		// The fetch runs only after all three labels are bound, because its success callback
		// writes into them.
		findOnLineNumber();
	}

	/**
	 * 获取三类课程的在线人数
	 */
	private void findOnLineNumber() {
		String url = "http://service.example/api/online/findOnlineNumber";
		// On success, the request time is saved before the response is parsed. On failure, a toast
		// is shown and the labels keep their previous values.
		FindOnLineNumberTask task = new FindOnLineNumberTask(url, new FindOnLineNumberTask.FindOnLineNumberListener() {
			@Override
			public void doSuccess(JSONObject json) throws JSONException {
				// 保存请求时间
				saveRequestTime();
				// 检验返回的响应
				checkFindOnLineNumberResponse(json);
			}

			@Override
			public void doFailure() {
				ToastUtil.showMsg(HealthActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});

		// When isOutOfOperateTime() is true, the task is handed to startLogin instead of being
		// executed here.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * 检验返回的JSONObject
	 */
	private void checkFindOnLineNumberResponse(JSONObject json) {
		OnLineNumberBean onLineNumberBean = JsonParseUtil.parseOnLineNumber(json);
		// Appending "" turns the count into a String. If the getter returns an int, setText(int)
		// would instead treat it as a string resource id.
		tvYingYangPopulation.setText(onLineNumberBean.getNutrition() + "");
		tvLiuYanPopulation.setText(onLineNumberBean.getLeaveWord() + "");
		tvWenDaPopulation.setText(onLineNumberBean.getHelpEach() + "");
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		// 营养百科按钮的监听器
		btnYingYang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存在线人数
				updateOnLineNumber(4);

				// 跳转到营养百科界面
				CommonUtil.startActivity(HealthActivity.this, YingYangActivity.class, null);
			}
		});

		// 成长留言按钮的监听器
		btnLiuYan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存在线人数
				updateOnLineNumber(5);

				// 跳转到成长留言界面
				CommonUtil.startActivity(HealthActivity.this, ZhuanJiaActivity.class, null);
			}
		});

		// 问答互助按钮的监听器
		btnWenDa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存在线人数
				updateOnLineNumber(6);

				// 跳转到问答互助界面
				CommonUtil.startActivity(HealthActivity.this, HuZhuActivity.class, null);
			}
		});
	}

	/**
	 * 保存进入课程界面
	 * 
	 * @param type 课程类型
	 */
	private void updateOnLineNumber(int type) {
		String url = "http://service.example/api/online/updateOnlineNumber";
		// The listener is null, so the result of this request is never read.
		UpdateOnLineNumberTask task = new UpdateOnLineNumberTask(url, type, null);

		// 保存网络请求时间
		saveRequestTime();

		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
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

	/**
	 * Coming back to this screen, for example from a topic screen, re-fetches the counts so the
	 * labels reflect the latest values.
	 */
	@Override
	public void doOnRestart() {
		// 刷新在线人数
		findOnLineNumber();
	}

	@Override
	public void doOnDestroy() {

	}

}
