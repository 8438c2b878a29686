/*
 * Loads nutrition posts of type 413 from the server with HuaTiTanTianTask, turns each JSON entry
 * into a string map in the shared list field, and shows them in a pull-to-refresh XListView
 * through the inner adapter. Pulling down clears the list and loads it again, while pulling up
 * asks for entries after the last held id and appends them. Tapping a row opens
 * YingYangDetailActivity with that row's fields as extras. A receiver, registered in doOnCreate
 * and removed in doOnDestroy, patches a row or reloads the whole list when other screens broadcast
 * changes.
 */
package com.cyrelor.smartkids.app.activity.health.yingyang;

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
 *  孕妈饮食列表
 */
@SuppressLint("InflateParams")
public class YingYangYunMaActivity extends BaseActivity implements XListView.IXListViewListener {
	private ImageUtil imageutil;
	private MyBroadcastReceiver receiver;
	private TextView tvTitle;
	private View btnBack;
	/**
	 * Rows in server order, each one a map of string fields copied from one JSON entry. The
	 * adapter, the item click handler and the receiver all read this field directly, so replacing
	 * it shows up once the adapter is notified.
	 */
	private ArrayList<Map<String, String>> list;
	private XListView listView;
	/**
	 * Stays null until the first successful load creates it, so callers check for null before
	 * notifying it.
	 */
	private HuaTiJinYanAdapter adapter;
	private ImageView newtiezzhi;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.tantianshuodi);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_YING_YANG_TYPE_TWO");
		filter.addAction("ACTION_YING_YANG_EDIT_TWO");
		// The receiver is unregistered in doOnDestroy, so each registration here is paired with
		// exactly one removal.
		this.registerReceiver(receiver, filter);
		// initView must run first, because setListener attaches handlers to the views that
		// initView looks up.
		initView();
		setListener();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText("孕妈饮食");
		btnBack = findViewById(R.id.btn_app_type_back);
		newtiezzhi=(ImageView)this.findViewById(R.id.btn_edit);
		imageutil=new ImageUtil();
		listView = (XListView) findViewById(R.id.tantianshuodi_xListView1);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// Starts the first load as soon as the views exist, so the list fills when the screen
		// opens.
		getdata();
	}
	/**
	 * Fetches the first page for type 413. Results are appended to whatever list holds, so callers
	 * that want a fresh list replace it before calling.
	 */
	private void getdata() {
		String url="http://app.example/smart//health/nutrition/findNutritionList";
		Map<String, String> map=new HashMap<String, String>();
		map.put("nutritionType", "413");
		startProgressDialog();
		HuaTiTanTianTask task=new HuaTiTanTianTask(url,map,listener);
		// When isOutOfOperateTime is true, the task is handed to startLogin instead of being run
		// here.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}
	/** 更新huatiTantianTask响应回调 */
	private HuaTiTanTianTask.HuaTiTanTianlistener listener = new HuaTiTanTianTask.HuaTiTanTianlistener() {
		@Override
		public void doSuccess(JSONObject json) {
			stopProgressDialog();
			saveRequestTime();
			analysisdata(json);
			// The first success creates the adapter and attaches it; every later success only
			// tells the existing adapter that the data changed.
			if(adapter==null){
				adapter=new HuaTiJinYanAdapter();
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void doFaild() {
			stopProgressDialog();
			ToastUtil.showMsg(YingYangYunMaActivity.this, "请检查您的网络,或者当前服务器正在维护");
		}
	};
	/**
	 * Appends the parsed entries to list, creating the list if it is still null. A code other than
	 * 1 leaves the list unchanged. getString throws when a key is missing, which stops the loop.
	 * For example, if the 7th of 10 entries lacks "nick", the first 6 stay added and the rest are
	 * dropped.
	 */
	protected void analysisdata(JSONObject json) {
		if(list==null){
			list=new ArrayList<Map<String,String>>();
		}
		try {
			if(json.getInt("code")==1){
				JSONArray ss=json.getJSONArray("context");
				for(int i = 0;i < ss.length();i++){
					JSONObject object=ss.getJSONObject(i);
					Map<String, String> map2=new HashMap<String, String>();
					map2.put("id", object.getString("id"));
					map2.put("permissions", object.getString("permissions"));
					map2.put("userIdRelation", object.getString("userIdRelation"));
					map2.put("nutritionJudge", object.getString("nutritionJudge"));
					map2.put("nutritionBigImagePath", object.getString("nutritionBigImagePath"));
					map2.put("nick", object.getString("nick"));
					map2.put("note", object.getString("note"));
					map2.put("createDate", object.getString("createDate"));
					map2.put("loginTime", object.getString("loginTime"));
					map2.put("headerBigImgPath", object.getString("headerBigImgPath"));
					map2.put("helpExp", object.getString("helpExp"));
					map2.put("nutritionContent", object.getString("nutritionContent"));
					map2.put("nutritionReplies", object.getString("nutritionReplies"));
					map2.put("nutritionReaders", object.getString("nutritionReaders"));
					map2.put("nutritionType", object.getString("nutritionType"));
					map2.put("nutritionTitle", object.getString("nutritionTitle"));
					map2.put("hasAttention", object.getString("hasAttention"));
					map2.put("hasCollect", object.getString("hasCollect"));
					map2.put("hasAttention", object.getString("hasAttention"));
					list.add(map2);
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
				YingYangYunMaActivity.this.finish();
			}
		});
		newtiezzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(YingYangYunMaActivity.this,NewContentActivity.class);
				// The action string passed along here is one that this screen's receiver reloads
				// the list on.
				intent.putExtra("nutritionType", 413);
				intent.putExtra("action","ACTION_YING_YANG_EDIT_TWO");
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The list view places its header row before the data, so position 1 maps to list
				// index 0.
				Map<String, String> map = list.get(position-1);
				Intent intent = new Intent(YingYangYunMaActivity.this,
						YingYangDetailActivity.class);
				intent.putExtra("helpExp", map.get("helpExp"));
				intent.putExtra("loginTime", map.get("loginTime"));
				intent.putExtra("id", map.get("id"));
				intent.putExtra("userId", map.get("userIdRelation"));
				intent.putExtra("storeUp", map.get("hasCollect"));
				intent.putExtra("userImage", map.get("headerBigImgPath"));
				intent.putExtra("content", map.get("nutritionContent"));
				intent.putExtra("topicType", map.get("nutritionType"));
				intent.putExtra("title", map.get("nutritionTitle"));
				intent.putExtra("permissions", map.get("permissions"));
				intent.putExtra("note", map.get("note"));
				intent.putExtra("bigImagePath", map.get("nutritionBigImagePath"));
				intent.putExtra("userNick", map.get("nick"));
				intent.putExtra("time", map.get("createDate"));
				intent.putExtra("hasAttention", map.get("hasAttention"));
				// This is the action the receiver uses to patch the matching row's counters and
				// flags.
				intent.putExtra("action","ACTION_YING_YANG_TYPE_TWO");
				startActivity(intent);
			}
		});
	}
	/**
	 * Closes both the refresh and load-more indicators. Callers run this right after starting a
	 * request, so the indicators close before the response arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// The adapter reads the list field on every call, so swapping in a new list here and
		// notifying the adapter is enough. Rows stay empty until the response arrives.
		list=new ArrayList<Map<String,String>>();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		getdata();
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		// Asks for more only when CommonUtil.isNotList reports entries, because the request needs
		// the id of the last row.
		if(CommonUtil.isNotList(list)){
			String url="http://app.example/smart//health/nutrition/findNutritionList";
			Map<String, String> map=new HashMap<String, String>();
			map.put("upDown", "2");
			// The last row's id is sent as the cursor together with upDown "2". For example, if
			// the last row's id is "57", the request carries id=57, and the new entries are
			// appended after that row.
			map.put("id", list.get(list.size()-1).get("id"));
			map.put("nutritionType", "413");
			startProgressDialog();
			HuaTiTanTianTask task=new HuaTiTanTianTask(url,map,newlistener);
			if (isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
		}
		onLoad();
		
	}
	/** 更新huatiTantianTask响应回调 */
	private HuaTiTanTianTask.HuaTiTanTianlistener newlistener = new HuaTiTanTianTask.HuaTiTanTianlistener() {
		@Override
		public void doSuccess(JSONObject json) {
			stopProgressDialog();
			saveRequestTime();
			analysisdata(json);
			// The adapter is not null here. Load-more only runs with a non-empty list, and the
			// list is first filled by the initial-load listener, which creates the adapter.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void doFaild() {
			stopProgressDialog();
			ToastUtil.showMsg(YingYangYunMaActivity.this, "请检查您的网络,或者当前服务器正在维护");
		}
	};
	/**
	 * getCount reads list.size() on every call. getItem returns null and getItemId returns 0, so
	 * the click handler reads list itself rather than going through the adapter.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map=list.get(position);
			// Recycled rows are reused, but their child views are looked up again on every call.
			if(convertView==null){
				LayoutInflater inflater=LayoutInflater.from(parent.getContext());
				convertView=inflater.inflate(R.layout.huatitantian_list_item, null);
			}
			//头像
			ImageView itemiv1=(ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv1);
			TextView itemiv3=(TextView) convertView.findViewById(R.id.huatietantian_list_item_iv3);
			ImageView itemiv2=(ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv2);
			ImageView jin=(ImageView) convertView.findViewById(R.id.huatietantian_list_item_jin);
			TextView itemtv1=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv1);
			TextView itemtv2=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv2);
			TextView itemtv3=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv3);
			TextView itemtv4=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv4);
			TextView itemtv5=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv5);
			TextView itemtv6=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv6);
			TextView itemtv7=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv7);
			// Shows the row's 1-based rank in the list.
			itemiv3.setText((position+1)+"");
			// With a non-empty header path, the avatar is loaded from the server base plus that
			// path; otherwise the default head drawable is shown.
			if(CommonUtil.isNotStr(map.get("headerBigImgPath"))){
				String   url="http://app.example/smart/"+map.get("headerBigImgPath");
				imageutil.loadingImagechange(url, itemiv1);
			}else{
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			// The post image is always requested, even when its path is empty.
			String   url1="http://app.example/smart/"+map.get("nutritionBigImagePath");
			imageutil.loadingImagechange(url1, itemiv2);
			itemtv1.setText(map.get("nick"));
			itemtv4.setText(map.get("nutritionTitle"));
			itemtv5.setText(map.get("nutritionReaders"));
			itemtv6.setText(map.get("nutritionReplies"));
			// Parses createDate in the server's full format and shows only month, day, hour and
			// minute.
			itemtv7.setText(CommonUtil.formatDate(CommonUtil.parseTime(map.get("createDate"), "yyyy-MM-dd HH:mm:ss"),"MM-dd HH:mm"));
			setPermissions(itemtv2,map.get("permissions"),map.get("note"));
			setText(itemtv3,map.get("nutritionType"));
			if(!"1".equals(map.get("nutritionJudge"))){//1为加精  其他为不加精
				jin.setVisibility(View.GONE);
			}else{
				jin.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		/**
		 * Integer.parseInt throws on a non-numeric permission. Value 1 shows the administrator
		 * label and value 2 the editor label. Any other number shows the note, or a fixed fallback
		 * text when the note is empty.
		 */
		private void setPermissions(TextView textView,String permission,String note){
			int str=Integer.parseInt(permission);
			switch (str) {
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
				if(CommonUtil.isNotStr(note)){
					textView.setText(note);
				}else{
					textView.setText("宝宝婴儿期");
				}
				break;
			}
		}
		/**
		 * Maps type 412, 413 or 414 to its own colour and bracketed label. Any other value leaves
		 * the TextView as it was, so a recycled row keeps its previous label.
		 */
		public void setText(TextView tv,String string){
			if("412".equals(string)){
				tv.setTextColor(getResources().getColor(R.color.color_type_one));
				tv.setText("【萌宝辅食】");
			}else if("413".equals(string)){
				tv.setTextColor(getResources().getColor(R.color.color_type_two));
				tv.setText("【孕妈饮食】");
			}else if("414".equals(string)){
				tv.setTextColor(getResources().getColor(R.color.color_type_three));
				tv.setText("【趣味料理】");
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
		// Pairs with the registerReceiver call in doOnCreate.
		this.unregisterReceiver(receiver);
	}
	
	/**
	 * For the detail action, it finds the first row whose id matches and overwrites only the
	 * fields whose extras are present, then refreshes the adapter. For the edit action, it
	 * replaces the list and loads it again from the first page.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			if("ACTION_YING_YANG_TYPE_TWO".equals(action)){
				String id = intent.getStringExtra("id");
				for(Map<String, String> map : list){
					if(map.get("id").equals(id)){
						// A missing extra leaves the stored value unchanged, so the sender can
						// update a single counter, such as only the reader count from "browse".
						if(intent.getStringExtra("storeUp")!=null){
							map.put("hasCollect",intent.getStringExtra("storeUp"));
						}
						if(intent.getStringExtra("browse")!=null){
							map.put("nutritionReaders",intent.getStringExtra("browse"));
						}
						if(intent.getStringExtra("replays")!=null){
							map.put("nutritionReplies",intent.getStringExtra("replays"));
						}
						if(intent.getStringExtra("attention")!=null){
							map.put("hasAttention",intent.getStringExtra("attention"));
						}
						break;
					}
				}
				// The adapter is refreshed even when no row's id matched.
				adapter.notifyDataSetChanged();
			}else if("ACTION_YING_YANG_EDIT_TWO".equals(action)){
				list=new ArrayList<Map<String,String>>();
				getdata();
				// the adapter is only created after the first successful load
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			
		}
		
	}
}
