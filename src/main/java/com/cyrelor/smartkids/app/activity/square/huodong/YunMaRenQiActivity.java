/*
 * Shows one unpaged list of popular activities, fetched on create and fetched again whenever the
 * ACTION_YUN_MA_REN_QI broadcast arrives. connectIntenet chooses themeType from the type field and
 * starts a HuoDongYunMaTask. On success, getData turns the reply into a new list, and a new
 * adapter built with the true flag replaces the previous one. Tapping a row opens the detail
 * screen with the bean and this screen's broadcast action. Pull-refresh and load-more are switched
 * off, and the receiver registered in doOnCreate is released in doOnDestroy.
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

/**
 * 人气活动列表
 * 
 */
public class YunMaRenQiActivity extends BaseActivity {
	private TextView tvTitle;
	private View btnBack, viewOther;
	private XListView listView;
	protected HuoDongYunMaRenQiAdapter adapter;
	/**
	 * Selects the themeType sent to the server. It starts at 1 and is never reassigned in this
	 * class, so requests send "32".
	 */
	private int type = 1;
	protected List<HuoDondBean> dataBean;
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_YUN_MA_REN_QI");
		this.registerReceiver(receiver, filter);
		initView();
		setListener();
		connectIntenet();
	}

	private void connectIntenet() {
		String url = "http://api.example/smart/activityBasic/activityPopularity/";
		Map<String, String> params = new HashMap<String, String>();
		// type 0 sends "31"; any other value sends "32".
		if (type == 0) {
			params.put("themeType", "31");
		} else {
			params.put("themeType", "32");
		}
		startProgressDialog();
		HuoDongYunMaTask task = new HuoDongYunMaTask(url, params,
				new HuoDongYunMaTask.HuoDongYunMaListener() {

					@Override
					public void doSuccess(JSONObject json) {
						stopProgressDialog();
						saveRequestTime();
						// Each reply replaces dataBean and the adapter outright, so after a
						// broadcast reload the list shows only the latest reply.
						dataBean = getData(json);
						adapter = new HuoDongYunMaRenQiAdapter(
								YunMaRenQiActivity.this, dataBean, true);
						listView.setAdapter(adapter);
					}

					@Override
					public void doFaild() {
						stopProgressDialog();
						ToastUtil
								.showMsg(YunMaRenQiActivity.this,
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
	 * Always returns a list and never null. A code other than 1 gives an empty list plus a toast.
	 * A JSONException partway through the array returns the items parsed before the failure.
	 */
	protected List<HuoDondBean> getData(JSONObject json) {
		List<HuoDondBean> list = new ArrayList<HuoDondBean>();
		try {
			JSONObject jsonObject;
			if (json.getInt("code") == 1) {
				JSONArray arr = json.getJSONArray("context");
				for (int i = 0; i < arr.length(); i++) {
					jsonObject = arr.getJSONObject(i);
					HuoDondBean huoDongbean = new HuoDondBean();

					huoDongbean.setId(jsonObject.getLong("id"));
					huoDongbean.setType(jsonObject.getInt("type"));
					huoDongbean.setReplays(jsonObject.getLong("replays"));
					huoDongbean.setReaders(jsonObject.getLong("readers"));
					huoDongbean.setBigImage(jsonObject.getString("bigImage"));
					huoDongbean
							.setSmallImage(jsonObject.getString("smallImage"));
					huoDongbean.setAreaId(jsonObject.getInt("areaId"));
					huoDongbean.setContent(jsonObject.getString("content"));
					huoDongbean
							.setCreateDate(jsonObject.getString("createDate"));
					huoDongbean.setIntegral(jsonObject.getInt("integral"));
					huoDongbean.setNote(jsonObject.getString("note"));
					huoDongbean.setTitle(jsonObject.getString("title"));
					huoDongbean.setThemeType(jsonObject.getInt("themeType"));
					huoDongbean.setIsJoinActivity(jsonObject
							.getInt("isJoinActivity"));
					list.add(huoDongbean);
				}
			} else {
				showMsg("网络异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Toast 提示
	 */
	public void showMsg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.ren_qi));

		btnBack = findViewById(R.id.btn_app_type_back);
		viewOther = findViewById(R.id.btn_edit);
		viewOther.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.app_list_view);
		// With both pull gestures disabled, this screen does not register an IXListViewListener.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions are shifted by one before indexing the adapter, so list position 1
				// reads adapter item 0.
				HuoDondBean huoDongBean = adapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(YunMaRenQiActivity.this,
						HuoDongYunMaDetailActivity.class);
				intent.putExtra("bean", huoDongBean);
				// Gives the detail screen the action string that triggers this screen's reload
				// receiver.
				intent.putExtra("action", "ACTION_YUN_MA_REN_QI");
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
		// Releases the receiver registered in doOnCreate.
		unregisterReceiver(receiver);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_YUN_MA_REN_QI".equals(action)) {
				// No list needs clearing first, because doSuccess replaces dataBean and the
				// adapter with each reply.
				connectIntenet();
			}
		}

	}

}
