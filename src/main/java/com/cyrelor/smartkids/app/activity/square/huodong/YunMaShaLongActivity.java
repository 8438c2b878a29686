/*
 * Shows a pull-to-refresh list of activities of theme type 323, fetched from a remote service and
 * optionally filtered by a city picked from a popup menu. Every load goes through connectIntenet,
 * which builds the query, runs a HuoDongYunMaTask and, on success, lets getData parse the JSON
 * into the shared dataBean list before the adapter is created or updated. Callers wanting a fresh
 * list set dataBean to null first, while load-more keeps it so getData appends. A receiver
 * registered in doOnCreate and removed in doOnDestroy reloads the list when ACTION_YUN_MA_TYPE_TWO
 * is broadcast.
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

public class YunMaShaLongActivity extends BaseActivity implements XListView.IXListViewListener{

	private View btnBack;
	private XListView listView;
	protected HuoDongYunMaRenQiAdapter adapter;
	/**
	 * Area filter sent with each request; 0 means no filter, and a city choice sets it to the menu
	 * position plus one.
	 */
	protected int areaId;
	/**
	 * Id of the last loaded item, sent as the id parameter on load-more so the service returns
	 * items after it.
	 */
	protected long lastId;
	private TextView tvTitle, btnSearchByCity;
	private View viewOther;
	private PopCityMenu popMenu;
	/**
	 * List that getData fills and the adapter shows; null tells the next getData to start a new
	 * list instead of appending.
	 */
	protected List<HuoDondBean> dataBean ;
	private MyBroadcastReceiver receiver;
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		receiver=new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_YUN_MA_TYPE_TWO");
		registerReceiver(receiver, filter);
		initView();
		setListener();
		dataBean =new ArrayList<HuoDondBean>();
		connectIntenet("323", areaId, 0, 0);
		
	}
	/**
	 * 请求活动列表
	 * @param num 活动类型编号
	 * @param areaId 地区编号，0 为不限地区
	 * @param upDown 0 为重新加载，2 为加载 id 之后的数据
	 * @param id 已加载的最后一个活动ID，0 为不传
	 */
	private void connectIntenet(String num, int areaId, int upDown, long id) {
		String url="http://service.example/smart/activityBasic/findAllByType/";
		// Only non-zero values are sent. Example: a load-more with areaId 3 and lastId 57 sends
		// themeType=323, areaId=3, upDown=2, id=57, while the first load with areaId 0 sends only
		// themeType=323.
		Map<String, String> params=new HashMap<String, String>();
		params.put("themeType", num);
		if (areaId!=0) {
			params.put("areaId", areaId+"");
		}
		if (upDown!=0) {
			params.put("upDown", upDown+"");
		}
		if (id!=0) {
			params.put("id", id+"");
		}
			startProgressDialog();
		HuoDongYunMaTask task = new HuoDongYunMaTask(url, params,new HuoDongYunMaTask.HuoDongYunMaListener() {
			
			@Override
			public void doSuccess(JSONObject result) {
				stopProgressDialog();
				saveRequestTime();
				getData(result);
				// The last parsed item's id becomes lastId for the next onLoadMore call.
				if (CommonUtil.isNotList(dataBean)) {
					//将保存在服务器上拉最后一个ID，做加载请求参数
					lastId=dataBean.get(dataBean.size()-1).getId();
				}			
						
				// The adapter is built once on the first success; later results are pushed into
				// that same adapter through setHuoDondBeans.
				if (adapter==null) {
					adapter = new HuoDongYunMaRenQiAdapter(YunMaShaLongActivity.this, dataBean, false);
					listView.setAdapter(adapter);
				}else {
					
					adapter.setHuoDondBeans(dataBean);
				}
			}
			
			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(YunMaShaLongActivity.this, "请检查您的网络,或者当前服务器正在维护");
				
			}
		});
	// Depending on isOutOfOperateTime, the task is handed to startLogin instead of being executed
	// here.
	if (isOutOfOperateTime()) {
		startLogin(task);
	}else {
			
			task.execute();
	}
	}
	

	@SuppressWarnings("deprecation")
	private  void getData(JSONObject result){
		// Null is how refresh, a city change and the receiver ask for replacement; otherwise
		// parsed items are appended after those already held.
		if (dataBean==null) {
			
			dataBean =new ArrayList<HuoDondBean>();
		}
		try {	
			// Only code 1 is parsed; items come from the "context" array, and each field is read
			// with a strict getter, so a missing or mistyped one throws.
			if (result.getInt("code")==1) {
			JSONArray item =result.getJSONArray("context");
			for (int i=0;i<item.length();i++) {
				JSONObject jsonObject= item.getJSONObject(i);
				HuoDondBean huoDongbean = new HuoDondBean();
				huoDongbean.setId(jsonObject.getLong("id"));
				huoDongbean.setType(jsonObject.getInt("type"));
				huoDongbean.setReplays(jsonObject.getLong("replays"));
				huoDongbean.setReaders(jsonObject.getLong("readers"));
				huoDongbean.setBigImage(jsonObject.getString("bigImage"));
				huoDongbean.setSmallImage(jsonObject.getString("smallImage"));
				huoDongbean.setAreaId(jsonObject.getInt("areaId"));
				huoDongbean.setContent(jsonObject.getString("content"));
				huoDongbean.setCreateDate(jsonObject.getString("createDate"));
				huoDongbean.setIntegral(jsonObject.getInt("integral"));
				huoDongbean.setNote(jsonObject.getString("note"));
				huoDongbean.setTitle(jsonObject.getString("title"));
				huoDongbean.setThemeType(jsonObject.getInt("themeType"));
				huoDongbean.setIsJoinActivity(jsonObject.getInt("isJoinActivity"));
				dataBean.add(huoDongbean);
			}
			}
			else {
				// Any other code, or a JSONException, leaves an empty list, so the screen shows no
				// items after this response.
				dataBean = new ArrayList<HuoDondBean>();
				showMsg("网络异常");
			}
		} catch (JSONException e) {
			dataBean =new ArrayList<HuoDondBean>();
		}
		
	}
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.te_se_sha_long));
		btnSearchByCity = (TextView) findViewById(R.id.btn_search_by_city);
		btnSearchByCity.setText("选择城市");
		btnSearchByCity.setVisibility(View.VISIBLE);
		popMenu = new PopCityMenu(this);
		btnBack = findViewById(R.id.btn_app_type_back);
		viewOther= findViewById(R.id.btn_edit);
		viewOther.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.app_list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}
	/**
	 * 为控件设置监听
	 */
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
				// Subtracting one maps list positions to adapter items, so the row at position 1
				// opens item 0.
				HuoDondBean huoDongBean =adapter.getItem(position-1);
				Intent intent=new Intent();
				intent.setClass(YunMaShaLongActivity.this, HuoDongYunMaDetailActivity.class);
				intent.putExtra("bean", huoDongBean);
				// The detail screen gets the action string this screen's receiver listens for,
				// along with the chosen item.
				intent.putExtra("action", "ACTION_YUN_MA_TYPE_TWO");
				startActivity(intent);
			}
		});
		btnSearchByCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popMenu.getStatue()) {
					popMenu.closePop();
				} else {
					popMenu.showPop(btnSearchByCity);
				}
				
			}
		});
		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				btnSearchByCity.setText(popMenu.getItem(position));
				// Menu entries map to area ids from 1 upward, so the first entry gives areaId 1
				// and 0 stays free to mean no filter.
				areaId = position+1;
				popMenu.closePop();
				dataBean=null;
				connectIntenet( "323",areaId, 0, 0);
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
		// Pairs with the registerReceiver call in doOnCreate.
		unregisterReceiver(receiver);
	}
	@Override
	public void onRefresh() {
		// Clearing the list makes getData replace rather than append, and the request carries no
		// id.
		dataBean=null;
		connectIntenet("323", areaId, 0, 0);
		// Stops the pull indicators as soon as the request is started, not when its result
		// arrives.
		onLoad();
	}
	

	@Override
	public void onLoadMore() {
		// upDown 2 with lastId asks for items after those shown; dataBean is kept so getData
		// appends them.
		connectIntenet("323", areaId, 2, lastId);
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
			if ("ACTION_YUN_MA_TYPE_TWO".equals(action)) {
				dataBean=null;
				connectIntenet( "323",areaId, 0, 0);
			}
			
		}
	}
}
