/*
 * Shows the hotel popularity ranking from a single fetch, with refresh and paging turned off.
 * findHotelPopularity runs a HotelPopularityTask whose success callback passes the response to
 * checkHotelPopularityResponse. That method stores the parsed list and hands it to the adapter,
 * which runs in rank mode. A receiver registered in doOnCreate and removed in doOnDestroy copies
 * updated browse and reply counts from a broadcast bean into the matching list entry.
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
import com.cyrelor.smartkids.app.task.HotelPopularityTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.List;

import listview.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人气界面
 * 
 */
public class JiuDianRenQiActivity extends BaseActivity {

	private MyBroadcastReceiver receiver;

	private View btnBack, btnEdit;
	private TextView tvTitle;
	private XListView listView;
	private JiuDianAdapter adapter;

	/**
	 * Null until a response is parsed, and replaced rather than appended to on each parse.
	 */
	private List<JiuDianBean> jiuDianBeans;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);

		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_JIU_DIAN_DETAIL_REN_QI");
		registerReceiver(receiver, intentFilter);

		initView();
		setListener();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.ren_qi));

		btnEdit = findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.GONE);

		btnBack = findViewById(R.id.btn_app_type_back);
		listView = (XListView) findViewById(R.id.app_list_view);
		// With both pulls off, the ranking is fetched once, when the screen is created.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// true selects rank badges for the first ten rows; the null list becomes an empty one
		// inside the adapter.
		adapter = new JiuDianAdapter(this, null, true);
		listView.setAdapter(adapter);

		findHotelPopularity();
	}

	private void findHotelPopularity() {
		String url = "http://api.example/app/hotelBasic/hotelPopularity";

		startProgressDialog();
		HotelPopularityTask task = new HotelPopularityTask(url,
				new HotelPopularityTask.HotelPopularityListener() {
					@Override
					public void doSuccess(JSONObject jobString)
							throws JSONException {
						stopProgressDialog();
						checkHotelPopularityResponse(jobString);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(JiuDianRenQiActivity.this,
								"请检查您的网络,或者当前服务器正在维护");
					}
				});
		// As on the hotel-type screen, outside the operate time the task goes to startLogin.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	private void checkHotelPopularityResponse(JSONObject jobString) {
		jiuDianBeans = JsonParseUtil.parseHotelPopularity(jobString);
		// Only a non-empty parse reaches the adapter; otherwise the adapter keeps its previous
		// list.
		if (CommonUtil.isNotList(jiuDianBeans)) {
			adapter.setJiuDianBeans(jiuDianBeans);
			listView.setAdapter(adapter);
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
				// position - 1 turns the list's position into the adapter position, as on the
				// hotel-type screen.
				final JiuDianBean bean = (JiuDianBean) adapter
						.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(JiuDianRenQiActivity.this,
						JiuDianDetailActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("action", "ACTION_JIU_DIAN_DETAIL_REN_QI");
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
		// Pairs with registerReceiver in doOnCreate.
		unregisterReceiver(receiver);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Matches on id and copies only the browse and reply counts, then rebinds the adapter.
			if ("ACTION_JIU_DIAN_DETAIL_REN_QI".equals(action)) {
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
}
