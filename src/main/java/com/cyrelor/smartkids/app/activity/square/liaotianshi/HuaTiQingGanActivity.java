/*
 * Shows a pull-to-refresh, paged list of forum topics from one of two categories, chosen by the
 * boolean "type" extra: true requests category 213 and false requests 223. getdata sends the
 * category to the topic endpoint through HuaTiTanTianTask, analysisdata appends each returned
 * topic to the shared list as a map of strings, and the inner adapter draws that list. onLoadMore
 * asks for the rows after the last loaded id, while onRefresh and the edit broadcast replace the
 * list and reload the first page. A receiver registered in doOnCreate and unregistered in
 * doOnDestroy updates one topic's counters or triggers a reload.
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

@SuppressLint("InflateParams")
public class HuaTiQingGanActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	/**
	 * True selects category 213 and the qing_gan_yi_zhan title, false selects 223. It is read once
	 * in initView and defaults to true when the extra is absent.
	 */
	private boolean type;
	/**
	 * Each row holds the string fields copied in analysisdata. Refresh and the edit broadcast
	 * assign a new list rather than clearing this one, so the adapter always reads whichever list
	 * the field holds at the time.
	 */
	private ArrayList<Map<String, String>> list;
	/**
	 * Null until the first successful load, because only getdata's success callback creates it.
	 */
	private HuaTiQingGanAdapter adapter;
	private ImageUtil imageutil;
	private TextView tvTitle;
	private View btnBack;
	private View newbtn;
	private MyBroadcastReceiver receiver;
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tantianshuodi);
		receiver = new MyBroadcastReceiver();
		// Both actions are strings this screen hands to AddContentActivity and the detail screen,
		// so broadcasts using them are routed back to MyBroadcastReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HUA_TI_FENG_SHANG_TYPE_TWO");
		filter.addAction("ACTION_HUA_TI_FENG_SHANG_EDIT_TWO");
		registerReceiver(receiver, filter);
		initView();
		setListener();
	}

	

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		btnBack = findViewById(R.id.btn_app_type_back);
		newbtn = findViewById(R.id.btn_edit);
		imageutil = new ImageUtil();
		type = getIntent().getBooleanExtra("type", true);
		if (type) {
			tvTitle.setText(getResources().getString(R.string.qing_gan_yi_zhan));
		} else {
			tvTitle.setText(getResources().getString(R.string.liu_xing_shi_shang));
		}
		listView = (XListView) findViewById(R.id.tantianshuodi_xListView1);
		// Both pull gestures are enabled, and this activity receives them through onRefresh and
		// onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		getdata();
	}

	private void getdata() {

		String url = "http://server.example/smart/topicBasic/findAllTopic";
		Map<String, String> map = new HashMap<String, String>();
		if (type) {
			map.put("type", "213");
		} else {
			map.put("type", "223");
		}
		startProgressDialog();
		// On every success a new adapter is built and set on the list view. Because analysisdata
		// appends, callers that want only the first page must replace list before calling getdata.
		HuaTiTanTianTask task = new HuaTiTanTianTask(url, map, new HuaTiTanTianTask.HuaTiTanTianlistener() {
			@Override

			public void doSuccess(JSONObject json) {
				stopProgressDialog();
				saveRequestTime();
				analysisdata(json);
				adapter = new HuaTiQingGanAdapter();
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
			}

			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(HuaTiQingGanActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		// Once the operate time has run out, the task is passed to startLogin instead of being
		// executed here.
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
	}

	/**
	 * Appends to list and creates it if it is null. A response is read only when code is 1; any
	 * other code adds no rows. getString throws JSONException on a missing key, which ends the
	 * loop. For example, with ten items where item 4 lacks "judge", items 0 to 3 stay in the list
	 * and the rest are dropped.
	 */
	protected void analysisdata(JSONObject json) {
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
		}

		try {
			if (json.getInt("code") == 1) {
				JSONArray huatiqinggan = json.getJSONArray("context");
				for (int i = 0; i < huatiqinggan.length(); i++) {
					JSONObject jsonhuatiqinggan = huatiqinggan.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("loginTime", jsonhuatiqinggan.getString("loginTime"));
					map.put("userNick", jsonhuatiqinggan.getString("userNick"));
					map.put("userBigImage", jsonhuatiqinggan.getString("userBigImage"));
					map.put("storeUp", jsonhuatiqinggan.getString("storeUp"));
					map.put("attention", jsonhuatiqinggan.getString("attention"));
					map.put("readers", jsonhuatiqinggan.getString("readers"));
					map.put("helpExp", jsonhuatiqinggan.getString("helpExp"));
					map.put("topicType", jsonhuatiqinggan.getString("topicType"));
					map.put("title", jsonhuatiqinggan.getString("title"));
					map.put("time", jsonhuatiqinggan.getString("time"));
					map.put("userId", jsonhuatiqinggan.getString("userId"));
					map.put("permissions", jsonhuatiqinggan.getString("permissions"));
					map.put("note", jsonhuatiqinggan.getString("note"));
					map.put("content", jsonhuatiqinggan.getString("content"));
					map.put("bigImagePath", jsonhuatiqinggan.getString("bigImagePath"));
					map.put("id", jsonhuatiqinggan.getString("id"));
					map.put("replays", jsonhuatiqinggan.getString("replays"));
					map.put("judge", jsonhuatiqinggan.getString("judge"));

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
		newbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The category is passed as an int here, while the request map carries it as a
				// string.
				Intent intent = new Intent(HuaTiQingGanActivity.this, AddContentActivity.class);
				if (type) {
					intent.putExtra("type", 213);
				} else {
					intent.putExtra("type", 223);
				}
				// This action is the one the receiver answers by reloading the list from the first
				// page.
				intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_EDIT_TWO");
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list view's header row takes position 0
				Map<String, String> map = list.get(position - 1);
				// Only the fields below are passed on, so readers, replays and judge do not reach
				// the detail screen. Tapping the first topic gives position 1, which maps to list
				// index 0.
				Intent intent = new Intent(HuaTiQingGanActivity.this, HuaTiFengShangDetailActivity.class);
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
				// This action is the one the receiver matches to update counters on the row with
				// this id.
				intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_TYPE_TWO");
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs right after a request is started, so the pull indicators stop before any data arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The adapter's getCount reads this field, so the notify below shows an empty list until
		// the reload succeeds.
		list = new ArrayList<Map<String, String>>();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getdata();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Pages only when CommonUtil.isNotList accepts the list. With upDown "2", the request
		// carries the id of the last row; if that row's id is "57", the request sends id=57.
		if (CommonUtil.isNotList(list)) {
			String url = "http://server.example/smart/topicBasic/findAllTopic";
			Map<String, String> map = new HashMap<String, String>();
			map.put("upDown", "2");
			map.put("id", list.get(list.size() - 1).get("id"));
			if (type) {
				map.put("type", "213");
			} else {
				map.put("type", "223");
			}
			startProgressDialog();
			HuaTiTanTianTask task = new HuaTiTanTianTask(url, map, new HuaTiTanTianTask.HuaTiTanTianlistener() {
				@Override
				public void doSuccess(JSONObject json) {
					stopProgressDialog();
					saveRequestTime();
					analysisdata(json);
					// Reuses the adapter created by getdata, so the appended rows appear below the
					// existing ones.
					adapter.notifyDataSetChanged();
				}

				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(HuaTiQingGanActivity.this, "请检查您的网络,或者当前服务器正在维护");
				}
			});
			if(isOutOfOperateTime()){
				startLogin(task);
			}else{
				task.execute();
			}
		}
		onLoad();
	}

	

	@Override
	public void doOnStart() {
	}

	@Override
	public void doOnRestart() {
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
	public void doOnDestroy() {
		unregisterReceiver(receiver);
	}



	/**
	 * Every method reads the list field at call time, so an assignment of a new list takes effect
	 * on the next notifyDataSetChanged.
	 */
	private class HuaTiQingGanAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.huatitantian_list_item, null);
			}
			ImageView itemiv1 = (ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv1);
			TextView itemiv3 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_iv3);
			ImageView itemiv2 = (ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv2);
			ImageView jin = (ImageView) convertView.findViewById(R.id.huatietantian_list_item_jin);
			// Recycled rows must have their badge visibility reset, so both branches set it
			// explicitly.
			if ("1".equals(map.get("judge"))) {
				jin.setVisibility(View.VISIBLE);
			} else {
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
			itemiv3.setText(position + 1 + "");
			// The avatar URL is the server base plus the row's relative path. If
			// CommonUtil.isNotStr rejects the path, the default head_bg image is shown instead.
			if (CommonUtil.isNotStr(map.get("userBigImage"))) {
				imageutil.loadingImagechange(
						"http://server.example/smart/" + map.get("userBigImage"),
						itemiv1);
			} else {
				itemiv1.setImageResource(R.drawable.head_bg);
			}

			if (CommonUtil.isNotStr(map.get("bigImagePath"))) {
				itemiv2.setVisibility(View.VISIBLE);
				imageutil.loadingImagechange(
						"http://server.example/smart/" + map.get("bigImagePath"),
						itemiv2);
			} else {
				// Hidden rather than left alone so a recycled row does not show the previous
				// topic's picture.
				itemiv2.setVisibility(View.GONE);
			}

			itemtv1.setText(map.get("userNick"));
			setPermissions(itemtv2, map.get("permissions"), map.get("note"));
			setText(itemtv3, map.get("topicType"));
			// Falls back to the content text when the title is rejected by CommonUtil.isNotStr.
			if (CommonUtil.isNotStr(map.get("title"))) {
				itemtv4.setText(map.get("title"));
			} else {
				itemtv4.setText(map.get("content"));
			}
			itemtv5.setText(map.get("readers"));
			itemtv6.setText(map.get("replays"));
			// Reformats the server time from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", which drops
			// the year and seconds.
			itemtv7.setText(CommonUtil.formatDate(CommonUtil.parseTime(map.get("time"), "yyyy-MM-dd HH:mm:ss"),
					"MM-dd HH:mm"));
			return convertView;
		}

		private void setPermissions(TextView textView, String permission, String note) {
			// Integer.parseInt throws NumberFormatException for a non-numeric permission. Code 1
			// and code 2 each get a fixed label and colour. Any other code gets the "other" colour
			// and shows the note, or the fixed default label when the note is rejected.
			int type = Integer.parseInt(permission);
			switch (type) {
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
					if (CommonUtil.isNotStr(note)) {
						textView.setText(note);
					} else {
						textView.setText("宝宝婴儿期");
					}
					break;
			}
		}

		/**
		 * Maps topicType codes 212 to 214 and 222 to 224 onto labels and colours, with 212/222,
		 * 213/223 and 214/224 each sharing a colour. Any other code leaves the view's text and
		 * colour unchanged.
		 */
		public void setText(TextView textView, String string) {
			if ("212".equals(string)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_one));
				textView.setText("【谈天说地】");
			} else if ("213".equals(string)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_two));
				textView.setText("【感情驿站】");
			} else if ("214".equals(string)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_three));
				textView.setText("【经验分享】");
			} else if ("222".equals(string)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_one));
				textView.setText("【职场风向】");
			} else if ("223".equals(string)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_two));
				textView.setText("【流行时尚】");
			} else if ("224".equals(string)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_three));
				textView.setText("【萌宝购物】");
			}

		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Finds the first row whose id matches and overwrites only the extras present in the
			// intent. The "browse" extra is stored as readers.
			if ("ACTION_HUA_TI_FENG_SHANG_TYPE_TWO".equals(action)) {
				String id = intent.getStringExtra("id");
				for (Map<String, String> data : list) {
					if (data.get("id").equals(id)) {
						if (intent.getStringExtra("storeUp") != null) {
							data.put("storeUp", intent.getStringExtra("storeUp"));
						}
						if (intent.getStringExtra("browse") != null) {
							data.put("readers", intent.getStringExtra("browse"));
						}
						if (intent.getStringExtra("replays") != null) {
							data.put("replays", intent.getStringExtra("replays"));
						}
						if (intent.getStringExtra("attention") != null) {
							data.put("attention", intent.getStringExtra("attention"));
						}
						break;
					}
				}
				adapter.notifyDataSetChanged();
			} else if ("ACTION_HUA_TI_FENG_SHANG_EDIT_TWO".equals(action)) {
				list = new ArrayList<Map<String, String>>();
				getdata();
				// the adapter does not exist yet if the first load failed
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}
}
