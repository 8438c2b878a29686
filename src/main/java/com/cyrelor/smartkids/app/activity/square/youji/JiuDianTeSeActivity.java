/*
 * Shows a pull-to-refresh list of hotels of one fixed type, optionally narrowed to a city picked
 * from PopCityMenu. The first load, a refresh and a city choice all start a new list and call
 * findHotelType, which picks the endpoint from urbanArea and runs a FindHotelTypeTask. On success,
 * checkFindHotelTypeResponse appends the parsed page, gives the list to the adapter and records
 * the last id, which load-more sends back as its cursor. Tapping a row opens JiuDianDetailActivity
 * with the bean and an action string. A receiver registered for that action in doOnCreate, and
 * unregistered in doOnDestroy, copies browse and reply counts back into the matching bean.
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

public class JiuDianTeSeActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView listView;
	/**
	 * Shared result list: it is replaced rather than cleared on a refresh or a city change, and
	 * each page response appends to it.
	 */
	private List<JiuDianBean> jiuDianBeans;
	private JiuDianAdapter adapter;
	private TextView tvTitle,btnSearchByCity;
	private View btnBack,btnEdit;
	private MyBroadcastReceiver receiver;
	//记录上一页最后一个酒店的id
	private long last;
	/**
	 * 0 means no city is chosen; otherwise it is the city menu position plus one.
	 */
	protected int urbanArea;
	private PopCityMenu popMenu;
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		// Registered before any row can open the detail screen, so broadcasts sent for this action
		// reach the list.
		receiver=new MyBroadcastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("ACTION_JIU_DIAN_DETAIL_TE_SE");
		registerReceiver(receiver, filter);
		initView();
		setListener();
	}

	private void initView() {
		tvTitle=(TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.te_se_qin_zi_jian));
		btnEdit=findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.GONE);
		btnSearchByCity=(TextView) findViewById(R.id.btn_search_by_city);
		btnSearchByCity.setText("选择城市");
		btnSearchByCity.setVisibility(View.VISIBLE);
		popMenu = new PopCityMenu(this);
		btnBack=findViewById(R.id.btn_app_type_back);
		listView=(XListView) findViewById(R.id.app_list_view);
		// With both gestures enabled, XListView calls this activity's onRefresh and onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// The list reaches the adapter later, through setJiuDianBeans in
		// checkFindHotelTypeResponse.
		adapter=new JiuDianAdapter(this, jiuDianBeans, false);
		listView.setAdapter(adapter);
		urbanArea=0;
		// The list must exist before the first response appends to it.
		jiuDianBeans=new ArrayList<JiuDianBean>();
		// First load: no city, type id 124, upDown 0 and id 0.
		findHotelType(urbanArea, 124, 0, 0);
	}
	
	private void findHotelType(int urbanArea,int typeId,int upDown,long id){
		String url=null;
		//0表示未选择城市
		if (urbanArea==0) {
			url="http://hotels.example/smart/hotelBasic/findHotelType";
		}else {
			url="http://hotels.example/smart/hotelBasic/findByAreaId";
		}
		// Both callbacks close this dialog.
		startProgressDialog();
		FindHotelTypeTask task=new FindHotelTypeTask(url, urbanArea, typeId, upDown, id,new FindHotelTypeTask.FindHotelTypeListener() {
			
			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(JiuDianTeSeActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
			
			@Override
			public void doSuccess(JSONObject response) throws JSONException {
				stopProgressDialog();
				checkFindHotelTypeResponse(response);
			}
		});
		// When isOutOfOperateTime is true, the task goes to startLogin instead of being executed
		// here.
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
	}

	private void checkFindHotelTypeResponse(JSONObject response) {
		// Beans are appended only when CommonUtil.isNotList accepts the parsed list, but the
		// adapter is refreshed either way.
		List<JiuDianBean> lists=JsonParseUtil.parseHotelPopularity(response);
		if (CommonUtil.isNotList(lists)) {
			for (JiuDianBean jiuDianBean : lists) {
				jiuDianBeans.add(jiuDianBean);
			}
		}
		adapter.setJiuDianBeans(jiuDianBeans);
		if (CommonUtil.isNotList(jiuDianBeans)) {
			// Cursor for paging: if the list now ends with id 57, the next onLoadMore requests
			// with id 57.
			last=jiuDianBeans.get(jiuDianBeans.size()-1).getId();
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Row positions are shifted by one, so position 1 reads adapter item 0.
				JiuDianBean jiuDianBean=adapter.getItem(position-1);
				Intent intent=new Intent();
				intent.setClass(JiuDianTeSeActivity.this, JiuDianDetailActivity.class);
				intent.putExtra("bean", jiuDianBean);
				// The receiver registered in doOnCreate listens for this same action string.
				intent.putExtra("action", "ACTION_JIU_DIAN_DETAIL_TE_SE");
				startActivity(intent);
			}
		});
		btnSearchByCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The button toggles the popup: a second tap closes it.
				 if(popMenu.getStatue()){
					 popMenu.closePop();
				 }else{
					 popMenu.showPop(btnSearchByCity);
				 }
				
			}
		});
		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                btnSearchByCity.setText(popMenu.getItem(position));
                // Adding one keeps 0 reserved for "no city". For example, tapping the third city
                // gives 3, which switches the request to findByAreaId.
                urbanArea=position+1;
                popMenu.closePop();
                // A fresh list keeps the new city's hotels from being appended to the old results.
                jiuDianBeans = new ArrayList<JiuDianBean>();
        		findHotelType(urbanArea, 124, 0, 0);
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


	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if ("ACTION_JIU_DIAN_DETAIL_TE_SE".equals(action)) {
				// Finds the first bean with the same id, copies its browse and reply counts, then
				// resets the adapter so the rows redraw.
				JiuDianBean jiuDianBean=(JiuDianBean) intent.getSerializableExtra("bean");
				if (CommonUtil.isNotList(jiuDianBeans)) {
					for (JiuDianBean jiuDianBean2 : jiuDianBeans) {
						if (jiuDianBean.getId() == jiuDianBean2.getId()) {
							jiuDianBean2.setBrowse(jiuDianBean.getBrowse());
							jiuDianBean2.setReplys(jiuDianBean.getReplys());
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
		// A refresh restarts from upDown 0 and id 0, exactly like the first load.
		jiuDianBeans = new ArrayList<JiuDianBean>();
		findHotelType(urbanArea, 124, 0, 0);
		// Stops both pull indicators as soon as the request starts, without waiting for the
		// response.
		onLoad();
		
	}

	@Override
	public void onLoadMore() {
		// Load-more sends upDown 2 with the id of the last hotel shown.
		findHotelType(urbanArea, 124, 2, last);
		onLoad();
		
	}
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	

}
