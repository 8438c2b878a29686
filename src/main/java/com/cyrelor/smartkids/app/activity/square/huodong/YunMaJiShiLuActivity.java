/*
 * Lists the activities of one theme type ("324") in a pull-to-refresh list, loads them page by
 * page from the server, and opens a detail screen on tap. doOnCreate registers a receiver, wires
 * the views and requests the first page. connectIntenet builds the request and runs a
 * HuoDongYunMaTask. Its success callback parses the reply with getData into the shared dataBean
 * list, records lastId from the final item and passes the list to the adapter. onRefresh and the
 * broadcast null out dataBean so the next reply starts a new list, while onLoadMore sends lastId
 * and the reply is appended.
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
import com.cyrelor.smartkids.common.util.CommonUtil;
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
 * 纪实录活动列表
 * 
 */
public class YunMaJiShiLuActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView tvTitle;
	private View btnBack, viewOther;
	private XListView listView;
	protected HuoDongYunMaRenQiAdapter adapter;
	protected List<HuoDondBean> dataBean;
	/**
	 * Id of the last loaded item. It is sent as "id" with load-more requests so the server can
	 * return the page after it.
	 */
	protected long lastId;
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_YUN_MA_TYPE_THREE");
		this.registerReceiver(receiver, filter);
		initView();
		setListener();
		dataBean = new ArrayList<HuoDondBean>();
		connectIntenet("324", 0, 0);
	}

	/**
	 * upDown and id are added only when nonzero. For example, ("324", 0, 0) sends just themeType,
	 * while ("324", 2, 57) sends themeType, upDown=2 and id=57.
	 */
	private void connectIntenet(String name, int upDown, long id) {
		String url = "http://api.example/smart/activityBasic/findAllByType/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeType", name);
		if (upDown != 0) {
			params.put("upDown", upDown + "");
		}
		if (id != 0) {
			params.put("id", id + "");
		}
		startProgressDialog();
		HuoDongYunMaTask task = new HuoDongYunMaTask(url, params,
				new HuoDongYunMaTask.HuoDongYunMaListener() {

					@Override
					public void doSuccess(JSONObject json) {
						stopProgressDialog();
						saveRequestTime();
						getData(json);
						if (CommonUtil.isNotList(dataBean)) {
							// After a load more, dataBean already holds the appended page, so
							// lastId moves to the end of the newest page.
							lastId = dataBean.get(dataBean.size() - 1).getId();
						}
						// The adapter is built only on the first successful reply. Later replies
						// hand the current list, which may be a new instance after a refresh, to
						// setHuoDondBeans.
						if (adapter == null) {
							adapter = new HuoDongYunMaRenQiAdapter(
									YunMaJiShiLuActivity.this, dataBean, false);
							listView.setAdapter(adapter);
						} else {
							adapter.setHuoDondBeans(dataBean);
						}
					}

					@Override
					public void doFaild() {
						stopProgressDialog();
						ToastUtil.showMsg(YunMaJiShiLuActivity.this,
								"请检查您的网络,或者当前服务器正在维护");
					}
				});
		// When isOutOfOperateTime reports true, the task is passed to startLogin instead of being
		// executed here.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * Appends parsed items to dataBean and creates the list when it is null, as it is after a
	 * refresh or broadcast. Any absent field makes the getters throw JSONException, which the
	 * catch below handles.
	 */
	private void getData(JSONObject json) {
		if (dataBean == null) {
			dataBean = new ArrayList<HuoDondBean>();
		}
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
					dataBean.add(huoDongbean);
				}

			} else {
				// A code other than 1 drops every item loaded so far, replacing the list with an
				// empty one and showing a toast.
				dataBean = new ArrayList<HuoDondBean>();
				showMsg("网络异常");
			}
		} catch (JSONException e) {
			// A parse failure also replaces the list with an empty one, discarding earlier pages
			// as well, and shows no message.
			dataBean = new ArrayList<HuoDondBean>();
		}

	}

	/**
	 * Toast 提示
	 */
	public void showMsg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.ju_hui_ji_shi_lu));

		btnBack = findViewById(R.id.btn_app_type_back);
		viewOther = findViewById(R.id.btn_edit);
		viewOther.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.app_list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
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
				intent.setClass(YunMaJiShiLuActivity.this,
						HuoDongYunMaDetailActivity.class);
				intent.putExtra("bean", huoDongBean);
				// Hands the detail screen the same action string this screen's receiver listens
				// for.
				intent.putExtra("action", "ACTION_YUN_MA_TYPE_THREE");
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

	@Override
	public void onRefresh() {
		// With dataBean null, getData starts a new list, so the refreshed reply replaces the old
		// items instead of being appended to them.
		dataBean = null;
		connectIntenet("324", 0, 0);
		// Runs as soon as the request is started, so the refresh and load-more indicators stop
		// before the reply arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// upDown 2 together with lastId asks for the items after the last one loaded.
		connectIntenet("324", 2, lastId);
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_YUN_MA_TYPE_THREE".equals(action)) {
				dataBean = null;
				// Reloads from the first page like onRefresh but leaves the list indicators alone.
				connectIntenet("324", 0, 0);
			}
		}

	}

}
