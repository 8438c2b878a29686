/*
 * Shows a list of nutrition posts with four category buttons above it. On create it registers a
 * receiver for the detail-update action, reads the tourist flag, fills the buttons and fetches the
 * list through YingYangTask. analysisdata turns each JSON entry into a string map in list and
 * inflates one row per entry into yingYangZhiDingView. Tapping a row opens YingYangDetailActivity
 * with that entry's fields and records the row's index and view in count and memoryview, so
 * MyBroadcastReceiver can write updated values back into the same map and row. Tourists get a
 * login prompt instead of navigation.
 */
package com.cyrelor.smartkids.app.activity.health.yingyang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.task.UpdateOnLineNumberTask;
import com.cyrelor.smartkids.app.task.YingYangTask;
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
 * Rows in createView are inflated with a null parent, which is what this suppression covers.
 */
@SuppressLint("InflateParams")
public class YingYangActivity extends BaseActivity {
	private View btnHealthBack;
	private LinearLayout yingYangZhiDingView;
	private TextView tvTitle;
	private TextView other;
	private View imgLine;
	private String[] titles={"营养百汇"};
	/**
	 * drawableYingYang, txtYingYang, imageViews and tvViews are parallel by index, so all four
	 * must keep the same length of four.
	 */
	private int[] drawableYingYang={R.drawable.ren_qi,R.drawable.meng_bao_fu_shi,R.drawable.yun_ma_yin_shi,R.drawable.qu_wei_liao_li};
	private String[] txtYingYang={"人气榜","萌宝辅食","孕妈饮食","趣味料理"};
	private ImageView[] imageViews=new ImageView[4];
	private TextView[] tvViews = new TextView[4];

	/**
	 * type stays 0 in this class, so classes[type * 4 + index] resolves to classes[index].
	 */
	private int type = 0;
	private Class<?>[] classes = { YingYangRenQiActivity.class,YingYangMengBaoActivity.class,YingYangYunMaActivity.class,YingYangLiaoLiActivity.class};
	private ImageUtil imageUtil=new ImageUtil();

	/**
	 * Null until the first response with code 1 arrives, and replaced on each parse; row index i
	 * in the view matches position i here.
	 */
	private ArrayList<Map<String, String>> list;
	private boolean isTourist;
	private MyBroadcastReceiver receiver;

	/**
	 * count and memoryview are set when a row is tapped and read later by MyBroadcastReceiver to
	 * find the entry and the row to update.
	 */
	private int count;

	private View memoryview;
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_activity);

		// Registered before any row can be tapped and unregistered in doOnDestroy; the action must
		// match the "action" extra sent to the detail screen.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_YING_YANG_ZHI_DING");
		registerReceiver(receiver, filter);

		isTourist = SharedPreferencesUtils.getBoolean(this, "smartkids_info",
				"IS_TOURIST_LOGIN");

		initView();
		setListener();
	}
	private void initView(){
		btnHealthBack=findViewById(R.id.btn_app_back);

		yingYangZhiDingView = (LinearLayout) findViewById(R.id.app_zhi_ding_view);

		tvTitle=(TextView) findViewById(R.id.btn_select_one);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		other = (TextView) findViewById(R.id.btn_select_two);
		imgLine = findViewById(R.id.app_header_img_line);
		// Only one title exists, so the second header tab and its divider are hidden.
		imgLine.setVisibility(View.GONE);
		other.setVisibility(View.GONE);
		tvTitle.setText(titles[0]);
		tvTitle.setTextColor(getResources().getColor(R.color.color_main_black));
		imageViews[0]=(ImageView) findViewById(R.id.btn_type_one);
		imageViews[1]=(ImageView) findViewById(R.id.btn_type_two);
		imageViews[2]=(ImageView) findViewById(R.id.btn_type_three);
		imageViews[3]=(ImageView) findViewById(R.id.btn_type_four);
		tvViews[0] = (TextView) findViewById(R.id.tv_type_one);
		tvViews[1] = (TextView) findViewById(R.id.tv_type_two);
		tvViews[2] = (TextView) findViewById(R.id.tv_type_three);
		tvViews[3] = (TextView) findViewById(R.id.tv_type_four);

		// Must run after imageViews and tvViews are filled above, since it writes into them.
		changeImageViewType(titles[0]);
		getdata();


	}


	/**
	 * Does nothing, with no message, when the network is unavailable; the request carries no
	 * parameters.
	 */
	private void getdata() {
		if (isNetWorkAvailable()) {
			// 访问服务器的地址以及接口
			String url = "http://api.example/smart/health/nutrition/findNutritionList";
			// 请求中的参数
			Map<String, String> builder = null;

			// Both callbacks stop this progress dialog, so it is closed on success and on failure.
			startProgressDialog();
			final YingYangTask task = new YingYangTask(url,builder,new YingYangTask.YingYanglistener() {

				@Override
				public void doSuccess(JSONObject json) {
					stopProgressDialog();
					saveRequestTime();

					analysisdata(json);
				}

				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(YingYangActivity.this,
							"请检查您的网络,或者当前服务器正在维护");
				}
			});

			// When isOutOfOperateTime is true the task is handed to startLogin instead of being
			// executed here.
			if(isOutOfOperateTime()){
				startLogin(task);
			}else{
				task.execute();
			}
		}
	}

	/**
	 * Only code 1 is parsed; each element of "context" is copied into a map under 18 fixed keys. A
	 * missing key makes getString throw JSONException, caught below, which ends the parse before
	 * any row is added.
	 */
	@SuppressWarnings("deprecation")
	protected void analysisdata(JSONObject json) {

		list = new ArrayList<Map<String, String>>();

		try {
			int code = json.getInt("code");
			if (code == 1) {
				JSONArray array = json.getJSONArray("context");
				for(int i=0;i <array.length();i++){
					Map<String,String> map = new HashMap<String,String>();
					JSONObject object = array.getJSONObject(i);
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

					//把作者数据添加到集合中
					list.add(map);
				}

				// Rows are built only after the whole array is parsed, so the view and list stay
				// aligned by index.
				for(int i=0;i<list.size();i++){
					View view = createView(i);
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					// Rows are appended, and rows from an earlier call are not removed.
					yingYangZhiDingView.addView(view);
				}
			} else {
				Toast.makeText(this, "网络访问异常！！！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private View createView(int i){
		final Map<String,String> map = list.get(i);
		View view = LayoutInflater.from(this).inflate(R.layout.app_zhi_ding_item_three, null);

		ImageView iv1 = (ImageView) view.findViewById(R.id.app_zhi_ding_item_iv1);
		ImageView iv2 = (ImageView) view.findViewById(R.id.app_zhi_ding_item_iv2);
		ImageView jing = (ImageView) view.findViewById(R.id.app_zhi_ding_item_jin);
		TextView tv1 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv3);
		TextView tv4 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv4);
		final TextView tv5 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv5);
		final TextView tv6 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv6);
		TextView tv7 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv7);
		TextView tv8 = (TextView) view.findViewById(R.id.app_zhi_ding_item_tv8);

		// Both image URLs are the server base joined with the relative path from the entry.
		imageUtil.loadingImagechange("http://api.example/smart/"+map.get("headerBigImgPath"), iv1);
		imageUtil.loadingImagechange("http://api.example/smart/"+map.get("nutritionBigImagePath"), iv2);

		tv1.setText(map.get("nick"));
		setPermissions(tv2, map.get("permissions"),map.get("note"));
		setText(tv3,map.get("nutritionType"));
		tv8.setText(map.get("nutritionTitle"));
		tv4.setText(map.get("nutritionContent"));
		tv5.setText(map.get("nutritionReaders"));
		tv6.setText(map.get("nutritionReplies"));
		// createDate must match "yyyy-MM-dd HH:mm:ss"; it is shown without the year and seconds.
		Date date = CommonUtil.parseTime(map.get("createDate"), "yyyy-MM-dd HH:mm:ss");
		tv7.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));

		// The marker stays visible only when nutritionJudge is exactly "1"; null or any other
		// value hides it.
		if(!"1".equals(map.get("nutritionJudge"))){
			jing.setVisibility(View.GONE);
		}
		final View finalView = view;
		final int position = i;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tourist flag is read at click time from the value loaded in doOnCreate.
				if(isTourist){
					showNeedLoginDialog();
				}else{
					// Stored before the detail screen starts, so a broadcast sent back from it
					// updates this row.
					count = position;
					memoryview = finalView;
					Intent it = new Intent(YingYangActivity.this, YingYangDetailActivity.class);
					it.putExtra("helpExp", map.get("helpExp"));//等级
					it.putExtra("loginTime", map.get("loginTime"));//登场次数
					it.putExtra("id", map.get("id"));//贴子ID
					it.putExtra("userId", map.get("userIdRelation"));//用户id
					it.putExtra("storeUp", map.get("hasCollect"));//是否收藏
					it.putExtra("userImage", map.get("headerBigImgPath"));//用户头像
					it.putExtra("content", map.get("nutritionContent"));//营养内容
					it.putExtra("topicType", map.get("nutritionType"));//营养类型
					it.putExtra("title", map.get("nutritionTitle"));//标题
					it.putExtra("permissions", map.get("permissions"));//用户身份
					it.putExtra("note", map.get("note"));//用户自定义的
					it.putExtra("bigImagePath", map.get("nutritionBigImagePath"));//营养图片
					it.putExtra("userNick", map.get("nick"));//用户昵称
					it.putExtra("time", map.get("createDate"));//发表时间
					it.putExtra("hasAttention", map.get("hasAttention"));//是否予以关注
					// Tells the detail screen which broadcast action to send back, matching the
					// receiver's filter.
					it.putExtra("action", "ACTION_YING_YANG_ZHI_DING");//广播的动做
					startActivity(it);
				}
			}
		});

		return view;
	}
	//    营养类型412:萌宝辅食,413:孕妈饮食,414:趣味料理
	public void setText(TextView tv,String str){
		if("412".equals(str)){
			tv.setText("【萌宝辅食】");
			tv.setTextColor(getResources().getColor(R.color.color_type_one));
		}
		if("413".equals(str)){
			tv.setText("【孕妈饮食】");
			tv.setTextColor(getResources().getColor(R.color.color_type_two));
		}
		if("414".equals(str)){
			tv.setText("【趣味料理】");
			tv.setTextColor(getResources().getColor(R.color.color_type_three));
		}
	}
	//用户身份1:管理员,2:萌宝小编
	private void setPermissions(TextView tv,String str,String string){
		int id = Integer.parseInt(str);
		switch (id) {
		case 1:
			tv.setText("管理员");
			tv.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
			break;
		case 2:
			tv.setText("萌宝小编");
			tv.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
			break;
		default:
			tv.setBackgroundColor(getResources().getColor(R.color.color_permissions_other_bg));
			// When CommonUtil.isNotStr accepts the note it is shown; otherwise the fixed default
			// label is used.
			if(CommonUtil.isNotStr(string)){
				tv.setText(string);
			}else{
				tv.setText("宝宝婴儿期");
			}
			break;
		}
	}
	/**
	 * The broadcast is sent right after the task is started or handed to startLogin, without
	 * waiting for its result.
	 */
	private void updateOnlineNumber(){
		String url = "http://api.example/smart/online/updateOnlineNumber";
		UpdateOnLineNumberTask task = new UpdateOnLineNumberTask(
				url,14,null);

		saveRequestTime();
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}

		Intent it = new Intent();
		it.setAction("ACTION_FIND_HEALTH_ONLINE_NUMBER");
		sendBroadcast(it);
	}
	private void setListener() {
		btnHealthBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The online number is reported before the screen closes.
				updateOnlineNumber();
				finish();
			}
		});

		for (int i = 0; i < imageViews.length; i++) {
			// index is copied per loop pass so each listener opens its own category.
			final int index = i;
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (isTourist) {
						showNeedLoginDialog();
					} else {
						// With type 0, index 2 gives classes[2], YingYangYunMaActivity; the
						// classes order must match the button order.
						CommonUtil.startActivity(YingYangActivity.this,
								classes[type * 4 + index], null);
					}
				}
			});
		}
	}

	/**
	 * Only titles[0] is recognised; any other string leaves the buttons without images or labels.
	 */
	private void changeImageViewType(String str) {
			if(str.equals(titles[0])){
				for(int i=0;i<drawableYingYang.length;i++){
					imageViews[i].setImageResource(drawableYingYang[i]);
					tvViews[i].setText(txtYingYang[i]);
				}
			}
	}

	private void showNeedLoginDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Touching outside does not close it, so only the two buttons below dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before its window content is replaced by the custom layout.
		dialog.show();

		Window window = dialog.getWindow();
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
				// Opens login, reports the online number, then closes both the dialog and this
				// screen.
				CommonUtil.startActivity(YingYangActivity.this, LoginActivity.class, null);
				updateOnlineNumber();
				dialog.dismiss();
				finish();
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
		unregisterReceiver(receiver);
	}

	/**
	 * Updates the entry at count and the row in memoryview. That map is the same object the row's
	 * click listener reads, so changed flags reach the next detail intent.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		private String browse;
		private String replays;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("ACTION_YING_YANG_ZHI_DING".equals(action)){
				// count refers to the last tapped row, so this depends on a row having been tapped
				// first.
				Map<String, String> map = list.get(count);
				if(intent.getStringExtra("storeUp")!=null){
					map.put("hasCollect", intent.getStringExtra("storeUp"));
				}
				if(intent.getStringExtra("browse")!=null){
					browse = intent.getStringExtra("browse");
					map.put("nutritionReaders", browse);
				}
				if(intent.getStringExtra("replays")!=null){
					replays = intent.getStringExtra("replays");
					map.put("nutritionReplies", replays);
				}
				if(intent.getStringExtra("attention")!=null){
					map.put("hasAttention", intent.getStringExtra("attention")); //是否予以关注
				}
				// Only the reader and reply counts are redrawn on the row. Both come from the
				// stored fields, so an extra missing from this intent shows the value kept from an
				// earlier broadcast, or null if none has arrived.
				TextView memoryviewtv5 = (TextView) memoryview.findViewById(R.id.app_zhi_ding_item_tv5);
				TextView memoryviewtv6 = (TextView) memoryview.findViewById(R.id.app_zhi_ding_item_tv6);
				memoryviewtv6.setText(replays);
				memoryviewtv5.setText(browse);
			}
		}
	}
}
