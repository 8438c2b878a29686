/*
 * Shows the square menu with three entries, each paired with a live count. The counts are fetched
 * from the server when the screen is created and again whenever an
 * ACTION_FIND_SQUARE_ONLINE_NUMBER broadcast arrives. Tapping an entry first posts an update
 * request tagged 1, 2 or 3, then opens the matching screen. Both kinds of request pass the same
 * gate: when isOutOfOperateTime() is true the task goes to startLogin instead of being executed
 * directly. The receiver is registered in doOnCreate and released in doOnDestroy, so the two calls
 * must stay paired.
 */
package com.cyrelor.smartkids.app.activity.square;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.square.huodong.HuoDongYunMaActivity;
import com.cyrelor.smartkids.app.activity.square.liaotianshi.HuaTiFengShangActivity;
import com.cyrelor.smartkids.app.activity.square.youji.YouJiJiuDianActivity;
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
 * 广场
 *
 */
public class SquareActivity extends BaseActivity {

	private View btnYouJi;
	private TextView tvYouJiPopulation;
	private View btnHuaTi;
	private TextView tvHuaTiPopulation;
	private View btnHuoDong;
	private TextView tvHuoDongPopulation;

	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.square_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_FIND_SQUARE_ONLINE_NUMBER");
		registerReceiver(receiver, filter);

		this.initViews();
		this.setListener();
	}

	private void initViews() {
		btnYouJi = findViewById(R.id.btn_you_ji);
		tvYouJiPopulation = (TextView) findViewById(R.id.tv_square_play_diary_population);
		btnHuaTi = findViewById(R.id.btn_hua_ti);
		tvHuaTiPopulation = (TextView) findViewById(R.id.tv_square_hot_topic_population);
		btnHuoDong = findViewById(R.id.btn_huo_dong);
		tvHuoDongPopulation = (TextView) findViewById(R.id.tv_square_promotional_activities_population);

		// The first count request is issued only after the three text views are bound, because the
		// success callback writes straight into them.
		findOnLineNumber();
	}

	private void findOnLineNumber() {
		String url = "http://api.app.example/smart/online/findOnlineNumber";
		FindOnLineNumberTask task = new FindOnLineNumberTask(url, new FindOnLineNumberTask.FindOnLineNumberListener() {

			@Override
			public void doSuccess(JSONObject object) throws JSONException {
				saveRequestTime();
				checkFindOnLineNumberResponse(object);
			}

			@Override
			public void doFailure() {
				ToastUtil.showMsg(SquareActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});

		// When isOutOfOperateTime() reports true, the task is handed to startLogin rather than run
		// here.
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{			
			task.execute();
		}
	}

	/** 检查用户查询广场在线次数请求返回数据 */
	private void checkFindOnLineNumberResponse(JSONObject object) {
		OnLineNumberBean onLineNumberBean = JsonParseUtil.parseOnLineNumber(object);
		// Each count is joined with an empty string so setText receives text. Passing the bare int
		// would make TextView look it up as a string resource id.
		tvYouJiPopulation.setText(onLineNumberBean.getYouJi() + "");
		tvHuaTiPopulation.setText(onLineNumberBean.getLiaoTian() + "");
		tvHuoDongPopulation.setText(onLineNumberBean.getHuoDong() + "");
	}

	private void setListener() {

		btnYouJi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag 1, 2 or 3 tells the server which entry was opened. The update is sent
				// before the new screen starts.
				updateOnLineNumber(1);
				CommonUtil.startActivity(SquareActivity.this, YouJiJiuDianActivity.class, null);
			}
		});

		btnHuaTi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateOnLineNumber(2);
				CommonUtil.startActivity(SquareActivity.this, HuaTiFengShangActivity.class, null);
			}
		});

		btnHuoDong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateOnLineNumber(3);
				saveRequestTime();
				CommonUtil.startActivity(SquareActivity.this, HuoDongYunMaActivity.class, null);
			}
		});
	}

	private void updateOnLineNumber(int type) {
		String url = "http://api.app.example/smart/online/updateOnlineNumber";
		// No listener is passed, so nothing on this screen reacts to the outcome of the update.
		UpdateOnLineNumberTask task = new UpdateOnLineNumberTask(url, type, null);
		saveRequestTime();
		if(isOutOfOperateTime()){
			startLogin(task);
		}else {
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

	@Override
	public void doOnRestart() {
	}

	@Override
	public void doOnDestroy() {
		unregisterReceiver(receiver);
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the action this receiver was registered for triggers a fresh fetch of the
			// counts.
			if("ACTION_FIND_SQUARE_ONLINE_NUMBER".equals(action)){
				findOnLineNumber();
			}
		} 
	}
}
