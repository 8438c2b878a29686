/*
 * Shows a ranked list of nutrition posts fetched once from the server when the screen is created.
 * getdata starts the request, and its success callback passes the JSON to analysisdata, which
 * fills the shared list of string maps before a new adapter is attached. The adapter reads that
 * same list to draw each row, and a tap opens the detail screen with the row's fields as extras.
 * The broadcast receiver edits matching entries of that list in place and then refreshes the
 * adapter, so both depend on the list being filled first.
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
 * 功能：营养人气榜
 */
@SuppressLint("InflateParams")
public class YingYangRenQiActivity extends BaseActivity {
	private ImageUtil imageutil;
	private XListView listView;
	private HuaTiQingGanAdapter adapter;
	private ArrayList<Map<String, String>> list;
	/**
	 * Rank badge drawables indexed by row position, so index 0 is the badge for the first row.
	 */
	private int[] noimage = { R.drawable.no1, R.drawable.no2, R.drawable.no3, R.drawable.no4, R.drawable.no5,
			R.drawable.no6, R.drawable.no7, R.drawable.no8, R.drawable.no9, R.drawable.no10, };
	private TextView tvTitle;
	private View btnBack;
	private MyBroadcastReceiver receiver;
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tantianshuodi);
		// The receiver is registered here and unregistered in doOnDestroy, so the two calls stay
		// paired over the activity's life.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_YING_YANG_REN_QI");
		registerReceiver(receiver, filter);
		initView();
		setListener();
	}
	/**
	 * 功能：初始化布局
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText("人气榜");
		btnBack = findViewById(R.id.btn_app_type_back);
		findViewById(R.id.btn_edit).setVisibility(View.GONE);
		imageutil = new ImageUtil();
		listView = (XListView) findViewById(R.id.tantianshuodi_xListView1);
		// Both pull gestures are turned off, so this screen loads only once and never pages or
		// refreshes.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		getdata();
	}
	/**
	 * 功能：获取数据
	 */
	private void getdata() {
		String url = "http://api.example/smart//health/nutrition/nutritionPopularity";
		// No request parameters are sent; the map stays null.
		Map<String, String> map = null;
		startProgressDialog();
		HuaTiTanTianTask task = new HuaTiTanTianTask(url, map, new HuaTiTanTianTask.HuaTiTanTianlistener() {

			@Override
			public void doSuccess(JSONObject json) {
				stopProgressDialog();
				// Runs before parsing, so the request time is recorded even if the JSON later
				// turns out to be unusable.
				saveRequestTime();
				analysisdata(json);
				// A fresh adapter is built after analysisdata returns, so its getCount sees the
				// parsed rows.
				adapter = new HuaTiQingGanAdapter();
				listView.setAdapter(adapter);
			}

			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(
						YingYangRenQiActivity.this,
						"请检查您的网络,或者当前服务器正在维护");
			}
		});
		// When isOutOfOperateTime reports true, the task goes to startLogin instead of being
		// executed directly here.
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
	}
	/**
	 * 功能：解析数据
	 * @param json
	 */
	protected void analysisdata(JSONObject json) {
		// The list is created only once and rows are appended to it. A response whose code is not
		// 1 adds nothing and leaves the list as it was.
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
		}
		try {
			// getInt and getString throw JSONException when a key is missing. Parsing then stops
			// at that row: with three items where the second lacks "note", only the first row is
			// kept.
			if (json.getInt("code") == 1) {
				JSONArray array = json.getJSONArray("context");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("userIdRelation", obj.getString("userIdRelation"));
					map.put("nutritionReplies",obj.getString("nutritionReplies"));
					map.put("nutritionReaders",obj.getString("nutritionReaders"));
					map.put("loginTime", obj.getString("loginTime"));
					map.put("headerImgPath", obj.getString("headerImgPath"));
					map.put("nutritionContent", obj.getString("nutritionContent"));
					map.put("hasAttention", obj.getString("hasAttention"));
					map.put("nutritionBigImagePath", obj.getString("nutritionBigImagePath"));
					map.put("nutritionJudge", obj.getString("nutritionJudge"));
					map.put("nutritionType", obj.getString("nutritionType"));
					map.put("helpExp", obj.getString("helpExp"));
					map.put("createDate", obj.getString("createDate"));
					map.put("nick", obj.getString("nick"));
					map.put("id", obj.getString("id"));
					map.put("nutritionTitle", obj.getString("nutritionTitle"));
					map.put("permissions", obj.getString("permissions"));
					map.put("note", obj.getString("note"));
					map.put("hasCollect", obj.getString("hasCollect"));
					list.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 功能：注册监听
	 */
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() { // 回退

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Subtracts one from the clicked position to index list, so list position 1 maps
				// to list index 0.
				Map<String, String> map = list.get(position - 1);
				Intent intent = new Intent(YingYangRenQiActivity.this, YingYangDetailActivity.class);
				intent.putExtra("helpExp", map.get("helpExp"));
				intent.putExtra("loginTime", map.get("loginTime"));
				intent.putExtra("id", map.get("id"));
				intent.putExtra("userId", map.get("userIdRelation"));
				// Several keys are renamed for the detail screen. For example, hasCollect is sent
				// as storeUp and nutritionType as topicType.
				intent.putExtra("storeUp", map.get("hasCollect"));
				intent.putExtra("userImage", map.get("headerImgPath"));
				intent.putExtra("content", map.get("nutritionContent"));
				intent.putExtra("topicType", map.get("nutritionType"));
				intent.putExtra("title", map.get("nutritionTitle"));
				intent.putExtra("permissions", map.get("permissions"));
				intent.putExtra("note", map.get("note"));
				intent.putExtra("bigImagePath",
						map.get("nutritionBigImagePath"));
				intent.putExtra("userNick", map.get("nick"));
				intent.putExtra("time", map.get("createDate"));
				intent.putExtra("hasAttention", map.get("hasAttention"));
				// Passes the same action string this activity's receiver filters on, so a
				// broadcast with it can reach this screen.
				intent.putExtra("action", "ACTION_YING_YANG_REN_QI");
				startActivity(intent);
			}

		});
	}
	private class HuaTiQingGanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count comes straight from the shared list, which is also edited in place by the
			// receiver.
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
		public View getView(int position, View conview, ViewGroup arg2) {
			Map<String, String> map = list.get(position);
			View view = conview;
			// Inflates a new row only when there is no view to reuse. A reused view is overwritten
			// field by field below.
			if (conview == null) {
				view = LayoutInflater.from(arg2.getContext()).inflate(
						R.layout.app_jifen_item, null);
			}
			ImageView itemiv1 = (ImageView) view
					.findViewById(R.id.app_jifen_item_iv1);
			ImageView itemiv3 = (ImageView) view
					.findViewById(R.id.app_jifen_item_iv3);
			ImageView itemiv2 = (ImageView) view
					.findViewById(R.id.app_jifen_item_iv2);
			ImageView itemivjin = (ImageView) view
					.findViewById(R.id.app_jifen_item_jin);
			TextView itemtv1 = (TextView) view
					.findViewById(R.id.app_jifen_item_tv1);
			TextView itemtv2 = (TextView) view
					.findViewById(R.id.app_jifen_item_tv2);
			TextView itemtv3 = (TextView) view
					.findViewById(R.id.app_jifen_item_tv3);
			TextView itemtv4 = (TextView) view
					.findViewById(R.id.app_jifen_item_tv4);
			TextView itemtv5 = (TextView) view
					.findViewById(R.id.app_jifen_item_tv5);
			TextView itemtv6 = (TextView) view
					.findViewById(R.id.app_jifen_item_tv6);
			TextView itemtv7 = (TextView) view
					.findViewById(R.id.app_jifen_item_tv7);
			// The rank badge comes from noimage by row position, so only the first ten rows have a
			// badge; later rows show none.
			if (position < noimage.length) {
				itemiv3.setImageResource(noimage[position]);
			} else {
				itemiv3.setImageDrawable(null);
			}
			// Uses a server image when CommonUtil.isNotStr accepts the header path, and otherwise
			// falls back to the default head drawable.
			if(CommonUtil.isNotStr(map.get("headerImgPath"))){
				imageutil.loadingImagechange("http://api.example/smart/"
						+ map.get("headerImgPath"), itemiv1);
			}else{
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			// The big image is loaded without that check, by joining the base URL with whatever
			// nutritionBigImagePath holds.
			imageutil.loadingImagechange("http://api.example/smart/"
					+ map.get("nutritionBigImagePath"), itemiv2);
			itemtv1.setText(map.get("nick"));
			itemtv4.setText(map.get("nutritionTitle"));
			itemtv5.setText(map.get("nutritionReaders"));
			itemtv6.setText(map.get("nutritionReplies"));
			// Parses createDate with the pattern "yyyy-MM-dd HH:mm:ss" and shows it as "MM-dd
			// HH:mm", dropping the year and the seconds.
			itemtv7.setText(CommonUtil.formatDate(
				CommonUtil.parseTime(map.get("createDate"),
						"yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			setPermissions(itemtv2,map.get("permissions"),map.get("note"));
			setText(itemtv3, map.get("nutritionType"));
			// The marker icon is visible only when nutritionJudge is exactly "1". Any other value,
			// including null, hides it.
			if (!"1".equals(map.get("nutritionJudge"))) {
				itemivjin.setVisibility(View.GONE);
			} else {
				itemivjin.setVisibility(View.VISIBLE);
			}
			return view;
		}
		/**
		 * 功能：设置用户权限
		 * @param textView
		 * @param permission
		 * @param note
		 */
		private void setPermissions(TextView textView, String permission,String note) {
			// Integer.parseInt throws NumberFormatException for a null or non-numeric permission
			// string.
			int result = Integer.parseInt(permission);
			switch (result) {
			case 1:
				textView.setText("管理员");
				textView.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
				break;
			case 2:
				textView.setText("萌宝小编");
				textView.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
				break;
			// Every value other than 1 or 2 ends up here. For example, permission "3" with an
			// empty note shows "宝宝婴儿期" on the other-permission background, while a note accepted
			// by isNotStr is shown instead.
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
		 * 功能：设置营养类别
		 * @param textView
		 * @param string
		 */
		public void setText(TextView textView, String string) {
			// Maps the type codes 412, 413 and 414 to a bracketed label and color. Any other code
			// leaves the view's text and color unchanged.
			if ("412".equals(string)) {
				textView.setTextColor(getResources().getColor(
						R.color.color_type_one));
				textView.setText("【萌宝辅食】");
			} else if ("413".equals(string)) {
				textView.setTextColor(getResources().getColor(
						R.color.color_type_two));
				textView.setText("【孕妈饮食】");
			} else if ("414".equals(string)) {
				textView.setTextColor(getResources().getColor(
						R.color.color_type_three));
				textView.setText("【趣味料理】");
			}
		}
	}
	
	/**
	 * These lifecycle hooks do nothing for this screen. Only doOnDestroy has work to do.
	 */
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
		// Releases the receiver registered in doOnCreate.
		unregisterReceiver(receiver);
	}
	
	/**
	 * 功能：广播监听
	 * 描述：<action> ACTION_YING_YANG_REN_QI
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_YING_YANG_REN_QI".equals(action)) {
				// The incoming id is compared with each row's id, and only the first match is
				// updated before the loop breaks.
				String id = intent.getStringExtra("id");
				for (Map<String, String> map : list) {
					if(map.get("id").equals(id)){
						// Each field is replaced only when its extra is present, so a broadcast
						// carrying just "browse" changes only nutritionReaders. The extra names
						// differ from the map keys: storeUp becomes hasCollect, replays becomes
						// nutritionReplies and attention becomes hasAttention.
						if(intent.getStringExtra("storeUp")!=null){
							map.put("hasCollect", intent.getStringExtra("storeUp"));
						}
						if(intent.getStringExtra("browse")!=null){
							map.put("nutritionReaders", intent.getStringExtra("browse"));
						}
						if(intent.getStringExtra("replays")!=null){
							map.put("nutritionReplies", intent.getStringExtra("replays"));
						}
						if(intent.getStringExtra("attention")!=null){
							map.put("hasAttention", intent.getStringExtra("attention"));
						}
						break;
					}
				}
				// Refreshes the list even when no id matched, so the rows are redrawn from the
				// current list either way.
				adapter.notifyDataSetChanged();
			}
		}
	}

}
