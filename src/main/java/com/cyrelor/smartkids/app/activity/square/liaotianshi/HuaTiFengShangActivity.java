/*
 * Shows a screen of pinned posts with two tabs that share one layout, chosen by the boolean type.
 * getdata posts the tab's type code to the server through HuaTiFengShangTask. analysisdata turns
 * the reply into the list of string maps, and createView builds one row per map. Four shortcut
 * tiles change their pictures and captions with the tab and open per-tile activities. A broadcast
 * receiver, registered in doOnCreate and unregistered in doOnDestroy, updates counters in list and
 * rebuilds all rows. Tourists get a login prompt instead of navigation.
 */
package com.cyrelor.smartkids.app.activity.square.liaotianshi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.task.HuaTiFengShangTask;
import com.cyrelor.smartkids.app.task.UpdateOnLineNumberTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InflateParams is suppressed because createView inflates each row with a null parent and then
 * sets LayoutParams on it explicitly.
 */
@SuppressLint("InflateParams") public class HuaTiFengShangActivity extends BaseActivity{

	private View btnSquareBack;
	private TextView btnHuaTi,btnFengShang;
	private LinearLayout huaTiFengShangZhiDingView;
	private MyBroadcastReceiver receiver;
	/**
	 * Index 0 labels btnHuaTi and index 1 labels btnFengShang.
	 */
	private String[] titles = new String[]{"热点话题","周边风尚"};
	
	/**
	 * Each drawable/text pair shares an index with a tile. changeImageViewType loops over the
	 * drawable array's length, so these arrays must not be longer than the four tile views.
	 */
	private int[] drawableHuaTi = {R.drawable.ren_qi,R.drawable.tan_tian_shuo_di,R.drawable.qing_gan_yi_zhan,R.drawable.jing_yan_fen_xiang}; 
	private String[] txtHuaTi = {"人气榜","谈天说地","情感驿站","经验分享"};
	private int[] drawableFengShang = {R.drawable.ren_qi,R.drawable.zhi_chang_feng_shang,R.drawable.liu_xing_shi_shang,R.drawable.meng_bao_gou_wu}; 
	private String[] txtFengShang = {"人气榜","职场风尚","流行时尚","萌宝购物"};
	/**
	 * Stays null until the first successful response and is replaced on every later one.
	 * createView and the receiver both read it.
	 */
	private ArrayList<Map<String, String>> list;
	private ImageUtil imageUtil = new ImageUtil();
	private boolean isTourist;
	private ImageView[] imageViews = new ImageView[4];
	private TextView[] tvViews = new TextView[4];
	/**
	 * true selects the first tab: getdata sends type "21", otherwise "22". The tiles also receive
	 * this value as the boolean extra "type".
	 */
	private boolean type = true;
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_activity);
		// The receiver is registered before any data is loaded, so list can still be null when a
		// broadcast arrives.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HUA_TI_FENG_SHANG_ZHI_DING");
		registerReceiver(receiver, filter);
		// Read only once, so a login made while this activity lives does not clear tourist mode
		// here.
		isTourist = SharedPreferencesUtils.getBoolean(this, "smartkids_info", "IS_TOURIST_LOGIN");
		initView();
		setListener();
	}

	private void initView(){
		btnSquareBack = findViewById(R.id.btn_app_back);
		huaTiFengShangZhiDingView = (LinearLayout) findViewById(R.id.app_zhi_ding_view);
		btnHuaTi = (TextView) findViewById(R.id.btn_select_one);
		btnFengShang = (TextView) findViewById(R.id.btn_select_two);

		btnHuaTi.setText(titles[0]);
		btnHuaTi.setTextColor(getResources().getColor(R.color.color_blue));
		btnFengShang.setText(titles[1]);
		btnFengShang.setTextColor(getResources().getColor(R.color.color_main_black));
		
		imageViews[0] = (ImageView) findViewById(R.id.btn_type_one);
		imageViews[1] = (ImageView) findViewById(R.id.btn_type_two);
		imageViews[2] = (ImageView) findViewById(R.id.btn_type_three);
		imageViews[3] = (ImageView) findViewById(R.id.btn_type_four);
		
		tvViews[0] = (TextView) findViewById(R.id.tv_type_one);
		tvViews[1] = (TextView) findViewById(R.id.tv_type_two);
		tvViews[2] = (TextView) findViewById(R.id.tv_type_three);
		tvViews[3] = (TextView) findViewById(R.id.tv_type_four);
		// Tiles are switched to the current tab before the request starts, so they change even
		// when the fetch fails or is skipped.
		changeImageViewType();
		getdata();
	}

	private void getdata() {
		// With no network nothing is requested and nothing is shown to the user from this method.
		if (isNetWorkAvailable()) {
			String url = "http://app.example/api/topicBasic/findChief";
			Map<String, String> map = new HashMap<String, String>();
			if(type){
				map.put("type", "21");
			}else{
				map.put("type", "22");
			}
			// Both callbacks below stop this dialog, so it closes on success and on failure.
			startProgressDialog();
			HuaTiFengShangTask task = new HuaTiFengShangTask(url,map,new HuaTiFengShangTask.HuaTiFengShangListener() {
				
				@Override
				public void doSuccess(JSONObject json) {
					stopProgressDialog();
					saveRequestTime();
					Log.d("huati", json.toString());
					analysisdata(json);
					
					// The container is emptied first so that a tab switch replaces the rows
					// instead of appending to them.
					huaTiFengShangZhiDingView.removeAllViews();
					for(int i =0;i<list.size();i++){
						View view = createView(i);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						view.setLayoutParams(params);
						huaTiFengShangZhiDingView.addView(view);
					}
				}
				
				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(HuaTiFengShangActivity.this,"请检查您的网络,或者当前服务器正在维护");
				}
			});
			// When isOutOfOperateTime is true the task goes to startLogin instead of running
			// directly.
			if(isOutOfOperateTime()){
	        	startLogin(task);
			}else{
				task.execute();
			};
		}
	}
	/**
	 * Always replaces list with a new one. If code is not 1, list stays empty, so the caller
	 * clears the rows and adds none. getString throws when a key is missing; the catch then keeps
	 * only the items parsed before the failing one.
	 */
	protected void analysisdata(JSONObject json) {
		list = new ArrayList<Map<String, String>>();
		list.removeAll(list);
		try {
			if(json.getInt("code")==1){
				JSONArray array = json.getJSONArray ("context");
				for(int i=0;i<array.length();i++){
					HashMap <String, String>map =new HashMap<String, String>();
					
					JSONObject object = array.getJSONObject(i);
					
					map.put("userImage", object.getString("userImage"));
					map.put("userNick", object.getString("userNick"));
					map.put("topicType", object.getString("topicType"));
					map.put("title", object.getString("title"));
					map.put("content", object.getString("content"));
					map.put("bigImagePath", object.getString("bigImagePath"));
					map.put("readers", object.getString("readers"));
					map.put("replays", object.getString("replays"));
					map.put("time", object.getString("time"));
					map.put("id", object.getString("id"));
					map.put("userId", object.getString("userId"));
					map.put("permissions", object.getString("permissions"));
					map.put("note", object.getString("note"));
					map.put("helpExp", object.getString("helpExp"));
					map.put("loginTime", object.getString("loginTime"));
					map.put("storeUp", object.getString("storeUp"));
					map.put("attention", object.getString("attention"));
					map.put("judge", object.getString("judge"));
					
					list.add(map);
				}
			}else{
				Toast.makeText(HuaTiFengShangActivity.this, "网络访问异常！！",0).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps topicType to a bracketed label and colour. 212–214 belong to the first tab's group and
	 * 222–224 to the second; for example "213" gives 【感情驿站】 in color_type_two. Any other value
	 * leaves the TextView as inflated.
	 */
	public void setText(TextView textView, String topicType){
		if("212".equals(topicType)){
			textView.setText("【谈天说地】");
			textView.setTextColor(getResources().getColor(R.color.color_type_one));
		}
		if("213".equals(topicType)){
			textView.setText("【感情驿站】");
			textView.setTextColor(getResources().getColor(R.color.color_type_two));
		}
		if("214".equals(topicType)){
			textView.setText("【经验分享】");
			textView.setTextColor(getResources().getColor(R.color.color_type_three));
		}
		if("222".equals(topicType)){
			textView.setText("【职场风向】");
			textView.setTextColor(getResources().getColor(R.color.color_type_one));
		}
		if("223".equals(topicType)){
			textView.setText("【流行时尚】");
			textView.setTextColor(getResources().getColor(R.color.color_type_two));
		}
		if("224".equals(topicType)){
			textView.setText("【萌宝购物】");
			textView.setTextColor(getResources().getColor(R.color.color_type_three));
		}
	}
	
	/**
	 * permission must be numeric text, because parseInt throws on anything else. 1 and 2 get fixed
	 * labels. Any other number shows note, or the default label when note is empty; for example
	 * "3" with an empty note shows 宝宝婴儿期.
	 */
	private void setPermissions(TextView textView, String permission,String note) {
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
			}else{
				textView.setText("宝宝婴儿期");
			}
			break;
		}
	}
		/**
		 * Builds the row for list entry i. The map is final so the click listener still holds this
		 * entry after later rebuilds.
		 */
		private View createView(int i){
			final Map<String, String> map = list.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.app_zhi_ding_item_three, null);
			ImageView iv1 = (ImageView) view.findViewById(R.id.app_zhi_ding_item_iv1);
			ImageView iv2 = (ImageView) view.findViewById(R.id.app_zhi_ding_item_iv2);
			TextView tv1 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv2);
			TextView tv3 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv3);
			TextView tv4 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv4);
			TextView tv5 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv5);
			TextView tv6 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv6);
			TextView tv7 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv7);
			TextView tv8 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv8);
			ImageView jin = (ImageView) view.findViewById(R.id.app_zhi_ding_item_jin);
			// Only "1" makes the marker visible. Otherwise it keeps whatever visibility the row
			// layout declares.
			if("1".equals(map.get("judge"))){
				jin.setVisibility(View.VISIBLE);
			}
			// The avatar is loaded from a relative server path only when present, and falls back
			// to head_bg.
			if(CommonUtil.isNotStr(map.get("userImage"))){
				imageUtil.loadingImagechange("http://app.example/api/"+map.get("userImage"), iv1);
			}else{
				iv1.setImageResource(R.drawable.head_bg);
			}
			// The big image path is used without the emptiness check applied to the avatar.
			imageUtil.loadingImagechange("http://app.example/api/"+map.get("bigImagePath"), iv2);
			tv1.setText(map.get("userNick"));
			setPermissions(tv2, map.get("permissions"),map.get("note"));
			setText(tv3, map.get("topicType"));
			tv8.setText(map.get("title"));
			tv4.setText(map.get("content"));
			tv5.setText(map.get("readers"));
			tv6.setText(map.get("replays"));
			// The server time text is parsed with the full pattern and shown without the year or
			// seconds.
			Date date = CommonUtil.parseTime(map.get("time"), "yyyy-MM-dd HH:mm:ss");
			tv7.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isTourist was captured in doOnCreate, so this check uses that value.
					if(isTourist){
						showNeedLoginDialog();
					}else{
						Intent intent = new Intent(HuaTiFengShangActivity.this, HuaTiFengShangDetailActivity.class);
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
						// This is the same action string the receiver filters on, handed to the
						// detail screen with the row's fields.
						intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_ZHI_DING");
						startActivity(intent);
					}
				}
			});
			
			return view;
		}

	/**
	 * A login prompt used for both row clicks and tile clicks.
	 */
	private void showNeedLoginDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(HuaTiFengShangActivity.this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is installed on the window after show(), and both buttons are then
		// looked up in that layout.
		window.setContentView(R.layout.need_login_dialog);
		View btnCancel = window.findViewById(R.id.btn_need_login_cancel);
		View btnOk = window.findViewById(R.id.btn_need_login_ok);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming opens login, reports the online count and closes this screen.
				CommonUtil.startActivity(HuaTiFengShangActivity.this, LoginActivity.class, null);
				updateOnlineNumber();
				dialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * saveRequestTime runs before the out-of-time check, the same as in getdata's success path.
	 * The broadcast is sent right after the task starts and does not wait for its result.
	 */
	private void updateOnlineNumber() {
		String url = "http://app.example/api/online/updateOnlineNumber";
		UpdateOnLineNumberTask task = new UpdateOnLineNumberTask(url, 12, null);
		saveRequestTime();
        // Same dispatch rule as in getdata: out of time goes through startLogin.
        if(isOutOfOperateTime()){
        	startLogin(task);
		}else{
			task.execute();
		}
        Intent intent = new Intent();
        intent.setAction("ACTION_FIND_SQUARE_ONLINE_NUMBER");
        sendBroadcast(intent);
	}
	
	private void setListener(){
		btnSquareBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving by the back button also updates the online count before finishing.
				updateOnlineNumber();
				finish();
			}
		});
		
		// Selecting a tab swaps the highlight colours, sets type, redraws the tiles and fetches
		// again. Nothing is cached, so tapping the current tab also refetches.
		btnHuaTi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnHuaTi.setTextColor(getResources().getColor(R.color.color_blue));
				btnFengShang.setTextColor(getResources().getColor(R.color.color_main_black));
				type = true;
				changeImageViewType();
				getdata();
			}
		});
		
		// Mirror of the first tab handler with type false.
		btnFengShang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnHuaTi.setTextColor(getResources().getColor(R.color.color_main_black));
				btnFengShang.setTextColor(getResources().getColor(R.color.color_blue));
				type = false;
				changeImageViewType();
				getdata();
			}
		});
		

		// j is a final copy of i so the listener can index classes. Tile i opens classes[i].
		for(int i=0;i<imageViews.length;i++){
			final int j = i;
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isTourist){
						showNeedLoginDialog();
					}else{
						Intent intent = new Intent(HuaTiFengShangActivity.this, classes[j]);
						// The current type is read when the tile is clicked, so the target
						// activity learns which tab was active at that moment.
						intent.putExtra("type", type);
						startActivity(intent);
					}
				}
			});
		}
		
	}
	/**
	 * An instance field initialiser, so it is set at construction and is ready before doOnCreate
	 * wires the tile listeners that read it.
	 */
	private Class<?>[] classes = {HuaTiRenQiActivity.class,HuaTiTanTianActivity.class, HuaTiQingGanActivity.class,HuaTiJingYanActivity.class};
	
	/**
	 * Picks the drawable/text arrays for the current tab and writes them into the four tiles by
	 * index.
	 */
	private void changeImageViewType(){
		if(type){//话题
			for(int i=0;i<drawableHuaTi.length;i++){
				imageViews[i].setImageResource(drawableHuaTi[i]);
				tvViews[i].setText(txtHuaTi[i]);
			}
		}else{
			for(int i=0;i<drawableFengShang.length;i++){
				imageViews[i].setImageResource(drawableFengShang[i]);
				tvViews[i].setText(txtFengShang[i]);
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
		// Pairs with the registration in doOnCreate.
		unregisterReceiver(receiver);
	}
	
	/**
	 * Applies changed counters for one post to the in-memory list, then redraws every row from
	 * list.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("ACTION_HUA_TI_FENG_SHANG_ZHI_DING".equals(action)){
				String id = intent.getStringExtra("id");
				// Only the first entry whose id matches is updated. Each extra overwrites its
				// field only when present, and "browse" is stored under "readers".
				for(Map<String, String> map : list){
					if(map.get("id").equals(id)){
						if(intent.getStringExtra("storeUp") != null){
							map.put("storeUp", intent.getStringExtra("storeUp"));
						}
						if(intent.getStringExtra("browse") != null){
							map.put("readers", intent.getStringExtra("browse"));
						}
						if(intent.getStringExtra("replays") != null){
							map.put("replays", intent.getStringExtra("replays"));
						}
						if(intent.getStringExtra("attention") != null){
							map.put("attention", intent.getStringExtra("attention"));
						}
						break;
					}
				}
				// All rows are rebuilt even when no id matched. This is the same rebuild that
				// getdata does on success.
				huaTiFengShangZhiDingView.removeAllViews();
				for(int i =0;i<list.size();i++){
					View view = createView(i);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					view.setLayoutParams(params);
					huaTiFengShangZhiDingView.addView(view);
				}
			}
		}
	}
}
