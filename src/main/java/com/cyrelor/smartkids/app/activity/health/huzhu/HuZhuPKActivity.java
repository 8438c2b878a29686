/*
 * Shows a pull-to-refresh list of help-each posts of one type fetched from a server, and opens a
 * detail screen when a row is tapped. getData and onLoadMore both run HealthHuZhuTask against the
 * same endpoint. On success, analysisData appends the parsed rows to the shared list, and
 * updateListView or adapter.setList passes that list to HuZhuAdapter. The list is the state read
 * by the adapter, the item click handler, the receiver and the paging request. A receiver
 * registered in doOnCreate and unregistered in doOnDestroy patches rows in place when a matching
 * broadcast arrives.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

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
import com.cyrelor.smartkids.app.task.HealthHuZhuTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuZhuPKActivity extends BaseActivity implements XListView.IXListViewListener{

	private TextView tvTitle;
	private View btnBack;
	private XListView listView;
	private HuZhuAdapter adapter;
	/**
	 * Each map is one post, keyed by the JSON field names copied in analysisData. It stays null
	 * until the first parse or refresh.
	 */
	private List<Map<String, String>> list;
	/**
	 * Listens for ACTION_HU_ZHU_TYPE_THREE, the same string handed to the detail screen as its
	 * "action" extra.
	 */
	private MyBroadcastReceiver receiver;
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HU_ZHU_TYPE_THREE");
		// Paired with unregisterReceiver in doOnDestroy.
		this.registerReceiver(receiver, filter);
		initView();
		setListener();
	}

	private void initView() {
		tvTitle = (TextView) this.findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.AB_PK));
		btnBack = this.findViewById(R.id.btn_app_type_back);
		this.findViewById(R.id.btn_edit).setVisibility(View.GONE);
		listView = (XListView) this.findViewById(R.id.app_list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// The first load starts as soon as the views exist, so the adapter is normally created by
		// this request's success callback.
		getData();
	}
	
	private void getData() {
		String url = "http://app.example/smart//health/helpEach/findHelpEachList";
		Map<String, String> map = new HashMap<String, String>();
		// onLoadMore sends the same type value, so paging stays within the same set of posts.
		map.put("helpEachType", "614");
		
		startProgressDialog();
		HealthHuZhuTask task = new HealthHuZhuTask(url, map, new HealthHuZhuTask.HealthHuZhuListener() {
			
			@Override
			public void doSuccess(JSONObject jsonObj) {
				stopProgressDialog();
				saveRequestTime();
				analysisData(jsonObj);
				updateListView(list);
			}
			
			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(HuZhuPKActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		// When isOutOfOperateTime reports true, the task is handed to startLogin instead of
		// running here; otherwise it runs at once. onLoadMore uses the same branch.
		if (this.isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}
	/**
	 * Rows are appended only when code is 1; any other code leaves the list unchanged. Each row's
	 * map is filled completely before it is added. If getString throws on a missing key, rows
	 * parsed earlier stay, the failing row and all later ones are dropped, and a toast is shown.
	 * For example, with three posts where the second lacks "note", only the first is added.
	 */
	private void analysisData(JSONObject jsonObj) {
		// Creating the list lazily lets the first load and each later page append into the same
		// instance.
		if (list == null) {
			list = new ArrayList<Map<String,String>>();
		}
		try {

			int code = jsonObj.getInt("code");
			if (code == 1) {
				JSONArray ary = jsonObj.getJSONArray("context");
				for (int i = 0; i < ary.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject obj = ary.getJSONObject(i);
					map.put("id", obj.getString("id"));
					map.put("headerImgPath", obj.getString("headerImgPath"));
					map.put("nick", obj.getString("nick"));
					map.put("permissions", obj.getString("permissions"));
					map.put("helpEachType", obj.getString("helpEachType"));
					map.put("helpEachTitle", obj.getString("helpEachTitle"));
					map.put("helpEachContent", obj.getString("helpEachContent"));
					map.put("caseAnswer", obj.getString("caseAnswer"));
					map.put("helpEachReaders", obj.getString("helpEachReaders"));
					map.put("helpEachReplies", obj.getString("helpEachReplies"));
					map.put("createDate", obj.getString("createDate"));
					map.put("userIdRelation", obj.getString("userIdRelation"));
					map.put("loginTime", obj.getString("loginTime"));
					map.put("hasAttention", obj.getString("hasAttention"));
					map.put("hasCollect", obj.getString("hasCollect"));
					map.put("helpExp", obj.getString("helpExp"));
					map.put("helpEachJudge", obj.getString("helpEachJudge"));
					map.put("helpEachChief", obj.getString("helpEachChief"));
					map.put("helpEachState", obj.getString("helpEachState"));
					map.put("headerBigImgPath", obj.getString("headerBigImgPath"));
					map.put("note", obj.getString("note"));
					map.put("countB", obj.getString("countB"));
					map.put("countA", obj.getString("countA"));
					list.add(map);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "网络访问异常", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	/**
	 * The first call binds the adapter to the given list. Later calls hand it the current list,
	 * which a refresh replaces.
	 */
	public void updateListView(List<Map<String, String>> list) {
		if(adapter == null){
			adapter = new HuZhuAdapter(this, list, false);
			listView.setAdapter(adapter);
		}else{
			adapter.setList(list);
		}
	}
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Every parsed field is passed as a string extra, so the detail screen can show
				// the row without another request.
				Intent intent = new Intent(HuZhuPKActivity.this,HuZhuPKDetailActivity.class);
				// position is offset by the list view's header row
				Map<String, String> map = list.get(position-1);
				intent.putExtra("userIdRelation", map.get("userIdRelation"));
				intent.putExtra("loginTime", map.get("loginTime"));
				intent.putExtra("headerImgPath", map.get("headerImgPath"));
				intent.putExtra("hasAttention", map.get("hasAttention"));
				intent.putExtra("nick", map.get("nick"));
				intent.putExtra("permissions", map.get("permissions"));
				intent.putExtra("helpEachType", map.get("helpEachType"));
				intent.putExtra("helpEachTitle", map.get("helpEachTitle"));
				intent.putExtra("helpEachContent", map.get("helpEachContent"));
				intent.putExtra("caseAnswer", map.get("caseAnswer"));
				intent.putExtra("helpEachReaders", map.get("helpEachReaders"));
				intent.putExtra("helpEachReplies", map.get("helpEachReplies"));
				intent.putExtra("createDate", map.get("createDate"));
				intent.putExtra("hasCollect", map.get("hasCollect"));
				intent.putExtra("id", map.get("id"));
				intent.putExtra("helpExp", map.get("helpExp"));
				intent.putExtra("helpEachJudge", map.get("helpEachJudge"));
				intent.putExtra("helpEachChief", map.get("helpEachChief"));
				intent.putExtra("helpEachState", map.get("helpEachState"));
				intent.putExtra("headerBigImgPath", map.get("headerBigImgPath"));
				intent.putExtra("note", map.get("note"));
				intent.putExtra("countA", map.get("countA"));
				intent.putExtra("countB", map.get("countB"));
				// This string matches MyBroadcastReceiver's filter, so a broadcast with this
				// action updates the matching row in this list.
				intent.putExtra("action", "ACTION_HU_ZHU_TYPE_THREE");
				startActivity(intent);
			}
		});
	}
	@Override
	public void doOnStart() {}
	@Override
	public void doOnResume() {}
	@Override
	public void doOnPause() {}
	@Override
	public void doOnStop() {}
	@Override
	public void doOnRestart() {}
	@Override
	public void doOnDestroy() {
		this.unregisterReceiver(receiver);
	}

	/**
	 * Finds the row whose "id" equals the intent's "id" extra and overwrites only hasCollect,
	 * hasAttention, countA and countB, and only those present as extras. Absent extras keep their
	 * old values. The loop stops at the first matching id. The adapter is redrawn even when no row
	 * matched.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_HU_ZHU_TYPE_THREE".equals(action)) {
				String id = intent.getStringExtra("id");
				for (Map<String, String> map : list){
					if (map.get("id").equals(id)) {
						if (intent.getStringExtra("hasCollect") != null) {
							map.put("hasCollect", intent.getStringExtra("hasCollect"));
						}
						if (intent.getStringExtra("hasAttention") != null) {
							map.put("hasAttention", intent.getStringExtra("hasAttention"));
						}
						if (intent.getStringExtra("countA") != null) {
							map.put("countA", intent.getStringExtra("countA"));
						}
						if (intent.getStringExtra("countB") != null) {
							map.put("countB", intent.getStringExtra("countB"));
						}
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	
	/**
	 * Ends both the refresh and load-more indicators and stamps the refresh label. Callers run it
	 * right after starting a request, not when the reply arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// analysisData only appends, so a refresh starts a new list to avoid duplicate rows;
		// updateListView passes this new list to the adapter.
		list = new ArrayList<Map<String,String>>();
		// The adapter is handed the new empty list before the request starts.
		updateListView(list);
		getData();
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		// An empty or missing list has no last id to page from, so only the indicators are reset.
		if (list == null || list.size() == 0) {
			Toast.makeText(this, "没有更多类容", Toast.LENGTH_SHORT).show();
			onLoad();
		} else {
			String url = "http://app.example/smart//health/helpEach/findHelpEachList";
			Map<String, String> map = new HashMap<String, String>();
			map.put("helpEachType", "614");
			map.put("upDown", "2");
			// Paging is keyed on the id of the row currently last in the list. For rows with ids
			// 10, 9 and 8, this request sends id 8 along with upDown 2.
			map.put("id", list.get(list.size()-1).get("id"));
			
			startProgressDialog();
			HealthHuZhuTask task = new HealthHuZhuTask(url, map, new HealthHuZhuTask.HealthHuZhuListener() {
				
				@Override
				public void doSuccess(JSONObject jsonObj) {
					stopProgressDialog();
					saveRequestTime();
					analysisData(jsonObj);
					// A non-empty list can only come from an earlier successful parse, which was
					// followed by updateListView, so the adapter already exists here.
					adapter.setList(list);
				}
				
				@Override
				public void doFaild() {
					stopProgressDialog();
					Toast.makeText(HuZhuPKActivity.this, "网络访问异常！", Toast.LENGTH_SHORT).show();
				}
			});
			if (this.isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
			onLoad();
		}
	}

}
