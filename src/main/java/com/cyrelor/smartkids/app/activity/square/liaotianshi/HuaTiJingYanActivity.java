/*
 * Shows a pull-to-refresh list of topic posts from the server, filtered by one of two category
 * codes picked by the boolean "type" extra: 214 when true, 224 when false. getdata builds the
 * request and hands it to HuaTiTanTianTask, which runs it directly or goes through startLogin when
 * isOutOfOperateTime reports true. On success, analysisdata appends each post to the shared list
 * field as a string map, and the inner adapter draws rows straight from that field. onLoadMore
 * requests the next page using the last row's id. A broadcast receiver, registered in doOnCreate
 * and unregistered in doOnDestroy, either patches one row's counters or clears and reloads the
 * list.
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
 *      * 功能：话题风尚
 */
@SuppressLint("InflateParams")
public class HuaTiJingYanActivity extends BaseActivity implements XListView.IXListViewListener{
     
	private View  btnBack,newbtn;
	private XListView listView;
	private HuaTiJinYanAdapter adapter;
	/**
	 * One map per post, keyed by the JSON field names. analysisdata only appends to it; onRefresh
	 * and the edit broadcast swap in a new empty list. The adapter reads this field on every call,
	 * so swapping the reference and notifying is enough for it to see the change.
	 */
	private ArrayList<Map<String, String>> list;
	private TextView tvTitle;
	/**
	 * Read once in initView, defaulting to true. It picks the screen title, the category code sent
	 * in every request, and the int type passed to the new-post screen.
	 */
	private boolean	type;
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tantianshuodi);
		
		// The receiver listens for the two action strings that this screen passes as the "action"
		// extra to the new-post and detail screens.
		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_HUA_TI_FENG_SHANG_TYPE_THEREE");
		intentFilter.addAction("ACTION_HUA_TI_FENG_SHANG_EDIT_THREE");
		registerReceiver(receiver, intentFilter);
		initView();
		setListener();
		
	}
	private ImageUtil imageutil;
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		btnBack = findViewById(R.id.btn_app_type_back);
		newbtn = findViewById(R.id.btn_edit);
		imageutil = new ImageUtil();
		type = getIntent().getBooleanExtra("type", true);
		if (type) {
			tvTitle.setText(getResources().getString(R.string.jing_yan_fen_xiang));
		}else {
			tvTitle.setText(getResources().getString(R.string.meng_bao_gou_wu));
		}
		listView = (XListView) findViewById(R.id.tantianshuodi_xListView1);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		// The first load runs only after listView is found and configured, because the success
		// callback calls setAdapter on it.
		getdata();
	}
	
	private void getdata() {
		String url = "http://server.example/smart/topicBasic/findAllTopic";
		Map<String, String> params = new HashMap<String, String>();

		if (type) {
			
			params.put("type", "214");
		}else {
			
			params.put("type", "224");
		}
		
		startProgressDialog();

		HuaTiTanTianTask huatitantiantask = new HuaTiTanTianTask(url, params, new HuaTiTanTianTask.HuaTiTanTianlistener() {

			@Override
			public void doSuccess(JSONObject obj) {
				stopProgressDialog();
				saveRequestTime();
				analysisdata(obj);
				
				// A fresh adapter is made on each full load. It holds no copy of the data and
				// reads the list field directly.
				adapter = new HuaTiJinYanAdapter();
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
			}

			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(HuaTiJingYanActivity.this, "请检查您的网络,或者当前服务器正在维护");
				
			}
		});
		// The same dispatch is used in onLoadMore: when isOutOfOperateTime is true the task goes
		// to startLogin instead of running now.
		if (isOutOfOperateTime()) {
			startLogin(huatitantiantask);
		} else {
			huatitantiantask.execute();
		}
	
	}
	
	/**
	 * Creates the list lazily and parses rows only when "code" is 1; any other code adds nothing.
	 * Rows go to the end, so load-more pages follow the rows already shown. getString throws
	 * JSONException for a missing key, which ends the loop. For example, with three posts where
	 * the second lacks "note", only the first is added and the trace is printed.
	 */
	protected void analysisdata(JSONObject obj) {
		if (list == null) {
			list = new ArrayList<Map<String,String>>();
		}
		try {
			int code = obj.getInt("code");
			if (code == 1) {
				JSONArray jsonArray = obj.getJSONArray("context");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj1 = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("loginTime", obj1.getString("loginTime"));
					map.put("userNick", obj1.getString("userNick"));
					map.put("userBigImage", obj1.getString("userBigImage"));
					map.put("storeUp", obj1.getString("storeUp"));
					map.put("readers", obj1.getString("readers"));
					map.put("helpExp", obj1.getString("helpExp"));
					map.put("topicType", obj1.getString("topicType"));
					map.put("title", obj1.getString("title"));
					map.put("time", obj1.getString("time"));
					map.put("userId", obj1.getString("userId"));
					map.put("permissions", obj1.getString("permissions"));
					map.put("note", obj1.getString("note"));
					map.put("content", obj1.getString("content"));
					map.put("bigImagePath", obj1.getString("bigImagePath"));
					map.put("id", obj1.getString("id"));
					map.put("replays", obj1.getString("replays"));
					map.put("attention", obj1.getString("attention"));
					map.put("judge", obj1.getString("judge"));
					list.add(map);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		//新建发帖
		newbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuaTiJingYanActivity.this, AddContentActivity.class);
				// Sent as an int here, while the list requests send the same codes as strings.
				if (type) {
					
					intent.putExtra("type", 214);
				}else {
					
					intent.putExtra("type", 224);
				}
				// This is the action the receiver handles by clearing the list and reloading it.
				intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_EDIT_THREE");
				startActivity(intent);
			}
		});
		//单个Ituem点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// position - 1 skips the list header
				Map<String, String> map = list.get(position-1);
				
				// Every field except readers, replays and judge is forwarded. The detail screen
				// also gets the action that the receiver treats as a counter update for this
				// post's id.
				Intent intent = new Intent(HuaTiJingYanActivity.this, HuaTiFengShangDetailActivity.class);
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
				intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_TYPE_THEREE");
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
		// Pairs with the registerReceiver call in doOnCreate.
		unregisterReceiver(receiver);
	}
	// 结束刷新和加载状态
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// onRefresh and onLoadMore call this right after starting a request. The header and footer
		// spinners therefore stop at once, and the progress dialog covers the wait for the
		// response.
		listView.setRefreshTime("刚刚");
		
		
	}
	@Override
	public void onRefresh() {
		// The list is cleared before fetching so the reloaded rows are not appended after the old
		// ones. Notifying makes an existing adapter show an empty list in the meantime.
		list = new ArrayList<Map<String,String>>();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getdata();
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		// A page is requested only when CommonUtil.isNotList accepts the list. Otherwise only the
		// loading indicators are stopped.
		if (CommonUtil.isNotList(list)) {
			//网络获取数据
			String url = "http://server.example/smart/topicBasic/findAllTopic";
			Map<String, String> params = new HashMap<String, String>();
			// Paging is keyed on the last row: if that row's id is "57", the request sends
			// upDown=2, id=57 and the current type. The returned rows are appended by
			// analysisdata.
			params.put("upDown", "2");
			params.put("id", list.get(list.size()-1).get("id"));
			if (type) {
				
				params.put("type", "214");
			}else {
				
				params.put("type", "224");
			}
			
			startProgressDialog();
			
			HuaTiTanTianTask huatitantiantask = new HuaTiTanTianTask(url, params, new HuaTiTanTianTask.HuaTiTanTianlistener() {
				
				@Override
				public void doSuccess(JSONObject obj) {
					stopProgressDialog();
					saveRequestTime();
					analysisdata(obj);
					// Reuses the adapter created by the first successful full load instead of
					// making a new one.
					adapter.notifyDataSetChanged();
					
				}
				
				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(HuaTiJingYanActivity.this, "请检查您的网络,或者当前服务器正在维护");
					
				}
			});
			if (isOutOfOperateTime()) {
				startLogin(huatitantiantask);
			} else {
				huatitantiantask.execute();
			}
			
		}
		onLoad();
	}
	
	/**
	 * getItem returns null and getItemId returns 0, so callers read rows from the list field
	 * directly, as the click handler does.
	 */
	private class HuaTiJinYanAdapter extends BaseAdapter{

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
		public View getView(int position, View view, ViewGroup parent) {
			// Here position counts data rows only. The header offset applies only to positions in
			// the click listener. A recycled row view is reused, and every child below is reset
			// for the current row.
			Map<String, String> map = list.get(position);
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.huatitantian_list_item, null);
			}
			ImageView itemiv1 = (ImageView) view.findViewById(R.id.huatietantian_list_item_iv1);
			TextView itemiv3 = (TextView) view.findViewById(R.id.huatietantian_list_item_iv3);
			ImageView itemiv2 = (ImageView) view.findViewById(R.id.huatietantian_list_item_iv2);
			ImageView jin = (ImageView) view.findViewById(R.id.huatietantian_list_item_jin);
			// The marker is shown only for judge "1" and hidden otherwise, so a recycled row never
			// keeps a stale marker.
			if ("1".equals(map.get("judge"))) {
				jin.setVisibility(View.VISIBLE);
			}else {
				jin.setVisibility(View.GONE);
			}
			TextView itemtv1 = (TextView) view.findViewById(R.id.huatietantian_list_item_tv1);
			TextView itemtv2 = (TextView) view.findViewById(R.id.huatietantian_list_item_tv2);
			TextView itemtv3 = (TextView) view.findViewById(R.id.huatietantian_list_item_tv3);
			TextView itemtv4 = (TextView) view.findViewById(R.id.huatietantian_list_item_tv4);
			TextView itemtv5 = (TextView) view.findViewById(R.id.huatietantian_list_item_tv5);
			TextView itemtv6 = (TextView) view.findViewById(R.id.huatietantian_list_item_tv6);
			TextView itemtv7 = (TextView) view.findViewById(R.id.huatietantian_list_item_tv7);
			
			
			// A one-based rank: the first data row shows "1".
			itemiv3.setText(position+1 +"");
			// Both image fields hold paths relative to the server base. The avatar falls back to a
			// drawable, and the post image is hidden when its path is empty.
			if (CommonUtil.isNotStr(map.get("userBigImage"))) {
				imageutil.loadingImagechange("http://server.example/smart/"+map.get("userBigImage"), itemiv1);
			}else {
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			
			if (CommonUtil.isNotStr(map.get("bigImagePath"))) {
				itemiv2.setVisibility(View.VISIBLE);
				imageutil.loadingImagechange("http://server.example/smart/"+map.get("bigImagePath"), itemiv2);
			}else {
				itemiv2.setVisibility(View.GONE);
			}
			
			itemtv1.setText(map.get("userNick"));
			
			setPermissions(itemtv2,map.get("permissions"),map.get("note"));
			
			setText(itemtv3, map.get("topicType"));
			
			// An empty title falls back to the post content.
			if (CommonUtil.isNotStr(map.get("title"))) {
				itemtv4.setText(map.get("title"));
			}else {
				itemtv4.setText(map.get("content"));
			}
			
			itemtv5.setText(map.get("readers"));
			itemtv6.setText(map.get("replays"));
			// The server timestamp is parsed as yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm,
			// dropping the year and seconds.
			itemtv7.setText(CommonUtil.formatDate(CommonUtil.parseTime(map.get("time") , "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			
			return view;
		}
		/**
		 * permissions must parse as an int, or parseInt throws NumberFormatException. 1 and 2 get
		 * fixed labels and colours. Any other value uses the third colour and shows note, or a
		 * default label when note is empty.
		 */
		private void setPermissions(TextView view,String permissions,String note){
			int intPermissions = Integer.parseInt(permissions);
			switch (intPermissions) {
			case 1:
				view.setText("管理员");
				view.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
				break;
			case 2:
				view.setText("萌宝小编");
				view.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
				break;

			default:
				view.setBackgroundColor(getResources().getColor(R.color.color_permissions_other_bg));
				if (CommonUtil.isNotStr(note)) {
					view.setText(note);
				}else {
					view.setText("宝宝婴儿期");
				}
				break;
			}
			
		}
		
		/**
		 * Maps six category codes to bracketed labels and colours: 212 and 222 use the first
		 * colour, 213 and 223 the second, and 214 and 224 the third. Any other code leaves the
		 * view's text and colour as they were.
		 */
		public void setText(TextView view,String s){
			if ("212".equals(s)) {
				view.setTextColor(getResources().getColor(R.color.color_type_one));
				view.setText("【谈天说地】");
			}else if ("213".equals(s)) {
				view.setTextColor(getResources().getColor(R.color.color_type_two));
				view.setText("【感情驿站】");
			}else if ("214".equals(s)) {
				view.setTextColor(getResources().getColor(R.color.color_type_three));
				view.setText("【经验分享】");
			}else if ("222".equals(s)) {
				view.setTextColor(getResources().getColor(R.color.color_type_one));
				view.setText("【职场风向】");
			}else if ("223".equals(s)) {
				view.setTextColor(getResources().getColor(R.color.color_type_two));
				view.setText("【流行时尚】");
			}else if ("224".equals(s)) {
				view.setTextColor(getResources().getColor(R.color.color_type_three));
				view.setText("【萌宝购物】");
			}
		}
		
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String resultAction = intent.getAction();
			// Finds the first row whose id matches and overwrites only the counters whose extras
			// are non-null. The "browse" extra is stored under the "readers" key, which is what
			// the row's read count shows.
			if ("ACTION_HUA_TI_FENG_SHANG_TYPE_THEREE".equals(resultAction)) {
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
				// Assumes the adapter already exists, meaning a full load has succeeded before
				// this broadcast arrives.
				adapter.notifyDataSetChanged();
			}else if ("ACTION_HUA_TI_FENG_SHANG_EDIT_THREE".equals(resultAction)) {
				// Clears the list and reloads the current category from the start, the same way
				// onRefresh does.
				list = new ArrayList<Map<String,String>>();
				getdata();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}

	
	

}
