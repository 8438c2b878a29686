/*
 * Shows a pull-to-refresh list of nutrition posts of type 414, which setText labels 趣味料理, fetched
 * from the server through HuaTiTanTianTask. getdata requests the first page, analysisdata appends
 * each parsed post as a string map to the shared list field, and the inner adapter renders that
 * same list. onRefresh and the edit broadcast replace the list and fetch again, while onLoadMore
 * sends the last row's id to get further rows. A receiver registered in doOnCreate and
 * unregistered in doOnDestroy patches counters and flags of single rows when another screen
 * reports a change.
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
 * 营养料理页面（趣味料理列表）
 */
@SuppressLint("InflateParams")
public class YingYangLiaoLiActivity extends BaseActivity implements XListView.IXListViewListener {
	private View btnBack;
	private TextView tvTitle;
	private ImageView newtiezzhi;
	private XListView listView;
	/**
	 * One map per post with every value kept as a string; read by the adapter, the click handler,
	 * onLoadMore and the receiver, and null until analysisdata or a refresh first creates it.
	 */
	private ArrayList<Map<String, String>> list;
	private HuaTiJinYanAdapter adapter;
	private ImageUtil imageutil;
	/**
	 * Receives both ACTION_YING_YANG actions; it is registered in doOnCreate and must be
	 * unregistered in doOnDestroy, or the activity leaks it.
	 */
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tantianshuodi);
		// The receiver is registered before initView so that broadcasts sent while the first
		// request is running still reach this screen.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_YING_YANG_TYPE_THREE");
		filter.addAction("ACTION_YING_YANG_EDIT_THREE");
		registerReceiver(receiver, filter);
		initView();
		setListener();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText("趣味料理");
		btnBack = findViewById(R.id.btn_app_type_back);
		newtiezzhi = (ImageView) findViewById(R.id.btn_edit);
		imageutil = new ImageUtil();
		listView = (XListView) findViewById(R.id.tantianshuodi_xListView1);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The activity itself handles the pull gestures through onRefresh and onLoadMore.
		listView.setXListViewListener(this);
		getdata();
	}

	/**
	 * Requests the first page, which carries no id, only nutritionType 414.
	 */
	private void getdata() {
		String url = "http://api.example/smart//health/nutrition/findNutritionList";
		Map<String, String> map = new HashMap<String, String>();
		map.put("nutritionType", "414");
		startProgressDialog();
		HuaTiTanTianTask task = new HuaTiTanTianTask(url, map, new HuaTiTanTianTask.HuaTiTanTianlistener() {

			@Override
			public void doSuccess(JSONObject jsondata) {
				stopProgressDialog();
				saveRequestTime();
				analysisdata(jsondata);
				// The adapter is created lazily on the first successful response and attached
				// once; later successes only notify it, since it reads the list field directly.
				if (adapter == null) {
					adapter = new HuaTiJinYanAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(YingYangLiaoLiActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		 // When isOutOfOperateTime reports true, the task goes to startLogin instead of being
		 // executed here.
		 if(isOutOfOperateTime()){
		 startLogin(task);
		 }else{
		 task.execute();
		 }

	}

	/**
	 * Appends rows only when code equals 1, so any other code leaves the list as it was. getString
	 * throws on a missing key, and the catch then ends parsing: rows added before that post stay,
	 * and that post and all later ones are dropped.
	 */
	protected void analysisdata(JSONObject jsondata) {
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
		}
		try {
			if (jsondata.getInt("code") == 1) {
				JSONArray jsonArray = jsondata.getJSONArray("context");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", object.getString("id"));
					map.put("permissions", object.getString("permissions"));
					map.put("userIdRelation", object.getString("userIdRelation"));
					map.put("nutritionJudge", object.getString("nutritionJudge"));
					map.put("nutritionBigImagePath", object.getString("nutritionBigImagePath"));
					map.put("nick", object.getString("nick"));
					map.put("note", object.getString("note"));
					map.put("createDate", object.getString("createDate"));
					map.put("loginTime", object.getString("loginTime"));
					map.put("headerBigImgPath", object.getString("headerBigImgPath"));
					map.put("helpExp", object.getString("helpExp"));
					map.put("nutritionContent", object.getString("nutritionContent"));
					map.put("nutritionReplies", object.getString("nutritionReplies"));
					map.put("nutritionReaders", object.getString("nutritionReaders"));
					map.put("nutritionType", object.getString("nutritionType"));
					map.put("nutritionTitle", object.getString("nutritionTitle"));
					map.put("hasAttention", object.getString("hasAttention"));
					map.put("hasCollect", object.getString("hasCollect"));
					map.put("hasAttention", object.getString("hasAttention"));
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
		// Opens the new-post screen with type 414 and the edit action, the same action this
		// activity's receiver handles by reloading the list.
		newtiezzhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(YingYangLiaoLiActivity.this, NewContentActivity.class);
				intent.putExtra("nutritionType", 414);
				intent.putExtra("action", "ACTION_YING_YANG_EDIT_THREE");
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list view has a header row, so positions start at 1
				Map<String, String> map = list.get(position - 1);
				// Copies the row's fields under the extra names used by the detail screen; the
				// action string matches the one the receiver handles for single-row updates.
				Intent intent = new Intent(YingYangLiaoLiActivity.this, YingYangDetailActivity.class);
				intent.putExtra("helpExp", map.get("helpExp"));
				intent.putExtra("loginTime", map.get("loginTime"));
				intent.putExtra("id", map.get("id"));
				intent.putExtra("userId",map.get("userIdRelation"));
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
				intent.putExtra("action", "ACTION_YING_YANG_TYPE_THREE");
				startActivity(intent);
			}
		});
	}

	/**
	 * Closes both the refresh header and the load-more footer; the callers run it right after
	 * starting a request, not when the response arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// A new list replaces the old one before reloading, because analysisdata only appends. The
		// adapter reads the list field on every call, so a notify shows the new list without the
		// adapter being recreated.
		list = new ArrayList<Map<String, String>>();
		// The adapter may still be null here if no request has succeeded yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getdata();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Paging needs a last row to take its id from, so an empty or missing list sends no
		// request. For rows with ids 30, 29 and 28 the request carries id 28 together with upDown
		// 2.
		if (CommonUtil.isNotList(list)) {
			String url = "http://api.example/smart//health/nutrition/findNutritionList";
			Map<String, String> map = new HashMap<String, String>();
			map.put("upDown", "2");
			map.put("id", list.get(list.size() - 1).get("id"));
			map.put("nutritionType", "414");
			startProgressDialog();
			HuaTiTanTianTask task = new HuaTiTanTianTask(url, map, new HuaTiTanTianTask.HuaTiTanTianlistener() {

				@Override
				public void doSuccess(JSONObject jsondata) {
					stopProgressDialog();
					saveRequestTime();
					analysisdata(jsondata);
					// No null check is needed: the list can only hold rows after a first-page
					// success, and that success created the adapter.
					adapter.notifyDataSetChanged();
				}

				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(YingYangLiaoLiActivity.this, "请检查您的网络,或者当前服务器正在维护");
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

	/**
	 * Reads the outer list field on every call, so replacing the list followed by a notify is
	 * enough to show new contents.
	 */
	private class HuaTiJinYanAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			// Recycled rows are reused as they are, so every view below is rebound on each call to
			// avoid showing a previous row's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.huatitantian_list_item, null);
			}
			ImageView itemiv1 = (ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv1);
			TextView itemiv3 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_iv3);
			ImageView itemiv2 = (ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv2);
			ImageView jin = (ImageView) convertView.findViewById(R.id.huatietantian_list_item_jin);
			TextView itemtv1 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv1);
			TextView itemtv2 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv2);
			TextView itemtv3 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv3);
			TextView itemtv4 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv4);
			TextView itemtv5 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv5);
			TextView itemtv6 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv6);
			TextView itemtv7 = (TextView) convertView.findViewById(R.id.huatietantian_list_item_tv7);
			// Shows a 1-based rank, so the row at position 0 shows 1.
			itemiv3.setText((position + 1) + "");
			// Rows with no avatar path get the default head image, so a recycled row doesn't keep
			// another user's picture.
			if (CommonUtil.isNotStr(map.get("headerBigImgPath"))) {
				imageutil.loadingImagechange("http://api.example/smart/" + map.get("headerBigImgPath"), itemiv1);
			} else {
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			imageutil.loadingImagechange("http://api.example/smart/" + map.get("nutritionBigImagePath"), itemiv2);
			itemtv1.setText(map.get("nick"));
			itemtv4.setText(map.get("nutritionTitle"));
			itemtv5.setText(map.get("nutritionReaders"));
			itemtv6.setText(map.get("nutritionReplies"));
			// Parses createDate with the full timestamp pattern and shows only month, day, hour
			// and minute.
			itemtv7.setText(CommonUtil.formatDate(CommonUtil.parseTime(map.get("createDate"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			setPermissions(itemtv2, map.get("permissions"), map.get("note"));
			setText(itemtv3, map.get("nutritionType"));
			// The badge is shown only when nutritionJudge is exactly "1" and is hidden for every
			// other value, including null.
			if (!"1".equals(map.get("nutritionJudge"))) {
				jin.setVisibility(View.GONE);
			} else {
				jin.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Integer.parseInt throws NumberFormatException on a non-numeric or null permission.
		 * Values 1 and 2 get fixed labels and colours; any other number shows the row's note, or
		 * the default text when the note is empty.
		 */
		private void setPermissions(TextView itemtv2, String permission, String string) {
			int index = Integer.parseInt(permission);
			switch (index) {
				case 1:// 1=管理员
					itemtv2.setText("管理员");
					itemtv2.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
					break;
				case 2:// 2=萌宝小编
					itemtv2.setText("萌宝小编");
					itemtv2.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
					break;
				default:
					itemtv2.setBackgroundColor(getResources().getColor(R.color.color_permissions_other_bg));
					if (CommonUtil.isNotStr(string)) {
						itemtv2.setText(string);
					} else {
						itemtv2.setText("宝宝婴儿期");
					}
					break;
			}
		}

		/**
		 * Only 412, 413 and 414 set a label; any other value leaves the recycled view with its
		 * previous text and colour.
		 */
		public void setText(TextView itemtv3, String string) {
			if ("412".equals(string)) {
				itemtv3.setTextColor(getResources().getColor(R.color.color_type_one));
				itemtv3.setText("【萌宝辅食】");
			} else if ("413".equals(string)) {
				itemtv3.setTextColor(getResources().getColor(R.color.color_type_two));
				itemtv3.setText("【孕妈饮食】");
			} else if ("414".equals(string)) {
				itemtv3.setTextColor(getResources().getColor(R.color.color_type_three));
				itemtv3.setText("【趣味料理】");
			}
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Updates only the extras that are present, so a broadcast carrying just browse
			// changes nutritionReaders and leaves hasCollect, nutritionReplies and hasAttention as
			// they were.
			if ("ACTION_YING_YANG_TYPE_THREE".equals(action)) {
				String id = intent.getStringExtra("id");
				for (Map<String, String> map : list) {
					if (map.get("id").equals(id)) {
						if (intent.getStringExtra("storeUp") != null) {
							map.put("hasCollect", intent.getStringExtra("storeUp"));
						}
						if (intent.getStringExtra("browse") != null) {
							map.put("nutritionReaders", intent.getStringExtra("browse"));
						}
						if (intent.getStringExtra("replays") != null) {
							map.put("nutritionReplies", intent.getStringExtra("replays"));
						}
						if (intent.getStringExtra("attention") != null) {
							map.put("hasAttention", intent.getStringExtra("attention"));
						}
						// Ids are assumed unique, so the search stops at the first match.
						break;
					}
				}
				adapter.notifyDataSetChanged();
			} else if ("ACTION_YING_YANG_EDIT_THREE".equals(action)) {
				// Handled like onRefresh: the list is replaced before the new fetch, because
				// analysisdata only appends.
				list = new ArrayList<Map<String, String>>();
				getdata();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
