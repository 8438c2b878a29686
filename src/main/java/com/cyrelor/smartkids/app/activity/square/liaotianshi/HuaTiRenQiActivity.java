/*
 * Shows a ranked list of popular topics fetched from the server, with a rank badge on each of the
 * first ten rows. doOnCreate registers a broadcast receiver and then calls initView, which reads
 * the "type" extra and calls getData. getData posts the request and, on success, analysisdata
 * fills the shared list before a new JiFenAdapter is bound. Tapping a row opens the detail screen
 * with that row's fields. When a broadcast carrying the same action arrives, the receiver updates
 * the matching entry's counters in place and redraws the list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.JifenTask;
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
 * 话题人气
 */
@SuppressLint("InflateParams")
public class HuaTiRenQiActivity extends BaseActivity {
	/** 标题 */
	private TextView tvTitle;
	/** 后退 */
	private View btnBack;
	/**
	 * Declared as a plain ListView, but initView casts it to XListView to turn off
	 * pull-to-refresh, so the layout must supply an XListView.
	 */
	private ListView listView;
	private JiFenAdapter adapter;
	/**
	 * Chooses which ranking is requested: true sends type "21" and false sends "22".
	 */
	private boolean type;
	private MyBroadcastReceiver receiver;
	private ImageUtil imageutil;
	/**
	 * Rebuilt by each analysisdata call and read by the adapter, the click handler and the
	 * receiver; it stays null until the first successful response.
	 */
	private ArrayList<Map<String, String>> list;
	//话题人气第一张图片
	private int noimage[]={R.drawable.no1,R.drawable.no2,R.drawable.no3,R.drawable.no4,R.drawable.no5,R.drawable.no6,R.drawable.no7,R.drawable.no8,R.drawable.no9,R.drawable.no10};
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_type_activity);
		// The receiver is registered here and unregistered in doOnDestroy, so these two calls must
		// stay paired.
		receiver=new MyBroadcastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("ACTION_HUA_TI_FENG_SHANG_REN_QI");
		registerReceiver(receiver, filter);
		initView();
		setListener();
	}
	

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.ren_qi));
		btnBack = findViewById(R.id.btn_app_type_back);
		findViewById(R.id.btn_edit).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.app_list_view);
		((XListView) listView).setPullRefreshEnable(false);
		// If the caller passes no "type" extra, the default is true, so type "21" is requested.
		type = getIntent().getBooleanExtra("type", true);
		imageutil=new ImageUtil();
		getData();
	}

	/** 获取话题人气的数据 */
	private void getData() {
		String url = "http://server.example/smart/topicBasic/topicPopularity";
		Map<String, String> map = new HashMap<String, String>();
		if (type) {
			map.put("type", "21");
		} else {
			map.put("type", "22");
		}
		// Both callbacks close this dialog, on success and on failure.
		startProgressDialog();
		JifenTask task = new JifenTask(url, map, new JifenTask.jifenllistener() {
			@Override
			public void doSuccess(JSONObject object) {
				stopProgressDialog();
				// Parsing finishes before the adapter is created, so getCount never runs against a
				// null list.
				saveRequestTime();
				analysisdata(object);
				adapter = new JiFenAdapter();
				listView.setAdapter(adapter);
			}

			@Override
			public void doFaild() {
				stopProgressDialog();
				ToastUtil.showMsg(HuaTiRenQiActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		// If BaseActivity's isOutOfOperateTime check is true, the task goes to startLogin and is
		// not executed directly here.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/** 数据解析 */
	protected void analysisdata(JSONObject object) {
		// The list is replaced with an empty one first. If "code" is not 1, the adapter shows zero
		// rows. getString throws when a key is missing, and the catch below then keeps only the
		// entries added before the failing element.
		list = new ArrayList<Map<String, String>>();
		try {
			if (object.getInt("code") == 1) {
				JSONArray array = object.getJSONArray("context");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("loginTime", obj.getString("loginTime"));
					map.put("userNick", obj.getString("userNick"));
					map.put("userImage", obj.getString("userImage"));
					map.put("helpExp", obj.getString("helpExp"));
					map.put("attention", obj.getString("attention"));
					map.put("content", obj.getString("content"));
					map.put("title", obj.getString("title"));
					map.put("id", obj.getString("id"));
					map.put("userId", obj.getString("userId"));
					map.put("storeUp", obj.getString("storeUp"));
					map.put("attention", obj.getString("attention"));
					map.put("bigImagePath", obj.getString("bigImagePath"));
					map.put("topicType", obj.getString("topicType"));
					map.put("permissions", obj.getString("permissions"));
					map.put("note", obj.getString("note"));
					map.put("time", obj.getString("time"));
					map.put("readers", obj.getString("readers"));
					map.put("replays", obj.getString("replays"));
					map.put("judge", obj.getString("judge"));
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
		/** 条目的点击事件 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// The click position is one ahead of the list index, so position 1 opens list
				// entry 0.
				final Map<String, String> map = list.get(position - 1);
				Intent intent = new Intent(HuaTiRenQiActivity.this,
						HuaTiFengShangDetailActivity.class);
				intent.putExtra("helpExp", map.get("helpExp"));
				intent.putExtra("loginTime", map.get("loginTime"));
				intent.putExtra("id", map.get("id"));
				intent.putExtra("userId", map.get("userId"));
				intent.putExtra("storeUp", map.get("storeUp"));
				intent.putExtra("attention", map.get("attention"));
				intent.putExtra("userImage", map.get("userImage"));
				intent.putExtra("content", map.get("content"));
				intent.putExtra("topicType", map.get("topicType"));
				intent.putExtra("title", map.get("title"));
				intent.putExtra("permissions", map.get("permissions"));
				intent.putExtra("note", map.get("note"));
				intent.putExtra("bigImagePath", map.get("bigImagePath"));
				intent.putExtra("userNick", map.get("userNick"));
				intent.putExtra("time", map.get("time"));
				// This is the same action string the receiver filters on.
				intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_REN_QI");
				startActivity(intent);
			}
		});
	}

	/** 设置权限标签 */
	private void setPermissions(TextView textView, String data,
			String permissionsNote) {
		// data must be a decimal integer string, or parseInt throws NumberFormatException. Value 1
		// labels the row as admin, 2 as editor, and any other value uses the "other" background.
		// In that last case the note is shown when CommonUtil.isNotStr accepts it, and a fixed
		// fallback label otherwise.
		int permissions = Integer.parseInt(data);
		switch (permissions) {
		case 1:
			textView.setText("管理员");
			textView.setBackgroundColor(getResources().getColor(
					R.color.color_permissions_one_bg));
			break;
		case 2:
			textView.setText("萌宝小编");
			textView.setBackgroundColor(getResources().getColor(
					R.color.color_permissions_two_bg));
			break;
		default:
			textView.setBackgroundColor(getResources().getColor(
					R.color.color_permissions_other_bg));
			if (CommonUtil.isNotStr(permissionsNote)) {
				textView.setText(permissionsNote);
			} else {
				textView.setText("宝宝婴儿期");
			}
			break;
		}
	}

	/**
	 * Maps topic codes 212–214 and 222–224 to a bracketed label and one of three colors. Any other
	 * code leaves the view's current text and color unchanged.
	 */
	public void setText(TextView textView, String topicType) {
		if ("212".equals(topicType)) {
			textView.setTextColor(getResources().getColor(
					R.color.color_type_one));
			textView.setText("【谈天说地】");
		} else if ("213".equals(topicType)) {
			textView.setTextColor(getResources().getColor(
					R.color.color_type_two));
			textView.setText("【感情驿站】");
		} else if ("214".equals(topicType)) {
			textView.setTextColor(getResources().getColor(
					R.color.color_type_three));
			textView.setText("【经验分享】");
		}
		else if("222".equals(topicType))//职场&风向
		{
			textView.setTextColor(getResources().getColor(R.color.color_type_one));
			textView.setText("【职场风向】");
		}
		else if ("223".equals(topicType))
		{
			textView.setTextColor(getResources().getColor(R.color.color_type_two));
			textView.setText("【流行时尚】");		}
		else
		if("224".equals(topicType))//萌宝&购物
		{
			textView.setTextColor(getResources().getColor(R.color.color_type_three));
			textView.setText("【萌宝购物】");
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
	public void doOnDestroy() {
		// This matches the registerReceiver call in doOnCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void doOnRestart() {

	}

	/** 自定义适配器 */
	private class JiFenAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The adapter is created only after analysisdata has assigned list, so this is never
			// called on null.
			return list.size();// 返回适配器数据个数
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns null and getItemId returns 0, so the click handler reads rows from
			// list directly and not through the adapter.
			return null;// 适配器上某一条
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep the state of an earlier row. Each visibility and image below is
			// therefore set on both branches, so nothing carries over from another entry.
			Map<String, String> map = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.app_jifen_item, null);
			}
			ImageView itemiv1 = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_iv1);
			ImageView itemiv3 = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_iv3);
			ImageView itemiv2 = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_iv2);
			ImageView jin = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_jin);
			// The jin marker is shown only when judge is exactly "1". Any other value, including
			// null, hides it.
			if("1".equals(map.get("judge")))
			{
				jin.setVisibility(View.VISIBLE);
			}
			else
			{
				jin.setVisibility(View.GONE);
			}
			TextView itemtv1 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv1);
			TextView itemtv2 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv2);
			TextView itemtv3 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv3);
			TextView itemtv4 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv4);
			TextView itemtv5 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv5);
			TextView itemtv6 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv6);
			TextView itemtv7 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv7);
			// The ranking badge is picked from noimage by row position; the array holds ten
			// drawables, so positions 0 through 9 map to no1 through no10 and later rows show none.
			if (position < noimage.length) {
				itemiv3.setImageResource(noimage[position]);
			} else {
				itemiv3.setImageDrawable(null);
			}
			if(CommonUtil.isNotStr(map.get("userImage")))
			{
				// Image fields hold server-relative paths, so they are joined to the fixed base
				// URL before loading. If the value is rejected, the default head image is shown
				// instead.
				imageutil.loadingImagechange("http://server.example/smart/" + map.get("userImage"), itemiv1);
			}
			else
			{
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			// The large image view is collapsed when there is no path, so rows without a picture
			// take no space for it.
			if(CommonUtil.isNotStr(map.get("bigImagePath")))
			{
				itemiv2.setVisibility(View.VISIBLE);
				imageutil.loadingImagechange("http://server.example/smart/" + map.get("bigImagePath"), itemiv2);
			}
			else
			{
				itemiv2.setVisibility(View.GONE);
			}
			
			itemtv1.setText(map.get("userNick"));
			setPermissions(itemtv2, map.get("permissions"), map.get("note"));
			setText(itemtv3, map.get("topicType"));
			// Falls back to the content text when the title is not accepted by
			// CommonUtil.isNotStr.
			if (CommonUtil.isNotStr(map.get("title"))) {
				itemtv4.setText(map.get("title"));
			} else {
				itemtv4.setText(map.get("content"));
			}
			itemtv5.setText(map.get("readers"));
			itemtv6.setText(map.get("replays"));
			// The server timestamp is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as
			// MM-dd HH:mm, dropping the year and seconds.
			itemtv7.setText(CommonUtil.formatDate(
					CommonUtil.parseTime(map.get("time"),
							"yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));

			return convertView;
		}

	}

	/**
	 * 自定义广播接收者接收评论过后页面改变的数据
	 * 
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is handled. The filter registers no other action, so this check
			// only matters if the receiver is reused elsewhere.
			if ("ACTION_HUA_TI_FENG_SHANG_REN_QI".equals(action)) {
				String id=intent.getStringExtra("id");
				for(Map<String, String> map:list)
				{
					// Entries are matched by id. The loop stops at the first match, and
					// map.get("id") must be non-null for every entry checked before it.
					if(map.get("id").equals(id))
					{
						// Each extra overwrites its field only when present, so a broadcast may
						// update any subset of the counters.
						if(intent.getStringExtra("storeUp")!=null)
						{
							map.put("storeUp", intent.getStringExtra("storeUp"));
						}
						if(intent.getStringExtra("browse")!=null)
						{
							// The "browse" extra is stored under "readers", which is the key the
							// adapter shows in itemtv5.
							map.put("readers", intent.getStringExtra("browse"));
						}
						if(intent.getStringExtra("replays")!=null)
						{
							map.put("replays", intent.getStringExtra("replays"));
						}
						if(intent.getStringExtra("attention")!=null)
						{
							map.put("attention", intent.getStringExtra("attention"));
						}
						break;
					}
				}
				// The list is redrawn even when no entry matched the id; in that case nothing has
				// changed.
				adapter.notifyDataSetChanged();
			}
		}

	}

}
