/*
 * Shows a paginated list of activities of themeType "313", optionally filtered by a city chosen
 * from PopCityMenu, with pull-to-refresh and pull-up loading. Every load goes through
 * connectIntenet. Its success callback appends the parsed items to the shared dataBean via
 * getData, records the last item's id in lastId, and hands the list to the adapter built once in
 * initView. Refresh, city selection and the "ACTION_HUO_DONG_TYPE_TWO" broadcast set dataBean to
 * null first so getData starts a new list. Load-more keeps the list and sends lastId as the page
 * marker.
 */
package com.cyrelor.smartkids.app.activity.square.huodong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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

/** 新艺活动 */
public class HuoDongXinYiActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/** 头部View */
	private TextView tvTitle;

	/** 返回按钮 */
	private View btnBack;

	/** 通过城市查找控件 */
	private TextView btnSearchByCity;

	/** 其他按钮 */
	private View viewOther;

	/** 所有数据的集合 */
	private List<HuoDondBean> dataBean;

	/** 列表控件 */
	private XListView listView;

	/** 当前选择的城市id */
	protected int areaId;

	// 记录当前页面内数据的最后id作为请求标记
	protected long lastId;

	/** 适配器 */
	protected HuoDongYunMaRenQiAdapter adapter;

	/** 自定义选择城市的控件 */
	private PopCityMenu popMenu;

	/** 广播接收者 */
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		// 注册广播
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HUO_DONG_TYPE_TWO");
		registerReceiver(receiver, filter);
		initView();
		setListener();
		dataBean = new ArrayList<HuoDondBean>();
		// First load: areaId is still 0, so no area filter is sent, and upDown and id of 0 are
		// left out of the request.
		connectIntenet("313", areaId, 0, 0);
	}

	/**
	 * 
	 * @param num
	 * @param areaId
	 * @param upDown
	 *            0是首次加载，2是往上拉加载更多
	 * @param id
	 *            在往上拉加载的时候添加最后一个id
	 */
	private void connectIntenet(String num, int areaId, int upDown, long id) {
		String url = "http://api.kids-activity.example/smart/activityBasic/findAllByType/";
		Map<String, String> params = new HashMap<String, String>();
		// 313是新艺活动
		params.put("themeType", num);
		// Zero means "not set" here: areaId, upDown and id are each added only when non-zero. For
		// example, onLoadMore with areaId 3 and lastId 57 sends themeType=313, areaId=3, upDown=2,
		// id=57.
		if (areaId != 0) {
			params.put("areaId", areaId + "");
		}
		if (upDown != 0) {
			params.put("upDown", upDown + "");
		}
		if (id != 0) {
			// 数据的最后一条id，用于分页查询
			params.put("id", id + "");
		}
		startProgressDialog();
		HuoDongYunMaTask task = new HuoDongYunMaTask(url, params,
				new HuoDongYunMaTask.HuoDongYunMaListener() {

					@Override
					public void doSuccess(JSONObject json) {
						Log.e("下拉刷新后干嘛", json.toString());
						stopProgressDialog();
						saveRequestTime();

						// getData changes dataBean in place instead of returning a list, so the
						// outcome depends on whether a caller set dataBean to null before the
						// request.
						getData(json);
						// lastId is updated only when this check on the list passes, so reading
						// the last element is guarded and a failed check keeps the previous
						// marker.
						if (CommonUtil.isNotList(dataBean)) {
							lastId = dataBean.get(dataBean.size() - 1).getId();
						}
						// The adapter receives the whole accumulated list on every success, not
						// just the new page.
						adapter.setHuoDondBeans(dataBean);
					}

					@Override
					public void doFaild() {
						stopProgressDialog();
						ToastUtil
								.showMsg(HuoDongXinYiActivity.this,
										"请检查您的网络,或者当前服务器正在维护");

					}
				});
		// When isOutOfOperateTime returns true, the task is passed to startLogin rather than
		// executed here.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * 解析接口返回的数据
	 * 
	 * @param json
	 */
	private void getData(JSONObject json) {
		// A null dataBean (after refresh, city change or broadcast) starts a fresh list. Otherwise
		// the new items are appended after the existing ones, which is how load-more grows the
		// list.
		if (dataBean == null) {
			dataBean = new ArrayList<HuoDondBean>();
		}
		try {
			if (json.getInt("code") == 1) {
				JSONArray arr = json.getJSONArray("context");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					HuoDondBean huoDongbean = new HuoDondBean();
					huoDongbean.setId(jsonObject.getLong("id"));
					huoDongbean.setType(jsonObject.getInt("type"));
					huoDongbean.setReplays(jsonObject.getLong("replays"));
					huoDongbean.setReaders(jsonObject.getLong("readers"));
					huoDongbean.setBigImage(jsonObject.getString("bigImage"));
					huoDongbean.setSmallImage(jsonObject
							.getString("smallImage"));
					huoDongbean.setAreaId(jsonObject.getInt("areaId"));
					huoDongbean.setContent(jsonObject.getString("content"));
					huoDongbean.setCreateDate(jsonObject
							.getString("createDate"));
					huoDongbean.setIntegral(jsonObject.getInt("integral"));
					huoDongbean.setNote(jsonObject.getString("note"));
					huoDongbean.setTitle(jsonObject.getString("title"));
					huoDongbean.setThemeType(jsonObject.getInt("themeType"));
					huoDongbean.setIsJoinActivity(jsonObject
							.getInt("isJoinActivity"));
					dataBean.add(huoDongbean);
				}
			} else {
				// A non-1 code discards every row loaded so far, not only this page.
				dataBean = new ArrayList<HuoDondBean>();
				showMsg("网络异常");
			}
		} catch (JSONException e) {
			// A parse failure also discards everything: earlier pages as well as the items of this
			// reply parsed before the bad element.
			dataBean = new ArrayList<HuoDondBean>();
		}
	}

	public void showMsg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 加载所有控件 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.xin_yi_party));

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
		// The adapter is created only once; later responses reach it through setHuoDondBeans
		// instead of a replacement adapter.
		adapter = new HuoDongYunMaRenQiAdapter(this, dataBean, false);
		listView.setAdapter(adapter);
	}

	/** 加载控件监听 */
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 设置子条目的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// XListView's header takes position 0, so the first data row at position 1 reads
				// adapter item 0.
				HuoDondBean huoDongBean = (HuoDondBean) adapter
						.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(HuoDongXinYiActivity.this,
						HuoDongYunMaDetailActivity.class);
				intent.putExtra("bean", huoDongBean);
				// 用于判断从哪里进入的
				intent.putExtra("action", "ACTION_HUO_DONG_TYPE_TWO");
				startActivity(intent);

			}
		});
		// 通过城市查找的监听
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
		// 城市菜单的监听
		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 接口对应的城市
				btnSearchByCity.setText(popMenu.getItem(position));
				// Menu positions map to area ids starting at 1, so the first city (position 0)
				// sends areaId 1. This keeps 0 meaning "no filter" in connectIntenet.
				areaId = position + 1;
				popMenu.closePop();
				// Clearing before the reload makes the new city's results replace the old rows
				// instead of being appended to them.
				dataBean = null;
				connectIntenet("313", areaId, 0, 0);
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
		// Pairs with the registration in doOnCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void onRefresh() {
		dataBean = null;
		connectIntenet("313", areaId, 0, 0);
		// onLoad runs right after the request is started, not when it completes, so the pull
		// indicators stop while the request may still be running.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Sends upDown 2 with lastId so the next page follows the last shown item; dataBean is
		// kept, so getData appends.
		connectIntenet("313", areaId, 2, lastId);
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/** 用于页面刷新的广播 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The broadcast reload resets to the first page with the current areaId, keeping the
			// city filter.
			if ("ACTION_HUO_DONG_TYPE_TWO".equals(action)) {
				// 重新加载首页数据前清空旧数据
				dataBean = null;
				connectIntenet("313", areaId, 0, 0);
			}
		}
	}
}
