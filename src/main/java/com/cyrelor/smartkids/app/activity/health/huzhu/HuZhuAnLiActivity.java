/*
 * Shows one category of posts in a pull-to-refresh XListView, loading them from the server by
 * caseType and handing the parsed rows to a HuZhuAdapter that shares the same list. A popup built
 * from caseTypes changes the category, which clears the list and reloads it; refresh also clears
 * and reloads, while load-more appends the rows fetched with the last row's id as the cursor.
 * Tapping a row opens HuZhuAnLiDetailActivity with that row's fields and remembers its position in
 * count. A broadcast with action ACTION_HU_ZHU_TYPE_ONE then writes changed counters and flags
 * back into that row.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.PopUserIdentityMenu;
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

public class HuZhuAnLiActivity extends BaseActivity implements XListView.IXListViewListener{
	private TextView tvTitle;
	private ImageView imgEdit;
	private TextView paopao;
	private View btnBack;
	private XListView listView;
	private PopUserIdentityMenu pop;
	/**
	 * Static, rebuilt from caseTypes by getlistpaopao on every doOnCreate, and used to build the
	 * category popup.
	 */
	private static List<String> List2 = null;
	private List<Map<String, String>> list;
	private HuZhuAdapter adapter;
	/**
	 * Adapter position of the last tapped row, counted with the header row at 0; the receiver
	 * reads list.get(count-1) so it updates that same row.
	 */
	private int count;
	/**
	 * Sent as caseType; it is the popup index plus one, so the first entry of caseTypes is 1.
	 */
	private int caseTypeNumber=1;
	private static final String[] caseTypes={"五官","口腔","过敏","呼吸道","皮肤","消化","泌尿","中暑","中医","骨科","急救","贫血","眼睛","传染病","感冒","发烧","特殊"};
	private MyBroadcastReceiver receiver;
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		// Listens for the action string that row clicks pass as the "action" extra; it is paired
		// with unregisterReceiver in doOnDestroy.
		receiver=new MyBroadcastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("ACTION_HU_ZHU_TYPE_ONE");
		registerReceiver(receiver, filter);
		
		// Must run before setListener, which builds the popup from List2; initView must also come
		// first because setListener uses paopao, btnBack and listView.
		getlistpaopao();
		initView();
		setListener();
	}
	
	private void getlistpaopao() {
		List2 = new ArrayList<String>();
		for(String i:caseTypes){
			List2.add(i);
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.meng_bao_an_li));
		
		imgEdit=(ImageView) findViewById(R.id.btn_edit);
		imgEdit.setVisibility(View.GONE);
		paopao=(TextView) findViewById(R.id.btn_search_by_city);
		paopao.setVisibility(View.VISIBLE);
		btnBack = findViewById(R.id.btn_app_type_back);
		
		listView=(XListView) findViewById(R.id.app_list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		getData();
	}
	
	/**
	 * Requests rows for the current caseTypeNumber. On success the response is parsed into list
	 * and the adapter is created or notified; on failure the progress dialog closes and a toast
	 * shows. When isOutOfOperateTime() returns true, the task goes to startLogin instead of
	 * running at once.
	 */
	private void getData() {
		String url = "http://app-server.example/smart//health/helpEach/findHelpByType";
		startProgressDialog();
		Map<String, String> map = new HashMap<String, String>();
		map.put("caseType", caseTypeNumber+"");
		HealthHuZhuTask task=new HealthHuZhuTask(url, map, new HealthHuZhuTask.HealthHuZhuListener() {

			@Override
			public void doSuccess(JSONObject jsonObj) {
				stopProgressDialog();
				saveRequestTime();
				analysisData(jsonObj);
				updateListView();
			}

			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(HuZhuAnLiActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
	}
	
	/**
	 * Creates list if it is null, so list is non-null by the time updateListView hands it to the
	 * adapter. When code is 1 it appends one map per element of the "context" array and never
	 * clears list, so callers that want a fresh page empty it first. Each key is read with
	 * getString, so a missing key throws, the toast shows, and rows parsed before the failing
	 * element stay in list.
	 */
	private void analysisData(JSONObject jsonObj) {
		if(list==null)list=new ArrayList<Map<String,String>>();
		try{
			int code=jsonObj.getInt("code");
			if(code==1){
				JSONArray ary=jsonObj.getJSONArray("context");
				for(int i=0;i<ary.length();i++){
					HashMap<String, String> map=new HashMap<String, String>();
					JSONObject obj=ary.getJSONObject(i);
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

		}catch(Exception e){
			Toast.makeText(HuZhuAnLiActivity.this, "网络访问异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The adapter keeps this same list by reference, so later appends and clears only need
	 * notifyDataSetChanged.
	 */
	public void updateListView(){
		if(adapter==null){
			adapter=new HuZhuAdapter(HuZhuAnLiActivity.this, list,false);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setListener() {
		pop = new PopUserIdentityMenu(this, List2);
		paopao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.getStatue()) {
					pop.closePop();
				} else {
					pop.showPop(paopao);
				}

			}
		});

		pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.d("arg2", arg2+"");
				// Choosing popup index 2 sends caseType 3 on the next request.
				caseTypeNumber=arg2+1;
				paopao.setText(pop.getItem(arg2));
				pop.closePop();
				// removeAll(list) empties the shared list in place, so the adapter shows it empty
				// until the reload fills it again.
				if(list!=null)list.removeAll(list);
				if(adapter!=null)adapter.notifyDataSetChanged();
				getData();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				count=position;
				// the list view has a header row, so data starts at position 1
				Map<String, String> map=list.get(position-1);
				Intent intent=new Intent(HuZhuAnLiActivity.this,HuZhuAnLiDetailActivity.class);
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
				// Passes the action string this activity's receiver listens for.
				intent.putExtra("action", "ACTION_HU_ZHU_TYPE_ONE");
				startActivity(intent);
			}
		});
	}

	/**
	 * Stops both XListView indicators and sets the refresh time text; refresh and load-more call
	 * it right after starting their request, not when the response arrives.
	 */
	private void onLoad(){
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// Clears the list in place and notifies the adapter before reloading, so the emptied list
		// is shown while the request runs.
		if(list!=null)list.removeAll(list);
		if(adapter!=null)adapter.notifyDataSetChanged();
		getData();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Paging request that uses the last row's id as the cursor, sent with upDown "2". With no
		// row there is no cursor, so nothing is asked.
		if (list == null || list.size() == 0) {
			onLoad();
			return;
		}
		String url = "http://app-server.example/smart//health/helpEach/findHelpByType";
		startProgressDialog();
		Map<String, String> map = new HashMap<String, String>();
		map.put("caseType", caseTypeNumber+"");
		// The cursor is the id of the row currently last in list, sent together with upDown "2";
		// parsed results are appended after the existing rows.
		map.put("id", list.get(list.size()-1).get("id"));
		map.put("upDown", "2");
		HealthHuZhuTask task=new HealthHuZhuTask(url, map, new HealthHuZhuTask.HealthHuZhuListener() {

			@Override
			public void doSuccess(JSONObject jsonObj) {
				stopProgressDialog();
				saveRequestTime();
				analysisData(jsonObj);
				// Passing the same list reference to setList only notifies the adapter. adapter is
				// non-null here, because list can hold rows only after getData's success path has
				// run updateListView.
				adapter.setList(list);
			}

			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(HuZhuAnLiActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
		onLoad();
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
		unregisterReceiver(receiver);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("ACTION_HU_ZHU_TYPE_ONE".equals(action)) {
				// count is an adapter position with the header at 0, so count-1 is the list index
				// of the row opened last; only extras that are present overwrite that row's
				// values.
				Map<String, String> map=list.get(count-1);
				if (intent.getStringExtra("helpEachReaders") != null) {
					map.put("helpEachReaders",intent.getStringExtra("helpEachReaders"));
				}
				if (intent.getStringExtra("helpEachReplies") != null) {
					map.put("helpEachReplies",intent.getStringExtra("helpEachReplies"));
				}
				
				if (intent.getStringExtra("hasCollect") != null) {
					map.put("hasCollect",intent.getStringExtra("hasCollect"));
				}
				if (intent.getStringExtra("hasAttention") != null) {
					map.put("hasAttention",intent.getStringExtra("hasAttention"));
				}
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
}
