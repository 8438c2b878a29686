/*
 * Shows a pull-to-refresh list of activity entries with theme type "314", loaded page by page from
 * the server; tapping an entry opens it in HuoDongYunMaDetailActivity. connectIntenet builds and
 * sends the request, and getData parses the reply into dataBean. The success callback then records
 * lastId and hands the list to the adapter. A refresh or an ACTION_HUO_DONG_TYPE_THREE broadcast
 * sets dataBean to null, so getData starts a new list; load-more keeps the list, so new rows are
 * appended after the old ones.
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

public class HuoDongJiShiLuActivity extends BaseActivity implements XListView.IXListViewListener {

	private View btnBack;
	private View viewOther;
	private TextView tvTitle;

	private XListView listView;
	private List<HuoDondBean> dataBean;
	private HuoDongYunMaRenQiAdapter adapter;
	/**
	 * Id of the last loaded entry. Load-more sends it as the id parameter so the next page
	 * continues after it.
	 */
	protected long lastId;
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HUO_DONG_TYPE_THREE");
		registerReceiver(receiver, filter);
		
		initView();
		setListener();

		dataBean = new ArrayList<HuoDondBean>();
		// For the first page, upDown and id are both zero, so the request carries only themeType.
		connectIntenet("314", 0, 0l);
	}

	private void connectIntenet(String num, int upDown, long id ) {
		String url = "http://api.app.example/smart/activityBasic/findAllByType/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeType",num);
		// Zero means "not set", so the key is left out rather than sent as 0. For example,
		// onLoadMore with lastId 57 sends themeType=314, upDown=2 and id=57.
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
				// lastId moves only when the list is non-empty. After an empty or failed reply it
				// keeps its previous value.
				if (CommonUtil.isNotList(dataBean)) {
					lastId = dataBean.get(dataBean.size() - 1).getId();
				}
				adapter.setHuoDondBeans(dataBean);
			}
			
			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(HuoDongJiShiLuActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		// When isOutOfOperateTime() is true, the task is passed to startLogin instead of being
		// executed here.
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{			
			task.execute();
		}
	}

	private void getData(JSONObject json) {
		// A null list means a refresh asked for a fresh start. Otherwise the parsed rows are
		// appended to those already shown.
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
				// Any code other than 1 discards everything already loaded, not just this page,
				// and shows a toast.
				dataBean =new ArrayList<HuoDondBean>();
				showMsg("网络异常");
			}
		} catch (JSONException e) {
			// A missing or mistyped field in any entry empties the whole list, including entries
			// parsed earlier from the same reply.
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
		tvTitle.setText(getResources().getString(R.string.huo_dong_ji_shi_lu));
		btnBack = findViewById(R.id.btn_app_type_back);
		viewOther = findViewById(R.id.btn_edit);
		viewOther.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.app_list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// dataBean has not been created yet at this point. The adapter receives its list later,
		// through setHuoDondBeans on the first successful reply.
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
				intent.setClass(HuoDongJiShiLuActivity.this, HuoDongYunMaDetailActivity.class);
				intent.putExtra("bean", huoDongBean);
				intent.putExtra("action", "ACTION_HUO_DONG_TYPE_THREE");// 提供给详情界面使用的广播标识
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
		unregisterReceiver(receiver);
	}

	@Override
	public void onRefresh() {
		// Setting the list to null makes getData build a new list from the first page instead of
		// appending to the old one.
		dataBean = null;
		connectIntenet("314", 0, 0l);
		// onLoad runs right after the request is issued, so the pull indicators close before the
		// reply arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Sends upDown 2 with lastId, and the reply is appended to the current rows.
		connectIntenet("314", 2, lastId);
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
			if("ACTION_HUO_DONG_TYPE_THREE".equals(action)){
				// 重新加载第一页，先清空旧数据
				dataBean = null;
				connectIntenet("314", 0, 0l);
			}
		} 
	}
}
