/*
 * Shows a pull-to-refresh list of discussion topics from the server for one of two categories,
 * chosen by the boolean "type" extra (true sends "212", false sends "222"). getdata loads the
 * first page and onLoadMore asks for the next one, keyed on the last row's id. Both pass the JSON
 * response to analysisdata, which appends rows to the shared list of string maps that the inner
 * adapter draws. A broadcast receiver, registered in doOnCreate and unregistered in doOnDestroy,
 * either patches counters on one row or clears the list and reloads it. Each request goes to
 * startLogin instead of running directly whenever isOutOfOperateTime returns true.
 */
package com.cyrelor.smartkids.app.activity.square.liaotianshi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.HuaTiTanTianTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import listview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getView inflates list rows with a null parent, which this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class HuaTiTanTianActivity extends BaseActivity implements XListView.IXListViewListener{

	private TextView tvTitle;
	private View btnBack;
	private View newbtn;
	private XListView listView;
	/**
	 * Rows shared by the adapter, the receiver and the click handler; null until the first parse,
	 * and replaced with a new instance rather than cleared on refresh or reload.
	 */
	private ArrayList<Map<String, String>> list;
	/**
	 * Stays null until the first successful first-page load creates it.
	 */
	private HuaTiTanTianAdapter adapter;
	private MyBroadcastReceiver receiver;
	private ImageUtil imageutil;
	/**
	 * Selects the category everywhere: the title, the request "type" value, the extra passed to
	 * the add screen.
	 */
	private boolean type;
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tantianshuodi);
		
		// The two action names are the same strings this screen hands to the detail and add
		// screens, so their broadcasts come back here.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HUA_TI_FENG_SHANG_TYPE_ONE");
		filter.addAction("ACTION_HUA_TI_FENG_SHANG_EDIT_ONE");
		registerReceiver(receiver, filter);
		
		initView();
		
		setListener();
	}

	private void initView(){
		
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		btnBack = findViewById(R.id.btn_app_type_back);
		newbtn = findViewById(R.id.btn_edit);
		
		imageutil = new ImageUtil();
		// A missing extra defaults to true, the "212" category.
		type = getIntent().getBooleanExtra("type", true);
		if (type) {
			tvTitle.setText(getResources().getString(R.string.tan_tian_shuo_di));
		}else{
			tvTitle.setText(getResources().getString(R.string.zhi_chang_feng_xiang));
		}
		listView = (XListView) findViewById(R.id.tantianshuodi_xListView1);
		listView.setPullLoadEnable(true);// 加载更多
		listView.setPullRefreshEnable(true);// 下拉刷新
		listView.setXListViewListener(this);
		
		// Runs last because the request callbacks use listView, which must already be assigned.
		getdata();
		
	}
	
	/**
	 * No paging parameters are sent, so the server returns the first page.
	 */
	private void getdata(){

		String url = "http://api.example/smart/topicBasic/findAllTopic";
		Map<String, String> map = new HashMap<String, String>();
		if (type) {
			map.put("type", "212");
		}else{
			map.put("type", "222");
		}
		
		// The dialog started here is stopped in both the success and the failure callback.
		startProgressDialog();
		HuaTiTanTianTask task = new HuaTiTanTianTask(url, map, new HuaTiTanTianTask.HuaTiTanTianlistener() {
			
			@Override
			public void doSuccess(JSONObject json) {
				stopProgressDialog();
				saveRequestTime();
				analysisdata(json);
				// The first success creates and attaches the adapter; later ones only notify,
				// because the adapter reads the list field on every call.
				if (adapter == null) {
					
					adapter = new HuaTiTanTianAdapter();
					listView.setAdapter(adapter);
					
				}else{
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(HuaTiTanTianActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		
		
		// When the operate time has run out, the unstarted task is handed to startLogin instead of
		// being executed here.
		if (isOutOfOperateTime()) {
			
			startLogin(task);
			
		}else{
			task.execute();
		}

	}
	
	/**
	 * Appends rows and never clears. Rows are added only when "code" is 1, and every value is
	 * stored as a string. A JSONException from a missing key ends the loop: for three items where
	 * the second lacks "note", only the first is kept.
	 */
	protected void analysisdata(JSONObject json) {
		
		if (list == null) {
			list = new ArrayList<Map<String,String>>();
		}
		try {
			int code = json.getInt("code");
			if (code == 1) {
				JSONArray jsonarray = json.getJSONArray("context");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject item = jsonarray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("loginTime", item.getString("loginTime"));
					map.put("userNick", item.getString("userNick"));
					map.put("userBigImage", item.getString("userBigImage"));
					map.put("storeUp", item.getString("storeUp"));
					map.put("attention", item.getString("attention"));
					map.put("readers", item.getString("readers"));
					map.put("helpExp", item.getString("helpExp"));
					map.put("topicType", item.getString("topicType"));
					map.put("title", item.getString("title"));
					map.put("time", item.getString("time"));
					map.put("userId", item.getString("userId"));
					map.put("permissions", item.getString("permissions"));
					map.put("note", item.getString("note"));
					map.put("content", item.getString("content"));
					map.put("bigImagePath", item.getString("bigImagePath"));
					map.put("id", item.getString("id"));
					map.put("replays", item.getString("replays"));
					map.put("judge", item.getString("judge"));
					list.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Called right after a request is started rather than when it completes, so the pull
	 * indicators stop before the data arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		
		// A new empty list plus a notify empties the screen before getdata refills it.
		list = new ArrayList<Map<String,String>>();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		getdata();
		
		onLoad();
		
	}

	@Override
	public void onLoadMore() {
		
		// Paging needs a last row, so no request is made unless CommonUtil.isNotList accepts the
		// list. With ten rows whose last id is "57", the request carries id=57 and upDown=2.
		if (CommonUtil.isNotList(list)) {
			
			String url = "http://api.example/smart/topicBasic/findAllTopic";
			Map<String, String> map = new HashMap<String, String>();
			map.put("upDown", "2");
			map.put("id", list.get(list.size()-1).get("id"));
			
			if (type) {
				map.put("type", "212");
			}else{
				map.put("type", "222");
			}
			startProgressDialog();
			HuaTiTanTianTask task = new HuaTiTanTianTask(url, map, new HuaTiTanTianTask.HuaTiTanTianlistener() {
				
				@Override
				public void doSuccess(JSONObject json) {
					stopProgressDialog();
					saveRequestTime();
					// New rows are appended after the existing ones, so the list grows page by
					// page.
					analysisdata(json);
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(HuaTiTanTianActivity.this, "请检查您的网络，或者服务器正在维护");
				}
			});
			if (isOutOfOperateTime()) {
				
				startLogin(task);
				
			}else{
				task.execute();
			}
		}
		// Runs whether or not a request was started, so the footer always resets.
		onLoad();
	}
	
	private void setListener(){
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		newbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuaTiTanTianActivity.this, AddContentActivity.class);
				if (type) {
					// Sent as an int here, while the request maps carry the same codes as strings.
					intent.putExtra("type", 212);
				}else{
					intent.putExtra("type", 222);
				}
				// Names the action this screen's receiver reloads on, so the add screen can
				// trigger a full refresh here.
				intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_EDIT_ONE");
				startActivity(intent);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list view's header takes the first position
				position-=1;
				// Tapping the first row arrives as position 1, which becomes index 0 in list.
				Map<String, String> map = list.get(position);
				Intent intent = new Intent(HuaTiTanTianActivity.this, HuaTiFengShangDetailActivity.class);
				intent.putExtra("helpExp", map.get("helpExp"));
				intent.putExtra("loginTime", map.get("loginTime"));
				intent.putExtra("id", map.get("id"));
				intent.putExtra("userId", map.get("userId"));
				intent.putExtra("storeUp", map.get("storeUp"));
				intent.putExtra("attention", map.get("attention"));
				intent.putExtra("userImage", map.get("userBigImage"));
				intent.putExtra("content", map.get("content"));
				intent.putExtra("topicType", map.get("topicType"));
				intent.putExtra("title", map.get("title"));
				intent.putExtra("permissions", map.get("permissions"));
				intent.putExtra("note", map.get("note"));
				intent.putExtra("bigImagePath", map.get("bigImagePath"));
				intent.putExtra("userNick", map.get("userNick"));
				intent.putExtra("time", map.get("time"));
				// Lets the detail screen send back updated counters for this row through the
				// receiver.
				intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_TYPE_ONE");
				startActivity(intent);
				
			}
		});
		
	}
	
	/**
	 * Reads the outer list field on every call, so a replaced list shows after a notify. getItem
	 * and getItemId return fixed placeholder values.
	 */
	private class HuaTiTanTianAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			if (convertView == null) {
				// Recycled rows are reused; child views are looked up again on every call.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.huatitantian_list_item, null);
			}
			ImageView itemiv1 = (ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv1);
			TextView itemiv3 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_iv3);
			ImageView itemiv2 = (ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv2);
			ImageView jin = (ImageView) convertView.findViewById(R.id.huatietantian_list_item_jin);
			// A judge value of exactly "1" shows the extra marker image; anything else hides it.
			if ("1".equals(map.get("judge"))) {
				jin.setVisibility(View.VISIBLE);
			}else{
				jin.setVisibility(View.GONE);
			}
			
			TextView itemtv1 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv1);
			TextView itemtv2 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv2);
			TextView itemtv3 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv3);
			TextView itemtv4 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv4);
			TextView itemtv5 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv5);
			TextView itemtv6 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv6);
			TextView itemtv7 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv7);
			
			// Shows a 1-based rank, so position 0 displays "1".
			itemiv3.setText((position+1)+"");
			// Image paths are relative and get prefixed with the server base; an empty avatar path
			// falls back to the default head image.
			if (CommonUtil.isNotStr(map.get("userBigImage"))) {
				String url = "http://api.example/smart/"+map.get("userBigImage");
				imageutil.loadingImagechange(url, itemiv1);
			}else{
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			
			if (CommonUtil.isNotStr(map.get("bigImagePath"))) {
				itemiv2.setVisibility(View.VISIBLE);
				String url = "http://api.example/smart/"+map.get("bigImagePath");
				imageutil.loadingImagechange(url, itemiv2);
			}else{
				itemiv2.setVisibility(View.GONE);
			}
			
			itemtv1.setText(map.get("userNick"));
			setPermissions(itemtv2, map.get("permissions"), map.get("note"));
			setText(itemtv3, map.get("topicType"));
			// Rows with an empty title show their content text instead.
			if (CommonUtil.isNotStr(map.get("title"))) {
				itemtv4.setText(map.get("title"));
			}else{
				itemtv4.setText(map.get("content"));
			}
			itemtv5.setText(map.get("readers"));
			itemtv6.setText(map.get("replays"));
			// Reparses the "yyyy-MM-dd HH:mm:ss" time and shows only month, day, hour and minute.
			itemtv7.setText(CommonUtil.formatDate(CommonUtil.parseTime(map.get("time"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			return convertView;
		}
		
		
		/**
		 * Integer.parseInt throws on a non-numeric permissions value. Levels 1 and 2 get fixed
		 * labels and their own colours; any other level uses the third colour and shows the note,
		 * or a fixed fallback text when the note is empty.
		 */
		private void setPermissions(TextView textView, String type, String s){
			int t = Integer.parseInt(type);
			switch (t) {
			case 1:
				textView.setText("管理员");
				textView.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
				break;
			case 2: 
				textView.setText("萌宝小编");
				textView.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
				break;
			default:
				textView.setBackgroundColor(getResources().getColor(R.color.color_permissions_other_bg));
				if (CommonUtil.isNotStr(s)) {
					textView.setText(s);
				}else{
					textView.setText("宝宝婴儿期");
				}
				break;
			}
			
		}
		
		/**
		 * Maps six topic codes to a label and one of three colours, with the same colours reused
		 * across the 21x and 22x groups. An unmatched code leaves whatever text and colour the
		 * recycled view last held.
		 */
		public void setText(TextView textView , String type){
			if ("212".equals(type)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_one));
				textView.setText("【谈天说地】");
			}else if ("213".equals(type)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_two));
				textView.setText("【感情驿站】");
			}else if ("214".equals(type)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_three));
				textView.setText("【经验分享】");
			}else if ("222".equals(type)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_one));
				textView.setText("【职场风向】");
			}else if ("223".equals(type)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_two));
				textView.setText("【流行时尚】");
			}else if ("224".equals(type)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_three));
				textView.setText("【萌宝购物】");
			}
		}
		
	}
	
	
	/**
	 * Handles the two actions registered in doOnCreate.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Updates only the first row whose id matches, and overwrites only the extras present;
			// the "browse" extra goes into "readers".
			if ("ACTION_HUA_TI_FENG_SHANG_TYPE_ONE".equals(action)) {
				String id = intent.getStringExtra("id");
				for (Map<String, String> map : list) {
					if (map.get("id").equals(id)) {
						if (intent.getStringExtra("storeUp") != null) {
							map.put("storeUp", intent.getStringExtra("storeUp"));
						}
						if (intent.getStringExtra("browse") != null) {
							map.put("readers", intent.getStringExtra("browse"));
						}
						if (intent.getStringExtra("replays") != null) {
							map.put("replays", intent.getStringExtra("replays"));
						}
						if (intent.getStringExtra("attention") != null) {
							map.put("attention", intent.getStringExtra("attention"));
						}
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}else if ("ACTION_HUA_TI_FENG_SHANG_EDIT_ONE".equals(action)) {
				// Replaces the list and refetches the first page; the notify below shows it empty
				// until the response arrives.
				list = new ArrayList<Map<String,String>>();
				getdata();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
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
		// Pairs with the registration in doOnCreate so the receiver does not outlive the screen.
		unregisterReceiver(receiver);
	}
	
	

}
