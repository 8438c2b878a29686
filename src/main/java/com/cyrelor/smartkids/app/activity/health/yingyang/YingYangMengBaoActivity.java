/*
 * Shows a pull-to-refresh list of nutrition posts of type 412, fetched from the server, and keeps
 * it in step with the detail and new-post screens through broadcasts. getdata builds the request
 * and runs it, either directly or through startLogin when isOutOfOperateTime is true. On success,
 * analysisdata appends the parsed rows to the shared list of string maps, which the inner adapter
 * renders. onLoadMore pages by sending the id of the last row, while onRefresh and the edit
 * broadcast replace the list and fetch again. The receiver is registered in doOnCreate and
 * unregistered in doOnDestroy.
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

@SuppressLint("InflateParams")
public class YingYangMengBaoActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * The detail screen gets this action in its extras; when it comes back here, counters and
	 * flags of one row are patched in place.
	 */
	private static final String ACTION_YING_YANG_TYPE_ONE = "ACTION_YING_YANG_TYPE_ONE";
	/**
	 * The new-post screen gets this action; when it comes back here, the whole list is reloaded
	 * from the first page.
	 */
	private static  final String ACTION_YING_YANG_EDIT_ONE = "ACTION_YING_YANG_EDIT_ONE";
	private ImageUtil imageutil;
	private TextView tvTitle;
	private View btnBack;
	/**
	 * Shared by the adapter, the receiver and paging, with one map per post holding its JSON
	 * fields as strings. analysisdata creates it lazily, and it is replaced rather than cleared
	 * before a reload.
	 */
	private ArrayList<Map<String, String>> list;
	private HuaTiJinYanAdapter adapter;
	private XListView listView;
	private ImageView newtiezzhi;
	private MyBroadcastReceiver receiver;
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tantianshuodi);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_YING_YANG_TYPE_ONE);
		filter.addAction(ACTION_YING_YANG_EDIT_ONE);
		// Both actions go to the same receiver, and this registration is paired with
		// unregisterReceiver in doOnDestroy.
		registerReceiver(receiver, filter);
		initView();
		setListener();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText("萌宝辅食");
		btnBack = findViewById(R.id.btn_app_type_back);
		newtiezzhi = (ImageView) findViewById(R.id.btn_edit);
		imageutil=new ImageUtil();
		listView = (XListView) findViewById(R.id.tantianshuodi_xListView1);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// The first load starts only after listView exists, because the success callback attaches
		// the adapter to it.
		getdata();
	}
	
	private void getdata() {
		String url="http://app-server.example/api//health/nutrition/findNutritionList";
		Map<String, String> map=new HashMap<String, String>();
		map.put("nutritionType", "412");
		startProgressDialog();
		// Both callbacks close the progress dialog opened above. The first success creates and
		// attaches the adapter; later successes only notify it, since it reads the list field
		// directly.
		HuaTiTanTianTask task=new HuaTiTanTianTask(url, map, new HuaTiTanTianTask.HuaTiTanTianlistener() {	
			@Override
			public void doSuccess(JSONObject json) {
				stopProgressDialog();
				saveRequestTime();
				analysisdata(json);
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
				ToastUtil.showMsg(YingYangMengBaoActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		// When isOutOfOperateTime reports true, the task is handed to startLogin instead of being
		// executed here.
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
	}

	/**
	 * Appends rather than replaces, so callers that want fresh data assign a new list first. Rows
	 * are added only when code equals 1. A missing key throws JSONException, which is caught
	 * outside the loop, so elements parsed before it stay and later ones are skipped.
	 */
	protected void analysisdata(JSONObject json) {
		if(list==null){
			list=new ArrayList<Map<String,String>>();
		}
		try {
			if(json.getInt("code")==1){	
				JSONArray array=json.getJSONArray("context");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object=array.getJSONObject(i);
					Map<String , String> map=new HashMap<String, String>();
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
		newtiezzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YingYangMengBaoActivity.this, NewContentActivity.class);
				// The type goes out as an int extra here, while the requests send it as the string
				// "412".
				intent.putExtra("nutritionType", 412);
				intent.putExtra("action", ACTION_YING_YANG_EDIT_ONE);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position is offset by the list header
				Map<String, String> map=list.get(arg2-1);	
				// Extras are renamed for the detail screen: for example, userIdRelation goes out
				// as userId and hasCollect as storeUp. The action extra names the broadcast that
				// MyBroadcastReceiver later reads, again using the storeUp key.
				Intent intent = new Intent(YingYangMengBaoActivity.this, YingYangDetailActivity.class);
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
				intent.putExtra("action", ACTION_YING_YANG_TYPE_ONE);
				startActivity(intent);
			}
		});
	}

	/**
	 * Ends the header and footer animations and labels the refresh time. It is called right after
	 * a request is started, not from the request callbacks.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// A new list is assigned instead of calling clear(), so getCount returns 0 until the fetch
		// fills it.
		list=new ArrayList<Map<String,String>>();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		getdata();
		this.onLoad();
	}

	@Override
	public void onLoadMore() {
		// Paging runs only when CommonUtil.isNotList accepts the list; otherwise only onLoad runs.
		if(CommonUtil.isNotList(list)){
			String url="http://app-server.example/api//health/nutrition/findNutritionList";
			Map<String, String> map=new HashMap<String, String>();
			// The id of the last loaded row is sent together with upDown 2, and analysisdata
			// appends the returned rows after the existing ones.
			map.put("upDown", "2");
			map.put("id", list.get(list.size()-1).get("id"));
			map.put("nutritionType", "412");
			startProgressDialog();
			HuaTiTanTianTask task=new HuaTiTanTianTask(url, map, new HuaTiTanTianTask.HuaTiTanTianlistener() {	
				@Override
				public void doSuccess(JSONObject json) {
					stopProgressDialog();
					saveRequestTime();
					analysisdata(json);
					adapter.notifyDataSetChanged();
				}
				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(YingYangMengBaoActivity.this, "请检查您的网络,或者当前服务器正在维护");
				}
			});
			if(isOutOfOperateTime()){
				startLogin(task);
			}else{
				task.execute();
			}
		}
		this.onLoad();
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
		// Undoes the registration made in doOnCreate.
		unregisterReceiver(receiver);
	}
	
	
	private class HuaTiJinYanAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the outer field on every call, so a list swapped in by a refresh or by the
			// edit broadcast shows after notifyDataSetChanged.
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
			// Row views are reused, so every field below is set again, including the avatar
			// fallback and the badge visibility.
			Map<String, String> map=list.get(position);
			if(convertView==null){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.huatitantian_list_item, null);
			}
			/**
			 * 头像
			 * */
			ImageView itemiv1=(ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv1);
			/**
			 * 序号
			 * */
			TextView itemiv3=(TextView) convertView.findViewById(R.id.huatietantian_list_item_iv3);
			/**
			 * 图片
			 * */
			ImageView itemiv2=(ImageView) convertView.findViewById(R.id.huatietantian_list_item_iv2);
			/**
			 * 精
			 * */
			ImageView jin=(ImageView) convertView.findViewById(R.id.huatietantian_list_item_jin);
			/**
			 * 昵称
			 * */
			TextView itemtv1=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv1);
			/**
			 *  等级
			 * */
			TextView itemtv2=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv2);
			/**
			 * 标签
			 * */
			TextView itemtv3=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv3);
			/**
			 * 名称
			 * */
			TextView itemtv4=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv4);
			/**
			 * 评论
			 * */
			TextView itemtv5=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv5);
			/**
			 * 观看
			 * */
			TextView itemtv6=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv6);
			/**
			 * 时间
			 * */
			TextView itemtv7=(TextView) convertView.findViewById(R.id.huatietantian_list_item_tv7);
			
			// The shown number is 1-based: position 0 displays "1".
			itemiv3.setText(position+1+"");
			if(CommonUtil.isNotStr(map.get("headerBigImgPath"))){
				imageutil.loadingImagechange("http://app-server.example/api/" + map.get("headerBigImgPath"), itemiv1);
			}else{
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			// Image paths are relative and are joined to the server base URL before loading.
			imageutil.loadingImagechange("http://app-server.example/api/" + map.get("nutritionBigImagePath"), itemiv2);
			itemtv1.setText(map.get("nick"));
			itemtv4.setText(map.get("nutritionTitle"));
			itemtv5.setText(map.get("nutritionReaders"));
			itemtv6.setText(map.get("nutritionReplies"));
			// createDate is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown again in MM-dd
			// HH:mm, dropping the year and seconds.
			itemtv7.setText(CommonUtil.formatDate(CommonUtil.
					parseTime(map.get("createDate"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			setPermissions(itemtv2,map.get("permissions"),map.get("note"));
			setText(itemtv3, map.get("nutritionType"));
			// The badge shows only when nutritionJudge is exactly "1"; any other value, including
			// null, hides it.
			if(!"1".equals(map.get("nutritionJudge"))){
				jin.setVisibility(View.GONE);
			}else{
				jin.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		/**
		 * permission must be an integer string, since parseInt throws NumberFormatException
		 * otherwise. Values 1 and 2 get fixed labels and colors. Every other value gets the shared
		 * background and the note, or a fixed fallback text when CommonUtil.isNotStr rejects the
		 * note.
		 */
		private void setPermissions(TextView textView,String permission,String note) {
			int type=Integer.parseInt(permission);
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
				if(CommonUtil.isNotStr(note)){
					textView.setText(note);
				}else{
					textView.setText("宝宝婴儿期");
				}
				break;
			}
		}
		/**
		 * Maps the three type codes 412, 413 and 414 to a colored bracketed label; any other value
		 * changes nothing on the view.
		 */
		public void setText(TextView textView,String string){
			if("412".equals(string)){
				textView.setTextColor(getResources().getColor(R.color.color_type_one));
				textView.setText("【萌宝辅食】");
			}else if("413".equals(string)){
				textView.setTextColor(getResources().getColor(R.color.color_type_two));
				textView.setText("【孕妈饮食】");
			}else if("414".equals(string)){
				textView.setTextColor(getResources().getColor(R.color.color_type_three));
				textView.setText("【趣味料理】");
			}
		}
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Finds the first row whose id matches the extra and overwrites only the fields whose
			// extras are present, leaving all other fields as they were.
			if(ACTION_YING_YANG_TYPE_ONE.equals(action)){
				String id=intent.getStringExtra("id");
				for ( Map<String, String> map: list) {
					if(map.get("id").equals(id)){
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
				// Notified whether or not any row matched the id.
				adapter.notifyDataSetChanged();
			}else if(ACTION_YING_YANG_EDIT_ONE.equals(action)){
				// Assigning a fresh list and notifying the adapter shows an empty list until
				// getdata refills it from the first page.
				list=new ArrayList<Map<String,String>>();
				getdata();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
