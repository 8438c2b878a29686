/*
 * Lists hotels of type code 122 with pull-to-refresh, load-more paging and a city picker. Each
 * fetch runs through findHotelType, whose FindHotelTypeTask callback hands the response to
 * checkFindHotelTypeResponse. That method appends the parsed beans to the shared jiuDianBeans
 * list, gives the list to the adapter and records the last bean's id as the paging cursor. Refresh
 * and a city change assign a new empty list before fetching, while load more keeps the list and
 * passes the cursor. A receiver registered in doOnCreate and removed in doOnDestroy copies updated
 * browse and reply counts into the matching bean.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.JiuDianBean;
import com.cyrelor.smartkids.app.task.FindHotelTypeTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import listview.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开心酒店
 * 
 */
public class JiuDianKaiXinActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private MyBroadcastReceiver receiver;

	private View btnBack, btnEdit;
	private TextView tvTitle, btnSearchByCity;
	private XListView listView;
	private JiuDianAdapter adapter;

	private PopCityMenu popMenu;

	private List<JiuDianBean> jiuDianBeans;

	/**
	 * 0 means nationwide and selects the findHotelType endpoint; any other value selects
	 * findByAreaId.
	 */
	protected int urbanArea;

	/**
	 * Id of the last loaded bean, sent as startTime by onLoadMore; it stays unchanged when a
	 * response leaves the list empty.
	 */
	private long last;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);

		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_JIU_DIAN_DETAIL_KAI_XIN");
		registerReceiver(receiver, intentFilter);

		initView();
		setListener();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.kai_xin_you_le_chang));

		btnEdit = findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.GONE);

		btnSearchByCity = (TextView) findViewById(R.id.btn_search_by_city);
		btnSearchByCity.setText("选择城市");
		btnSearchByCity.setVisibility(View.VISIBLE);

		popMenu = new PopCityMenu(this);

		btnBack = findViewById(R.id.btn_app_type_back);
		listView = (XListView) findViewById(R.id.app_list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// jiuDianBeans is still null here, so the adapter starts on its own empty list until the
		// first response replaces it.
		adapter = new JiuDianAdapter(this, jiuDianBeans, false);
		listView.setAdapter(adapter);

		// 将城市设置成全国
		urbanArea = 0;

		// 初始化 jiuDianBeans ，将一些相对的刷新工作放在这里。
		jiuDianBeans = new ArrayList<JiuDianBean>();

		findHotelType(urbanArea, 122, 0, 0l);
	}

	private void findHotelType(int urbanArea, int type, int upDown, long startTime) {
		String url = "";
		if (urbanArea == 0) {
			url = "http://api.example/app/hotelBasic/findHotelType";
		} else {
			url = "http://api.example/app/hotelBasic/findByAreaId";
		}

		startProgressDialog();
		FindHotelTypeTask task = new FindHotelTypeTask(url, urbanArea, type, upDown,
				startTime, new FindHotelTypeTask.FindHotelTypeListener() {
					@Override
					public void doSuccess(JSONObject jobString)
							throws JSONException {
						stopProgressDialog();
						checkFindHotelTypeResponse(jobString);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(JiuDianKaiXinActivity.this,
								"请检查您的网络,或者当前服务器正在维护");
					}
				});
		// Outside the operate time the task is handed to startLogin instead of being executed
		// here.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * Appends to the current list rather than replacing it, so a caller that wants fresh results
	 * must first assign a new empty list, as onRefresh and the city picker do.
	 */
	private void checkFindHotelTypeResponse(JSONObject jobString) {
		List<JiuDianBean> jiuDianBeans = JsonParseUtil
				.parseHotelPopularity(jobString);
		if (CommonUtil.isNotList(jiuDianBeans)) {
			for (JiuDianBean jiuDianBean : jiuDianBeans) {
				this.jiuDianBeans.add(jiuDianBean);
			}
		}
		adapter.setJiuDianBeans(this.jiuDianBeans);

		if (CommonUtil.isNotList(this.jiuDianBeans)) {
			// For example, if the list holds ids 9, 7 and 5 in that order, last becomes 5, and
			// that is what the next load more sends.
			last = this.jiuDianBeans.get(this.jiuDianBeans.size() - 1).getId();
		}

	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener's position runs one ahead of the adapter position, so position - 1
				// picks the tapped bean.
				final JiuDianBean bean = (JiuDianBean) adapter
						.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(JiuDianKaiXinActivity.this,
						JiuDianDetailActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("action", "ACTION_JIU_DIAN_DETAIL_KAI_XIN");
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

				// Menu position 0 becomes area 1, so 0 stays reserved for nationwide.
				urbanArea = position + 1;
				popMenu.closePop();

				// 切换城市的时候需要将相关的集合刷新并让其重新获取
				jiuDianBeans = new ArrayList<JiuDianBean>();
				findHotelType(urbanArea, 122, 0, 0l);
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

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Matches on id and copies only the browse and reply counts, then pushes the same list
			// back into the adapter and sets the adapter again.
			if ("ACTION_JIU_DIAN_DETAIL_KAI_XIN".equals(action)) {
				JiuDianBean jiuDianBean = (JiuDianBean) intent
						.getSerializableExtra("bean");
				if (CommonUtil.isNotList(jiuDianBeans)) {
					for (JiuDianBean bean : jiuDianBeans) {
						if (jiuDianBean.getId() == bean.getId()) {
							bean.setBrowse(jiuDianBean.getBrowse());
							bean.setReplys(jiuDianBean.getReplys());
							break;
						}
					}
					adapter.setJiuDianBeans(jiuDianBeans);
					listView.setAdapter(adapter);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// 刷新就是清空集合，让其重新请求一次数据
		jiuDianBeans = new ArrayList<JiuDianBean>();
		findHotelType(urbanArea, 122, 0, 0l);
		// onLoad runs as soon as the request is started, without waiting for doSuccess or
		// doFailure.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// 这里只用将参数改成最后一个元素的 id 即可，其他什么都不用改动
		findHotelType(urbanArea, 122, 2, last);
		// Load more passes upDown 2 with the cursor, whereas a first page passes 0 and 0.
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
}
