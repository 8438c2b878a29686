/*
 * Shows a one-shot list of activities, loaded once on creation and again whenever a broadcast with
 * action "ACTION_HUO_DONG_REN_QI" arrives. connectIntenet picks the themeType from type and runs a
 * HuoDongYunMaTask. On success it parses the reply with getData into dataBean and installs a new
 * HuoDongYunMaRenQiAdapter. Tapping a row opens HuoDongYunMaDetailActivity with that bean and the
 * same action string. The receiver registered in doOnCreate is unregistered in doOnDestroy.
 */
package com.cyrelor.smartkids.app.activity.square.huodong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.app.task.HuoDongYunMaTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongRenQiActivity extends BaseActivity {

	/** 头部View */
	private TextView tvTitle;
	/** 返回按钮 */
	private View btnBack;
	/** 其他按钮 */
	private View viewOther;
	/** 列表控件 */
	private XListView listView;
	/** 适配器 */
	private HuoDongYunMaRenQiAdapter adapter;
	/** 广播接收者 */
	private MyBroadcastReceiver receiver;
	/** 类型，决定请求的themeType */
	private int type = 0;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		//加载布局
		setContentView(R.layout.app_type_activity);
		//注册广播
		receiver = new MyBroadcastReceiver();
		// The receiver has to be registered here because doOnDestroy unregisters it
		// unconditionally, and Android throws when unregistering a receiver that was never
		// registered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HUO_DONG_REN_QI");
		registerReceiver(receiver, filter);
		initView();
		setListener();
		connectIntenet();
	}

	/** 联网的方法 */
	private void connectIntenet() {
		String url = "http://api.kids-activity.example/smart/activityBasic/activityPopularity/";
		Map<String, String> params = new HashMap<String, String>();
		//根据类型选择themeType
		if (type == 0) {
			params.put("themeType", "31");
		} else {
			params.put("themeType", "32");
		}
		// The dialog opened here is closed in both doSuccess and doFaild, whichever one the task
		// reports.
		startProgressDialog();
		HuoDongYunMaTask task = new HuoDongYunMaTask(url, params,
				new HuoDongYunMaTask.HuoDongYunMaListener() {

					@Override
					public void doSuccess(JSONObject json) {
						stopProgressDialog();
						saveRequestTime();
						// Each success replaces dataBean and builds a new adapter instead of
						// updating the old one, so a broadcast-triggered reload shows only the
						// fresh result rather than appending to it.
						dataBean = getData(json);
						adapter = new HuoDongYunMaRenQiAdapter(
								HuoDongRenQiActivity.this, dataBean, true);
						listView.setAdapter(adapter);
					}

					@Override
					public void doFaild() {
						stopProgressDialog();
						ToastUtil
								.showMsg(HuoDongRenQiActivity.this,
										"请检查您的网络,或者当前服务器正在维护");

					}
				});
		// When isOutOfOperateTime returns true, the task is handed to startLogin instead of being
		// executed here, so whether and when the request runs depends on that base-class method.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/** 用于接受接口返回的数据 */
	private List<HuoDondBean> dataBean;

	/**
	 * 解析接口返回的数据
	 * 
	 * @param json
	 */
	protected List<HuoDondBean> getData(JSONObject json) {
		List<HuoDondBean> list = new ArrayList<HuoDondBean>();
		try {
			// Only code 1 is parsed. Any other code shows a toast and yields an empty list, which
			// empties the list view on success.
			if (json.getInt("code") == 1) {
				JSONArray arr = json.getJSONArray("context");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					HuoDondBean huoDongbean = new HuoDondBean();
					huoDongbean.setId(jsonObject.getLong("id"));
					huoDongbean.setType(jsonObject.getInt("type"));
					huoDongbean.setReplays(jsonObject.getLong("replays"));
					huoDongbean.setReaders(jsonObject.getLong("readers"));
					huoDongbean
							.setBigImage(jsonObject.getString("bigImage"));
					huoDongbean.setSmallImage(jsonObject
							.getString("smallImage"));
					huoDongbean.setAreaId(jsonObject.getInt("areaId"));
					huoDongbean.setContent(jsonObject.getString("content"));
					huoDongbean.setCreateDate(jsonObject
							.getString("createDate"));
					huoDongbean.setIntegral(jsonObject.getInt("integral"));
					huoDongbean.setNote(jsonObject.getString("note"));
					huoDongbean.setTitle(jsonObject.getString("title"));
					huoDongbean.setThemeType(jsonObject
							.getInt("themeType"));
					huoDongbean.setIsJoinActivity(jsonObject
							.getInt("isJoinActivity"));
					list.add(huoDongbean);
				}
			} else {
				showMsg("网络异常");
			}
		} catch (JSONException e) {
			// A missing or mistyped field stops parsing at that element, but the entries added
			// before it are still returned. For example, if the third object lacks "title", the
			// list holds the first two.
			e.printStackTrace();
		}
		return list;
	}

	public void showMsg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 加载所有控件 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.ren_qi));

		btnBack = findViewById(R.id.btn_app_type_back);
		viewOther = findViewById(R.id.btn_edit);
		viewOther.setVisibility(View.GONE);

		listView = (XListView) findViewById(R.id.app_list_view);
		// Both pull gestures are disabled, so the list reloads only through the broadcast.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

	}

	/** 加载控件监听 */
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//设置子条目的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Subtracts one because XListView's header takes position 0; tapping the first
				// data row (position 1) reads adapter item 0.
				HuoDondBean huoDongBean = (HuoDondBean) adapter
						.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(HuoDongRenQiActivity.this,
						HuoDongYunMaDetailActivity.class);
				intent.putExtra("bean", huoDongBean);
				//用于判断从哪里进入的
				intent.putExtra("action", "ACTION_HUO_DONG_REN_QI");
				startActivity(intent);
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
		// 解除广播
		unregisterReceiver(receiver);
	}

	/** 动态注册广播，用于页面的刷新 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_HUO_DONG_REN_QI".equals(action)) {
				connectIntenet();
			}
		}
	}
}
