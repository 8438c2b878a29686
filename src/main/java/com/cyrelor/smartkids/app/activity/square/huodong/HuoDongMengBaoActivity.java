/*
 * Shows a pull-to-refresh list of activity entries with theme type "312", loaded page by page; a
 * city pop-up menu narrows the list by area. connectIntenet builds and sends the request, and
 * getData parses the reply into dataBean. The success callback records lastId and passes the list
 * to the adapter. The areaId field is read by every request, so refresh, load-more and
 * ACTION_HUO_DONG_TYPE_ONE broadcast reloads all stay within the chosen city. Choosing a city,
 * refreshing or receiving the broadcast sets dataBean to null so the list restarts; load-more
 * appends.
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

public class HuoDongMengBaoActivity extends BaseActivity implements XListView.IXListViewListener {

	private View btnBack;
	private View viewOther;
	private TextView tvTitle;

	private XListView listView;
	protected HuoDongYunMaRenQiAdapter adapter;
	private List<HuoDondBean> dataBean;
	/**
	 * Stays zero until a city is picked, which keeps areaId out of the request parameters.
	 */
	protected int areaId;
	/**
	 * Id of the last loaded entry. Load-more sends it so the next page continues after it.
	 */
	protected long lastId;
	private PopCityMenu popMenu;
	private TextView btnSearchByCity;
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HUO_DONG_TYPE_ONE");
		registerReceiver(receiver, filter);
		
		initView();
		setListener();

		dataBean = new ArrayList<HuoDondBean>();
		// areaId is still 0 here, so the first request carries only themeType.
		connectIntenet("312", areaId, 0, 0l);
	}

	private void connectIntenet(String num, int areaId, int upDown, long id ) {
		String url = "http://api.app.example/smart/activityBasic/findAllByType/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeType",num);
		// Each optional key is sent only when non-zero. For example, picking menu position 2 gives
		// areaId 3, and a load-more after id 57 sends themeType=312, areaId=3, upDown=2, id=57.
		if (areaId != 0) {
			params.put("areaId", areaId + "");
		}
		if (upDown != 0) {
			params.put("upDown", upDown + "");
		}

		if(id != 0){
			params.put("id", id + "");
		}

		startProgressDialog();
		HuoDongYunMaTask task = new HuoDongYunMaTask(url, params, new HuoDongYunMaTask.HuoDongYunMaListener() {
			
			@Override
			public void doSuccess(JSONObject json) {
				stopProgressDialog();
				saveRequestTime();
				getData(json);
				// lastId changes only for a non-empty list, so an empty reply leaves the previous
				// value in place.
				if (CommonUtil.isNotList(dataBean)) {
					lastId = dataBean.get(dataBean.size() - 1).getId();
				}
				adapter.setHuoDondBeans(dataBean);
			}
			
			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(HuoDongMengBaoActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		
		// When isOutOfOperateTime() is true, the task goes to startLogin instead of being executed
		// here.
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{			
			task.execute();
		}
	}

	private void getData(JSONObject json) {
		// A null list means a restart (refresh, city change or broadcast). Otherwise the parsed
		// rows are appended to those already shown.
		if (dataBean == null) {
			dataBean = new ArrayList<HuoDondBean>();
		}
		try {
			int code = json.getInt("code");
			// 数据获取成功
			if (code == 1) {
				// 获取到数组数据
				JSONArray arr = json.getJSONArray("context");
				// 遍历数组，
				for (int i = 0; i < arr.length(); i++) {
					// 把取出来的每一个对象都交给bean管理
					JSONObject jsonObject = arr.getJSONObject(i);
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
					// 然后将对象加入数组
					dataBean.add(huoDongbean);
				}
			} else {
				// A code other than 1 clears every loaded row, not only this page, and shows a
				// toast.
				dataBean =new ArrayList<HuoDondBean>();
				showMsg("网络异常");
			}
		} catch (JSONException e) {
			// One bad or missing field in any entry empties the whole list, including entries
			// parsed before it.
			dataBean =new ArrayList<HuoDondBean>();
		}
	}

	public void showMsg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.meng_bao_huo_dong));
		btnSearchByCity = (TextView) findViewById(R.id.btn_search_by_city);
		btnSearchByCity.setText("选择城市");
		btnSearchByCity.setVisibility(View.VISIBLE);
		popMenu = new PopCityMenu(this);
		btnBack = findViewById(R.id.btn_app_type_back);
		viewOther = findViewById(R.id.btn_edit);
		viewOther.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.app_list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// dataBean is still unset here. The adapter gets its list later, through setHuoDondBeans
		// after the first successful reply.
		adapter = new HuoDongYunMaRenQiAdapter(this, dataBean, false);
		listView.setAdapter(adapter);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 列表条目的点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The list counts its header row in the position, so one is subtracted before
				// indexing the adapter.
				HuoDondBean huoDongBean = adapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(HuoDongMengBaoActivity.this, HuoDongYunMaDetailActivity.class);
				intent.putExtra("bean", huoDongBean);
				intent.putExtra("action", "ACTION_HUO_DONG_TYPE_ONE");// 提供给详情界面使用的广播标识
				startActivity(intent);
			}
		});

		btnSearchByCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button toggles the menu: it closes the menu when getStatue() is true
				// and otherwise shows it anchored to the button.
				if (popMenu.getStatue()) {
					popMenu.closePop();
				} else {
					popMenu.showPop(btnSearchByCity);
				}
			}
		});

		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				btnSearchByCity.setText(popMenu.getItem(position));
				// Menu positions start at 0 and area ids at 1, so position 0 becomes areaId 1. A
				// chosen city therefore never yields 0, which connectIntenet would leave out.
				areaId = position + 1;
				popMenu.closePop();
				// The previous city's rows are discarded so the new city's first page replaces
				// them instead of being appended.
				dataBean = null;
				connectIntenet("312", areaId, 0, 0l);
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
		unregisterReceiver(receiver);
	}

	@Override
	public void onRefresh() {
		dataBean = null;
		connectIntenet("312", areaId, 0, 0l);
		// The pull indicators are stopped right after the request is sent, not when the reply
		// arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Keeps the current areaId and rows, asks with upDown 2 after lastId, and appends the
		// reply.
		connectIntenet("312", areaId, 2, lastId);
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
			if("ACTION_HUO_DONG_TYPE_ONE".equals(action)){
				// 重新加载第一页，先清空旧数据
				dataBean = null;
				// Reloads the first page within the currently chosen city, because areaId is
				// passed along.
				connectIntenet("312", areaId, 0, 0l);
			}
		} 
	}
}
