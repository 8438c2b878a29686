/*
 * Shows a followed user's profile, lists that user's posts under five tabs, and lets the viewer
 * unfollow. setViews reads the profile from string extras and draws the avatar and rank badges.
 * getdata then posts userId with a type code chosen by the shared state field, and analysisdata
 * turns the JSON reply into a list and adapter for that same state. Switching tabs changes state
 * and either reuses the cached list or fetches again. Tapping a row opens a detail screen and
 * remembers the row in Clickcount and Clickview. A receiver registered for the "quxiaoguanzhu"
 * action later either closes this screen or writes updated counters back into the remembered row.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.baby.HistoryFeelingAdapter;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuAdapter;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuAnLiDetailActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuJieDaDetailActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuPKDetailActivity;
import com.cyrelor.smartkids.app.activity.health.yingyang.YingYangDetailActivity;
import com.cyrelor.smartkids.app.activity.square.liaotianshi.HuaTiFengShangDetailActivity;
import com.cyrelor.smartkids.app.activity.square.youji.YouJiDetailActivity;
import com.cyrelor.smartkids.app.activity.square.youji.YoujiAdapter;
import com.cyrelor.smartkids.app.entity.SignBean;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.app.task.PersonalTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are inflated with a null parent, and this lint suppression covers the warning that causes.
 */
@SuppressLint("InflateParams")
public class PersonaldetailsActivity extends BaseActivity {
	// 1：游记 2：话题风尚 3：营养专家 4：问答 5：心情
	private int state = 1;
	/**
	 * Profile of the followed user, all taken as strings from the launching intent in setViews.
	 * loginTime and helpExp must hold integers, because setViews parses them as ints and the row
	 * click parses them as longs.
	 */
	private String userId, nick, headerBigImgPath, loginTime, helpExp;
	/**
	 * iv1 shows the avatar, iv2 to iv4 show the rank badges, and a click on iv5 unfollows the
	 * user.
	 */
	private ImageView iv1, iv2, iv3, iv4, iv5, btnTitleLeft;
	/**
	 * Position of the last tapped row as the list reported it; the receiver subtracts one from it
	 * to reach the same list entry the click handler used.
	 */
	private int Clickcount;
	private TextView tv1, titletv;
	/**
	 * Its checked button decides state; setViews checks the first tab before any change listener
	 * is attached, so that check starts no load.
	 */
	private RadioGroup rg;
	/**
	 * Pull refresh and load-more are turned off in setViews, so a tab is fetched again only when
	 * its list is null or empty.
	 */
	private XListView listview;
	// 适配器
	private YoujiAdapter youjiadapter;
	/**
	 * Adapters for tabs 2 and 3 are inner classes that read huatilist and yingyanglist directly,
	 * so those fields must be filled before the adapter is attached.
	 */
	private JiFenAdapter huatiadapter;
	private HuaTiQingGanAdapter yingyangAdapter;
	private HistoryFeelingAdapter xingqingAdapter;
	private HuZhuAdapter wendaAdapter;
	/**
	 * Empty adapter put on the list during a tab switch, so old rows disappear while the new tab
	 * loads.
	 */
	private qingkong qingkong;
	// json返回的集合
	private List<YouJiBean> youJiBeans;
	/**
	 * Each row of tabs 2 to 4 is a map from JSON field names to string values, filled in
	 * analysisdata; the receiver later overwrites counters in these maps.
	 */
	private ArrayList<Map<String, String>> huatilist;
	private ArrayList<Map<String, String>> yingyanglist;
	private List<SignBean> xingqinlist;
	private ArrayList<Map<String, String>> wendalist;
	// 会员等级资源文件
	private int[] yezhiimage = { R.drawable.big_level_1, R.drawable.big_level_2,
			R.drawable.big_level_3, R.drawable.big_level_4 };
	/**
	 * Badge images indexed by values from RuleUtil: yezhiimage by the second entry of gradeDispose
	 * (0 to 3), denjiimage by its third (0 to 4), and jinyanimage by the first entry of integral
	 * (0 to 4). Any other value throws ArrayIndexOutOfBoundsException.
	 */
	private int[] denjiimage = { R.drawable.lv1, R.drawable.lv2, R.drawable.lv3,
			R.drawable.lv4, R.drawable.lv5 };
	private int[] jinyanimage = { R.drawable.tag1, R.drawable.tag2, R.drawable.tag3,
			R.drawable.tag4, R.drawable.tag5 };

	/**
	 * Registered in doOnCreate and unregistered in doOnDestroy; both calls use this same instance.
	 */
	private Broadcast broadcast;
	/**
	 * Set just before this activity broadcasts its own unfollow, so the receiver, which hears that
	 * broadcast too, only closes the screen instead of reading row data.
	 */
	private boolean send=false;
	/**
	 * The row view last tapped; the receiver writes new counts straight into its TextViews so the
	 * list shows them without rebuilding.
	 */
	private View Clickview;

	/**
	 * Shared by both inner adapters to load images from the service base path plus a relative path
	 * taken from the row.
	 */
	private ImageUtil imageutil=new ImageUtil();
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personaldetails);
		// setViews must run first: getdata sends userId, which setViews reads from the intent, and
		// the reply handler needs listview; setListeners also needs the views setViews finds.
		setViews();// 控件初始化
		getdata();// 请求数据
		setListeners();//点击事件
		broadcast=new Broadcast();//注册广播接收者
		// The receiver listens for the same action name this screen sends after unfollowing and
		// passes as the "action" extra to detail screens.
		IntentFilter intentFilter=new IntentFilter("quxiaoguanzhu");
		registerReceiver(broadcast, intentFilter);
	}
	private void setListeners() {
		// 取消关注人
		iv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the followed user's id as attentionUserId.
				String url = "http://service.example/app/persional/deleteAttention";
				Map<String, String> map = new HashMap<String, String>();
				map.put("attentionUserId", userId);
				startProgressDialog();
				PersonalTask task = new PersonalTask(url, map, new PersonalTask.Personallistener() {

					@Override
					public void doSuccess(JSONObject json) {
						stopProgressDialog();
						saveRequestTime();
						try {
							// Only code 1 counts as success; any other code leaves the screen open
							// with no message, and a missing code field is caught and printed.
							if (json.getInt("code") == 1) {
								send=true;
								// 发广播
								Intent intent=new Intent("quxiaoguanzhu");
								sendBroadcast(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void doFaild() {
						stopProgressDialog();
						Toast.makeText(PersonaldetailsActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
					}
				});

				// When isOutOfOperateTime reports true, the task goes to startLogin instead of
				// running at once; getdata makes the same choice.
				if(isOutOfOperateTime()){
					startLogin(task);
				}else{
					task.execute();
				}
			}
		});
		// 返回
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 切换
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkid) {
				// Clear the list first so the previous tab's rows are not shown under the new tab
				// while a request runs.
				listview.setAdapter(qingkong);
				// 游记
				if (checkid == R.id.guanzhu_talk) {
					state = 1;
					// A null list means this tab was never loaded or its parse failed, and an
					// empty one means the reply had no rows. Both start a new request, which reads
					// the state value just set.
					if (youJiBeans == null || youJiBeans.isEmpty()) {
						getdata();
					} else {
						listview.setAdapter(youjiadapter);
						youjiadapter.notifyDataSetChanged();
					}

				}
				// 话题风尚
				if (checkid == R.id.gunzhu_travels) {
					state = 2;
					if (huatilist == null || huatilist.isEmpty()) {
						getdata();
					} else {
						listview.setAdapter(huatiadapter);
						huatiadapter.notifyDataSetChanged();
					}

				}
				// 营养专家
				if (checkid == R.id.guanzhu_nutrition) {
					state = 3;
					if (yingyanglist == null || yingyanglist.isEmpty()) {
						getdata();
					} else {
						listview.setAdapter(yingyangAdapter);
						yingyangAdapter.notifyDataSetChanged();
					}

				}
				// 好妈问答
				if (checkid == R.id.guanzhu_answers) {
					state = 4;
					if(wendalist == null || wendalist.isEmpty()){
						getdata();
					}else{
						listview.setAdapter(wendaAdapter);
						wendaAdapter.notifyDataSetChanged();
					}
				}
				// 心情
				if (checkid == R.id.guanzhu_mood) {
					state = 5;
					if (xingqinlist == null || xingqinlist.isEmpty()) {
						getdata();
					} else {
						// Setting the adapter makes the list redraw from xingqinlist.
						listview.setAdapter(xingqingAdapter);
					}

				}

			}
		});
		// 列表点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Remember the tapped row for the receiver, which updates it when the matching
				// broadcast arrives.
				Clickcount=position;
				Clickview=view;
				// 游记
				if (state == 1) {
					// Data index is position minus one: tapping the first data row, reported as
					// position 1, reads index 0.
					YouJiBean youJiBean = youJiBeans.get(position - 1);
					// Author fields are overwritten with this profile's values before the bean is
					// passed on. Long.valueOf throws NumberFormatException if userId, loginTime or
					// helpExp is not a number.
					youJiBean.setUserId(Long.valueOf(userId));
					youJiBean.setUserName(nick);
					youJiBean.setUserImage(headerBigImgPath);
					youJiBean.setLoginTime(Long.valueOf(loginTime));
					youJiBean.setHelpExp(Long.valueOf(helpExp));
					Intent intent = new Intent();
					intent.setClass(PersonaldetailsActivity.this,
							YouJiDetailActivity.class);
					intent.putExtra("bean", youJiBean);
					// Passes the action name that this screen's receiver listens for.
					intent.putExtra("action", "quxiaoguanzhu");              
					startActivity(intent);

				}
				// 话题风尚
				if (state == 2) {
					Map<String, String> map = huatilist.get(position - 1);
					Intent intent = new Intent(PersonaldetailsActivity.this,
							HuaTiFengShangDetailActivity.class);
					intent.putExtra("helpExp", helpExp);
					intent.putExtra("tag", "1");
					intent.putExtra("loginTime", loginTime);
					intent.putExtra("id", map.get("id"));
					intent.putExtra("userId", userId);
					intent.putExtra("storeUp", map.get("storeUp"));
					// attention is always sent as "1" here, and the receiver closes this screen
					// when the value it receives is anything else.
					intent.putExtra("attention", "1");
					intent.putExtra("userImage", headerBigImgPath);
					intent.putExtra("content", map.get("content"));
					intent.putExtra("topicType", map.get("topicType"));
					intent.putExtra("title", map.get("title"));
					intent.putExtra("permissions", map.get("permissions"));
					intent.putExtra("note", map.get("note"));
					intent.putExtra("bigImagePath", map.get("bigImagePath"));
					intent.putExtra("userNick", nick);
					intent.putExtra("time", map.get("time"));
					intent.putExtra("action", "quxiaoguanzhu");
					startActivity(intent);
				}
				// 营养专家
				if (state == 3) {
					// Nutrition rows use other key names; they are mapped onto the extra names the
					// topic detail uses, such as nutritionTitle to title, hasCollect to storeUp
					// and createDate to time.
					Map<String, String> map = yingyanglist.get(position - 1);
					Intent intent = new Intent(PersonaldetailsActivity.this,
							YingYangDetailActivity.class);
					intent.putExtra("helpExp", helpExp);
					intent.putExtra("loginTime", loginTime);
					intent.putExtra("id", map.get("id"));
					intent.putExtra("userId", userId);
					intent.putExtra("storeUp", map.get("hasCollect"));
					intent.putExtra("userImage", headerBigImgPath);
					intent.putExtra("content", map.get("nutritionContent"));
					intent.putExtra("topicType", map.get("nutritionType"));
					intent.putExtra("title", map.get("nutritionTitle"));
					intent.putExtra("permissions", map.get("permissions"));
					intent.putExtra("note", map.get("note"));
					intent.putExtra("bigImagePath", map.get("nutritionBigImagePath"));
					intent.putExtra("userNick", nick);
					intent.putExtra("time", map.get("createDate"));
					intent.putExtra("hasAttention", "1");
					intent.putExtra("action", "quxiaoguanzhu");
					startActivity(intent);
				}
				//亲子问答
				if (state==4) {
					Map<String, String> map = wendalist.get(position - 1);
					Intent intent = new Intent();
					// helpEachType picks the detail screen: 612, 613 and 614 each open a different
					// one.
					if("612".equals(map.get("helpEachType"))){
						intent.setClass(PersonaldetailsActivity.this, HuZhuAnLiDetailActivity.class);
					}else if("613".equals(map.get("helpEachType"))){
						intent.setClass(PersonaldetailsActivity.this, HuZhuJieDaDetailActivity.class);
					}else if("614".equals(map.get("helpEachType"))){
						intent.setClass(PersonaldetailsActivity.this, HuZhuPKDetailActivity.class);
					}
					// Author fields again come from this profile, and the rest come from the
					// tapped row map.
					intent.putExtra("userIdRelation", userId);
					intent.putExtra("loginTime", loginTime);
					intent.putExtra("headerImgPath", map.get("headerImgPath"));
					intent.putExtra("hasAttention","1");
					intent.putExtra("nick", nick);
					intent.putExtra("permissions", map.get("permissions"));
					intent.putExtra("helpEachType", map.get("helpEachType"));
					intent.putExtra("helpEachTitle", map.get("helpEachTitle"));
					intent.putExtra("helpEachContent", map.get("helpEachContent"));
					intent.putExtra("caseAnswer",map.get("caseAnswer"));
					intent.putExtra("helpEachReaders", map.get("helpEachReaders"));
					intent.putExtra("helpEachReplies", map.get("helpEachReplies"));
					intent.putExtra("createDate", map.get("createDate"));
					intent.putExtra("hasCollect", map.get("hasCollect"));
					intent.putExtra("id", map.get("id"));
					intent.putExtra("helpExp", helpExp);
					intent.putExtra("helpEachJudge", map.get("helpEachJudge"));
					intent.putExtra("helpEachChief", map.get("helpEachChief"));
					intent.putExtra("helpEachState", map.get("helpEachState"));
					intent.putExtra("headerBigImgPath", headerBigImgPath);
					intent.putExtra("note", map.get("note"));
					intent.putExtra("countA", map.get("countA"));
					intent.putExtra("countB", map.get("countB"));
					intent.putExtra("action", "quxiaoguanzhu");
					startActivity(intent);
				}

			}

		});

	}

	// 控件初始化
	private void setViews() {
		// A local ImageUtil for the avatar; list rows use the shared imageutil field.
		ImageUtil imageUtil=new ImageUtil();
		 btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
		 btnTitleLeft.setImageResource(R.drawable.arrow_black_left);
		 qingkong=new qingkong();
		titletv = (TextView) findViewById(R.id.tv_personal_title);
		titletv.setText("关注详情");
		iv1 = (ImageView) findViewById(R.id.guanzhu_imageView1);
		iv2 = (ImageView) findViewById(R.id.guanzhu_imageView2);
		iv3 = (ImageView) findViewById(R.id.guanzhu_imageView3);
		iv4 = (ImageView) findViewById(R.id.guanzhu_imageView4);
		iv5 = (ImageView) findViewById(R.id.guanzhu_imageView5);
		tv1 = (TextView) findViewById(R.id.guanzhu_textView1);
		listview = (XListView) findViewById(R.id.guanzhu_listview);
		// With both pull gestures off, the data only changes through tab switches and the
		// receiver.
		listview.setPullLoadEnable(false);// 禁止上拉加载
		listview.setPullRefreshEnable(false);// 禁止下拉刷新

		// 获得用户信息
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		nick = intent.getStringExtra("nick");
		headerBigImgPath = intent.getStringExtra("headerBigImgPath");
		loginTime = intent.getStringExtra("loginTime");
		helpExp = intent.getStringExtra("helpExp");
		userId = intent.getStringExtra("userId");

		// 切换控件
		rg = (RadioGroup) findViewById(R.id.guanzhu_issuance);
		// Checked before setListeners attaches the change listener, so no load fires here; the
		// getdata call in doOnCreate loads tab 1 instead.
		rg.check(R.id.guanzhu_talk);

		// 设置用户信息
		tv1.setText(nick);

		// headerBigImgPath must be non-null here; when it is empty, the layout's default avatar
		// stays.
		if(!headerBigImgPath.isEmpty()){
			imageUtil.loadingImagechange("http://service.example/app/"+ headerBigImgPath, iv1);//头像
		}
		 
		// 等级
		long time = Integer.parseInt(loginTime);
		 // loginTime goes through Integer.parseInt, so it must fit in an int. gradeDispose returns
		 // an array whose second and third entries index the two badge arrays.
		 long[] denji =RuleUtil.gradeDispose(time);
		iv2.setImageResource(yezhiimage[(int) denji[1]]); // 野值
		iv3.setImageResource(denjiimage[(int) denji[2]]); // 等级
		// 经验等级
		long help = Integer.parseInt(helpExp);
		 // helpExp is parsed the same way, and the first entry returned by integral picks the
		 // experience badge.
		 int[] jiyan=RuleUtil.integral(help);
		iv4.setImageResource(jinyanimage[jiyan[0]]); // 经验等级

	}
	
	


	// 请求数据
	private void getdata() {
		// Each call builds a new request for the current state. States 1 to 5 send type 11, 2, 4,
		// 613 or 101; any other state sends no type.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		String url = "http://service.example/app/persional/findAttentionByUserMes";
		if (state == 1) {
			map.put("type", "11");
		}
		if (state == 2) {
			map.put("type", "2");
		}
		if (state == 3) {
			map.put("type", "4");
		}
		if(state==4){
			map.put("type", "613");
		}
		if (state == 5) {
			map.put("type", "101");
		}
		// Both callbacks below close the dialog opened here.
		startProgressDialog();
		PersonalTask task = new PersonalTask(url, map, new PersonalTask.Personallistener() {

			@Override
			public void doSuccess(JSONObject json) {
				stopProgressDialog();
				// Record the time of this successful request before the reply is parsed.
				saveRequestTime();
				// 解析
				analysisdata(json);
			}

			@Override
			public void doFaild() {
				stopProgressDialog();
				Toast.makeText(PersonaldetailsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});

		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}

	}

	// 解析数据
	protected void analysisdata(JSONObject json) {
		//游记
		if (state == 1) {
			// The branch is picked by state at the time the reply arrives, not when the request
			// was sent. Tab 1 is parsed by JsonParseUtil, and its adapter is attached only when
			// CommonUtil.isNotList accepts the list.
			youJiBeans = JsonParseUtil.parsePublishPopularity(json);
			if (CommonUtil.isNotList(youJiBeans)) {
				youjiadapter = new YoujiAdapter(this, youJiBeans,false);
				listview.setAdapter(youjiadapter);
			}
		}
		//话题风尚
		if (state == 2) {
				try {
					// Only code 1 is parsed. Each element of context becomes a map whose values
					// are read with getString, so one missing key throws JSONException and drops
					// the whole list.
					if (json.getInt("code") == 1) {
						huatilist = new ArrayList<Map<String, String>>();
						JSONArray array = json.getJSONArray("context");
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
							huatilist.add(map);
						}
						huatiadapter =new JiFenAdapter();
						listview.setAdapter(huatiadapter);

					}
				} catch (JSONException e) {
					// Clearing the list makes the next switch to this tab request again, since the
					// switch handler fetches when the list is null.
					huatilist = null;
					e.printStackTrace();
				}

			
		}
		// 营养专家
		if (state == 3) {
			try {
				// Same pattern as tab 2 with the nutrition field names; the map keeps the keys the
				// adapter and click handler read, such as nutritionTitle and hasCollect.
				if (json.getInt("code") == 1) {
					yingyanglist = new ArrayList<Map<String, String>>();
					JSONArray array = json.getJSONArray("context");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("userIdRelation",
								object.getString("userIdRelation"));
						map.put("nutritionReplies",
								object.getString("nutritionReplies"));
						map.put("nutritionReaders",
								object.getString("nutritionReaders"));
						map.put("loginTime", object.getString("loginTime"));
						map.put("headerImgPath",
								object.getString("headerImgPath"));
						map.put("nutritionContent",
								object.getString("nutritionContent"));
						map.put("hasAttention",
								object.getString("hasAttention"));
						map.put("nutritionBigImagePath",
								object.getString("nutritionBigImagePath"));
						map.put("nutritionJudge",
								object.getString("nutritionJudge"));
						map.put("nutritionType", object.getString("nutritionType"));
						map.put("helpExp", object.getString("helpExp"));
						map.put("createDate", object.getString("createDate"));
						map.put("nick", object.getString("nick"));
						map.put("id", object.getString("id"));
						map.put("nutritionTitle",
								object.getString("nutritionTitle"));
						map.put("permissions", object.getString("permissions"));
						map.put("note", object.getString("note"));
						map.put("hasCollect", object.getString("hasCollect"));
						yingyanglist.add(map);
					}
					yingyangAdapter = new HuaTiQingGanAdapter();
					listview.setAdapter(yingyangAdapter);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 亲子问答
		if (state==4) {
			try {
				// Rows are built only for code 1, but the adapter is created either way. Every
				// exception, not only JSON errors, ends in a toast.
				if(json.getInt("code")==1){
					wendalist=new ArrayList<Map<String,String>>();
					JSONArray ary=json.getJSONArray("context");
					for (int i = 0; i < ary.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject obj=ary.getJSONObject(i);
						map.put("id", obj.getString("id"));
						map.put("headerImgPath", obj.getString("headerImgPath"));
						map.put("nick", obj.getString("nick"));
						map.put("permissions", obj.getString("permissions"));
						map.put("helpEachType", obj.getString("helpEachType"));
						map.put("helpEachTitle", obj.getString("helpEachTitle"));
						map.put("helpEachContent", obj.getString("helpEachContent"));
						map.put("caseAnswer",obj.getString("caseAnswer"));
						map.put("helpEachReaders", obj.getString("helpEachReaders"));
						map.put("helpEachReplies", obj.getString("helpEachReplies"));
						map.put("createDate", obj.getString("createDate"));
						map.put("userIdRelation", obj.getString("userIdRelation"));
						map.put("loginTime", obj.getString("loginTime"));
						map.put("hasAttention", obj.getString("hasAttention"));
						map.put("hasCollect", obj.getString("hasCollect"));
						map.put("helpExp", obj.getString("helpExp"));
						map.put("helpEachJudge", obj.getString("helpEachJudge"));
						map.put("helpEachChief", obj.getString("helpEachChief"));
						map.put("helpEachState", obj.getString("helpEachState"));
						map.put("headerBigImgPath", obj.getString("headerBigImgPath"));
						map.put("note", obj.getString("note"));
						map.put("countB", obj.getString("countB"));
						map.put("countA", obj.getString("countA"));
						wendalist.add(map);
					}
				}
				wendaAdapter = new HuZhuAdapter(this, wendalist,false);
				listview.setAdapter(wendaAdapter);
			} catch (Exception e) {
				Toast.makeText(this, "网络访问异常", Toast.LENGTH_SHORT).show();
			}
		}
		//心情
		if (state == 5) {
			try {
				if (json.getInt("code") == 1) {
					// An empty context array gives an empty list without calling the parser. The
					// adapter is still attached, so the tab shows no rows, and the next switch
					// back fetches again because the list is empty.
					if (json.getJSONArray("context").length() != 0) {
						xingqinlist = JsonParseUtil.parseFindHistoryFeeling(json);
					} else {
						xingqinlist = new ArrayList<SignBean>();
					}
					xingqingAdapter = new HistoryFeelingAdapter(this, xingqinlist,true);
					listview.setAdapter(xingqingAdapter);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}

	}

	// 设置内容标签
	public void setText(TextView tv, String topicType) {

		// Maps a topic type code to a coloured label; codes outside the six listed leave the
		// TextView's text and colour unchanged.
		if ("212".equals(topicType)) {
			tv.setTextColor(getResources().getColor(R.color.color_type_one));
			tv.setText("【谈天说地】");
		} else if ("213".equals(topicType)) {
			tv.setTextColor(getResources().getColor(R.color.color_type_two));
			tv.setText("【感情驿站】");
		} else if ("214".equals(topicType)) {
			tv.setTextColor(getResources().getColor(R.color.color_type_three));
			tv.setText("【经验分享】");
		} else if ("222".equals(topicType)) {
			tv.setTextColor(getResources().getColor(R.color.color_type_one));
			tv.setText("【职场风向】");
		} else if ("223".equals(topicType)) {
			tv.setTextColor(getResources().getColor(R.color.color_type_two));
			tv.setText("【流行时尚】");
		} else if ("224".equals(topicType)) {
			tv.setTextColor(getResources().getColor(R.color.color_type_three));
			tv.setText("【萌宝购物】");
		}

	}

	// 设置权限标签
	private void setPermissions(TextView tv, String permissions,String note) {
		// permissions must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException. 1 and 2 get fixed labels and backgrounds; any other number shows
		// note, or a default label when note is empty.
		int permissionsInt = Integer.parseInt(permissions);
		switch (permissionsInt) {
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
			if(CommonUtil.isNotStr(note)){
				tv.setText(note);
			}else{
				tv.setText("宝宝婴儿期");
			}
			
			break;
		}
	}

	// 话题风尚适配器
	private class JiFenAdapter extends BaseAdapter {
		/**
		 * Reads huatilist directly, so the count follows that field; the adapter is attached only
		 * after huatilist is filled.
		 */
		@Override
		public int getCount() {
			return huatilist.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads huatilist by position itself, so getItem and getItemId are
			// not used to find rows.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is recycled, but its child views are looked up
			// again on every call.
			Map<String, String> itemmap = huatilist.get(position);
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

			// The third image is hidden for every topic row.
			itemiv3.setVisibility(View.GONE);

			// A missing avatar falls back to head_bg. The big image is shown only when a path
			// exists; otherwise it is set to GONE and takes no space in the row.
			if(CommonUtil.isNotStr(itemmap.get("userImage"))){
				imageutil.loadingImagechange("http://service.example/app/"+itemmap.get("userImage"),itemiv1);//头像
			}else{
				itemiv1.setImageResource(R.drawable.head_bg);//默认头像
			}
			if(CommonUtil.isNotStr(itemmap.get("bigImagePath"))){
				itemiv2.setVisibility(View.VISIBLE);
				imageutil.loadingImagechange("http://service.example/app/"+itemmap.get("bigImagePath"), itemiv2);//大图
			}else{
				itemiv2.setVisibility(View.GONE);
			}
			itemtv1.setText(itemmap.get("userNick"));
			// These calls go to the activity's setPermissions and setText, since this adapter
			// defines neither.
			setPermissions(itemtv2, itemmap.get("permissions"),itemmap.get("note"));
			setText(itemtv3, itemmap.get("topicType"));
			/**
			 * 判断文本内容是title否有值  没有显示content的值
			 */
			if(CommonUtil.isNotStr(itemmap.get("title"))){
				itemtv4.setText(itemmap.get("title"));
			}else{
				itemtv4.setText(itemmap.get("content"));
			}
			itemtv5.setText(itemmap.get("readers"));
			itemtv6.setText(itemmap.get("replays"));

			// 修改时间格式
			String time = itemmap.get("time");
			// Server times in yyyy-MM-dd HH:mm:ss are shown as MM-dd HH:mm, dropping the year and
			// the seconds.
			java.util.Date parseTime = CommonUtil.parseTime(time, "yyyy-MM-dd HH:mm:ss");
			time = CommonUtil.formatDate(parseTime, "MM-dd HH:mm");

			itemtv7.setText(time);

			return convertView;
		}
	}

	// 营养专家适配器
	private class HuaTiQingGanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return yingyanglist.size();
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
			// Uses the same row layout as the topic tab, so the receiver finds the counters by the
			// same ids in both tabs.
			Map<String, String> map = yingyanglist.get(position);//获得当前需要显示的map
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.app_jifen_item, null);
			}
			ImageView itemiv1 = (ImageView) convertView.findViewById(R.id.app_jifen_item_iv1);
			ImageView itemiv3 = (ImageView) convertView.findViewById(R.id.app_jifen_item_iv3);
			ImageView itemiv2 = (ImageView) convertView.findViewById(R.id.app_jifen_item_iv2);
			ImageView itemivjin = (ImageView) convertView.findViewById(R.id.app_jifen_item_jin);
			TextView itemtv1 = (TextView) convertView.findViewById(R.id.app_jifen_item_tv1);
			TextView itemtv2 = (TextView) convertView.findViewById(R.id.app_jifen_item_tv2);
			TextView itemtv3 = (TextView) convertView.findViewById(R.id.app_jifen_item_tv3);
			TextView itemtv4 = (TextView) convertView.findViewById(R.id.app_jifen_item_tv4);
			TextView itemtv5 = (TextView) convertView.findViewById(R.id.app_jifen_item_tv5);
			TextView itemtv6 = (TextView) convertView.findViewById(R.id.app_jifen_item_tv6);
			TextView itemtv7 = (TextView) convertView.findViewById(R.id.app_jifen_item_tv7);

			itemiv3.setVisibility(View.GONE);
			if(CommonUtil.isNotStr(map.get("headerImgPath"))){
				imageutil.loadingImagechange("http://service.example/app/"+map.get("headerImgPath"),itemiv1);
			}else{
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			
			// The big image is loaded without the emptiness check used for the avatar.
			imageutil.loadingImagechange("http://service.example/app/"+map.get("nutritionBigImagePath"), itemiv2);//大图
			itemtv1.setText(map.get("nick"));
			itemtv4.setText(map.get("nutritionTitle"));//内容
			itemtv5.setText(map.get("nutritionReaders"));//阅读
			itemtv6.setText(map.get("nutritionReplies"));//评论
			//时间样式
			String time = map.get("createDate");
			time=CommonUtil.formatDate(CommonUtil.parseTime(time, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm");
			itemtv7.setText(time);//时间
			// These calls resolve to this class's own setPermissions and setText, which hide the
			// activity's methods of the same name; this setText knows the nutrition codes 412 to
			// 414.
			setPermissions(itemtv2, map.get("permissions"),map.get("note"));//设置权限标签
			setText(itemtv3, map.get("nutritionType"));//内容标签

			//精彩
			if(!"1".equals(map.get("nutritionJudge"))){
				itemivjin.setVisibility(View.GONE);
			}
			return convertView;
		}



		// 设置内容标签
		public void setText(TextView tv, String jingmei) {

			// Only 412, 413 and 414 change the label; other codes leave the TextView unchanged.
			if ("412".equals(jingmei)) {
				tv.setTextColor(getResources().getColor(R.color.color_type_one));
				tv.setText("【萌宝辅食】");
			} else if ("413".equals(jingmei)) {
				tv.setTextColor(getResources().getColor(R.color.color_type_two));
				tv.setText("【孕妈饮食】");
			} else if ("414".equals(jingmei)) {
				tv.setTextColor(getResources().getColor(R.color.color_type_three));
				tv.setText("【趣味料理】");
			}

		}
		// 设置权限标签
		private void setPermissions(TextView tv, String permissions,String note) {
			// Same rules as the activity's setPermissions: 1 and 2 get fixed labels, and other
			// numbers show note or a default label.
			int permissionsInt = Integer.parseInt(permissions);
			switch (permissionsInt) {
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
				if(CommonUtil.isNotStr(note)){
					tv.setText(note);
				}else{
					tv.setText("宝宝婴儿期");
				}
				
				break;
			}
		}

	}
	// 空适配器
	private class qingkong extends BaseAdapter {

		@Override
		public int getCount() {
			// Always reports zero rows, so the list never asks it for a view and getView may
			// return null.
			return 0;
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
			return null;
		}
	}

	/**
	 * Returning true shows the inflated personaldetails menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.personaldetails, menu);
		return true;
	}
	/**
	 * This screen does no work in these lifecycle callbacks.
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
		// Pairs with the registration in doOnCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(broadcast);
	}
	//自定义广播接收者
	private class Broadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A true send flag means this is this screen's own unfollow broadcast: clear the flag
			// and close. Otherwise the intent's extras hold updated values for the row remembered
			// in Clickcount and Clickview.
			if(send){
				send=false;
				finish();
			}else{
				// 同步详情页返回的数据
				//1游记 2话题风尚 3营养专家 4问答

				// 游记
				if(state == 1){
					// The bean comes from the "bean" extra. Its store state is copied first; the
					// screen then closes if attention is not 1, and otherwise the view and reply
					// counts are written into the tapped row.
					YouJiBean youJiBean=(YouJiBean) intent.getSerializableExtra("bean");
					// Same position-minus-one index the click handler used, so it reaches the
					// entry that was opened.
					youJiBeans.get(Clickcount-1).setStoreUp(youJiBean.getStoreUp());
					if(youJiBean.getAttention()!=1){
						finish();
					}else{
						TextView tv=(TextView) Clickview.findViewById(R.id.tv_app_type_item_one_readers);
						tv.setText(youJiBean.getBrowse()+"");
						TextView tv2=(TextView) Clickview.findViewById(R.id.tv_app_type_item_one_replys);
						tv2.setText(youJiBean.getReplys()+"");
					}
				}
				// 话题风尚
				if(state==2){
					// Any attention value other than "1", including a missing extra, means the
					// follow is gone, so this profile closes.
					if(!"1".equals(intent.getStringExtra("attention"))){

						finish();
					} else{

						// Updating the map keeps the new counts when the row is redrawn, and
						// updating the TextViews shows them at once.
						Map<String, String> huatimap = huatilist.get(Clickcount-1);
						huatimap.put("storeUp", intent.getStringExtra("storeUp"));		
						TextView tv=(TextView) Clickview.findViewById(R.id.app_jifen_item_tv5);
						String browse = intent.getStringExtra("browse");
						tv.setText(browse);
						huatimap.put("readers", browse);
						TextView tv2=(TextView) Clickview.findViewById(R.id.app_jifen_item_tv6);
						String replays = intent.getStringExtra("replays");
						tv2.setText(replays);	
						huatimap.put("replays", replays);

					}
				}

				// 营养专家              
				if(state==3){

					if(!"1".equals(intent.getStringExtra("attention"))){
						finish();
					} else{
						// The browse, replays and storeUp extras are stored under the nutrition
						// keys, mirroring the renaming done when the row was opened.
						Map<String, String> yngyangmap = yingyanglist.get(Clickcount-1);
						TextView tv=(TextView) Clickview.findViewById(R.id.app_jifen_item_tv5);
						String nutritionReaders = intent.getStringExtra("browse");
						tv.setText(nutritionReaders);
						yngyangmap.put("nutritionReaders", nutritionReaders);
						
						TextView tv2=(TextView) Clickview.findViewById(R.id.app_jifen_item_tv6);
						String nutritionReplies = intent.getStringExtra("replays");
						tv2.setText(nutritionReplies);
						yngyangmap.put("nutritionReplies", nutritionReplies);		
						yngyangmap.put("hasCollect", intent.getStringExtra("storeUp"));
					}
				}

				// 好妈问答
				if(state==4){
					// Q&A rows use hasAttention instead of attention, and their own view ids for
					// the counters.
					if(!"1".equals(intent.getStringExtra("hasAttention"))){
						finish();
					} else{

						Map<String, String> wendamap = wendalist.get(Clickcount-1);

						// These ids belong to the HuZhuAdapter row layout, not the app_jifen_item
						// ids used for tabs 2 and 3.
						TextView tv=(TextView) Clickview.findViewById(R.id.tv_item_browse_number);
						String helpEachReaders = intent.getStringExtra("helpEachReaders");
						tv.setText(helpEachReaders);
						wendamap.put("helpEachReaders", helpEachReaders);
						TextView tv2=(TextView) Clickview.findViewById(R.id.tv_item_comment_number);
						String helpEachReplies = intent.getStringExtra("helpEachReplies");
						tv2.setText(helpEachReplies);
						wendamap.put("helpEachReplies", helpEachReplies);

						wendamap.put("hasCollect", intent.getStringExtra("hasCollect"));
					}
				}

			}
		
		}
		
	}
	
}
