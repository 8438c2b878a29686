/*
 * Shows the sign records carried by the UserBean passed in the intent extra "bean" in an
 * XListView, with a back button that finishes the activity. Data is read before the views are
 * built because the adapter is created from that list, and the listener is attached only after
 * both exist. The lifecycle hooks other than doOnCreate do nothing.
 */
package com.cyrelor.smartkids.app.activity.baby;

import android.os.Bundle;
import android.view.View;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.SignBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.activity.BaseActivity;

import java.util.List;

import listview.XListView;

/**
 * 详细描述: 宝贝历史感受界面
 */
public class BabyHistoryFeelingActivity extends BaseActivity implements XListView.IXListViewListener {

	private View btnBack;
	private XListView listView;
	private HistoryFeelingAdapter adapter;
	private List<SignBean> signBeans;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.baby_history_feeling_activity);
		initDatas();
		initViews();
		setListener();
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

	}

	private void initDatas() {
		// Cast without a check: the intent must carry a UserBean under "bean", or the cast or the
		// getSignBeans call below fails.
		UserBean userBean = (UserBean) getIntent().getSerializableExtra("bean");
		signBeans = userBean.getSignBeans();
	}

	private void initViews() {
		btnBack = findViewById(R.id.btn_back_baby_history_feeling_record);
		listView = (XListView) findViewById(R.id.lv_baby_history_feeling_record);
		listView.setPullLoadEnable(true);
		// Loading more is enabled and pull-to-refresh is disabled, so onRefresh stays empty.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		adapter = new HistoryFeelingAdapter(this, signBeans, false);
		listView.setAdapter(adapter);
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// No further records are fetched here; loading more only stops the refresh and load-more
		// indicators through onLoad.
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
}
