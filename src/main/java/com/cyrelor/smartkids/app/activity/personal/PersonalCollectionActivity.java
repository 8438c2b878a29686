/*
 * Shows the user's saved items in one load-more list, split into five tabs picked by a radio
 * group; the int field state (1 to 5) decides which tab every method works on. getdata builds the
 * request parameters for the current tab and runs a PersonalTask, whose success callback passes
 * the JSON to analysis, which appends parsed rows to that tab's list and creates or refreshes its
 * adapter. Each tab keeps its own list and adapter, so switching tabs reattaches data already
 * loaded instead of fetching it again. A tap opens a detail screen with the row's fields and
 * records the tapped position and view, which the receiver registered for "shouchang" later uses
 * to remove or update that row.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuAdapter;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuAnLiDetailActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuJieDaDetailActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuPKDetailActivity;
import com.cyrelor.smartkids.app.activity.health.yingyang.YingYangDetailActivity;
import com.cyrelor.smartkids.app.activity.square.liaotianshi.HuaTiFengShangDetailActivity;
import com.cyrelor.smartkids.app.activity.square.youji.JiuDianAdapter;
import com.cyrelor.smartkids.app.activity.square.youji.JiuDianDetailActivity;
import com.cyrelor.smartkids.app.activity.square.youji.YouJiDetailActivity;
import com.cyrelor.smartkids.app.activity.square.youji.YoujiAdapter;
import com.cyrelor.smartkids.app.entity.ExplainBean;
import com.cyrelor.smartkids.app.entity.JiuDianBean;
import com.cyrelor.smartkids.app.entity.JiuDianPhotoBean;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.app.task.PersonalTask;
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
 * 个人分享：我的收藏
 */
@SuppressLint("InflateParams")
public class PersonalCollectionActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Title-bar back button; its click listener in setListeners finishes the activity.
	 */
	private ImageView btnTitleLeft;
	private TextView titletv;
	private RadioGroup rg;
	/**
	 * Current tab, set in onCheckedChanged: 1 for the talk button, 2 travels, 3 hotel, 4
	 * nutrition, 5 answers. It starts at 1 to match the button checked in setViews. getdata,
	 * analysis, the click handler and the receiver all branch on it.
	 */
	private int state = 1;
	/**
	 * The field has the same name as its type, and in expressions Java resolves the simple name to
	 * the field. So calls such as XListView.setAdapter act on this instance, while
	 * XListView.IXListViewListener in the implements clause still names the type.
	 */
	private XListView XListView;
	/**
	 * Rows for tab 1, one string map per JSON item. It is null until the first parse for that tab,
	 * and each page is appended to it; nothing here clears it.
	 */
	private ArrayList<Map<String, String>> huatilist;
	/**
	 * Beans for tab 2. Unlike the map lists, it is created only when a response carries at least
	 * one item.
	 */
	private List<YouJiBean> youJilist;
	/**
	 * String-map rows for tab 5, built in analysis with the server's own key names.
	 */
	private ArrayList<Map<String, String>> wendalist;
	/**
	 * String-map rows for tab 4. The click handler renames some keys when it copies them into
	 * extras.
	 */
	private ArrayList<Map<String, String>> yingyanglist;
	/**
	 * Beans for tab 3. Like youJilist, it is created only when a response has at least one item.
	 */
	private ArrayList<JiuDianBean> jiuDianlist;
	/**
	 * Marks the next getdata call as a load-more request. While it is true, getdata adds the last
	 * loaded row's id and upDown "2" to the parameters.
	 */
	private boolean tag = false;

	/**
	 * Null means the tab has never been parsed. onCheckedChanged uses that to choose between
	 * reattaching the adapter and fetching the first page.
	 */
	private JiFenAdapter jiFenAdapter;
	private YoujiAdapter youjiadapter;
	private HuZhuAdapter wendaAdapter;
	private yingyangAdapter yingyangAdapter;
	private JiuDianAdapter jiudainAdapter;

	/**
	 * Registered in doOnCreate and unregistered in doOnDestroy.
	 */
	private Broadcast broadcast;

	private ImageUtil imageutil = new ImageUtil();
	/**
	 * List position of the last tapped row as reported by the list. Code indexes the data lists
	 * with clickcount - 1.
	 */
	private int clickcount;
	/**
	 * Row view last tapped. The receiver writes the new counts straight into its TextViews.
	 */
	private View clickview;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView. Android rejects a feature request
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_collection);
		broadcast = new Broadcast();
		// The receiver listens for the same "shouchang" string that is passed as the "action"
		// extra to every detail screen opened from this list.
		IntentFilter filter = new IntentFilter("shouchang");
		registerReceiver(broadcast, filter);
		// Order matters here. setViews must run before getdata because analysis attaches adapters
		// to XListView. Listeners are set last, so the rg.check call in setViews fires no change
		// callback and the first page is requested only once, by getdata with state 1.
		setViews();
		getdata();
		setListeners();
	}

	private void setViews() {
		btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
		btnTitleLeft.setImageResource(R.drawable.arrow_square_left);
		titletv = (TextView) findViewById(R.id.tv_personal_title);
		titletv.setText("各类收藏");
		rg = (RadioGroup) findViewById(R.id.gv_personal_collection);
		// This check runs before setListeners attaches the change listener, so it triggers no
		// fetch.
		rg.check(R.id.rb_personal_collection_talk);
		// Pull-to-refresh is off and only load-more is on, which is why onRefresh is empty.
		XListView = (XListView) findViewById(R.id.souchang_xListView1);
		// 关闭下拉刷新
		XListView.setPullRefreshEnable(false);
		// 设置可以加载更多
		XListView.setPullLoadEnable(true);
		// 设置监听
		XListView.setXListViewListener(this);

	}

	/**
	 * Never triggered, because setViews disables pull refresh.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * Each of the five branches sets tag and calls getdata for the current tab, so every state
	 * from 1 to 5 asks for the next page. onLoad runs right after getdata returns, not from the
	 * task callbacks, so the footer stops before the response is parsed.
	 */
	@Override
	public void onLoadMore() {
		if (state == 1) {
			tag = true;
			getdata();
		}
		if (state == 2) {
			tag = true;
			getdata();
		}
		if (state == 3) {
			tag = true;
			getdata();
		}
		if (state == 4) {
			tag = true;
			getdata();
		}
		if (state == 5) {
			tag = true;
			getdata();
		}
		// getdata returns early without clearing tag when the tab's list is empty. Clearing it
		// here keeps the next tab switch from being sent as a page request.
		tag = false;
		// 请求完成
		onLoad();

	}

	/**
	 * Builds the request for the current tab. postType is chosen by state (1→"2", 2→"11", 3→"12",
	 * 4→"4", 5→"6"). When tag is set, the parameters also carry the last row's id and upDown "2".
	 * For example, tab 2 with a last loaded bean id of 57 sends postType "11", id "57", upDown
	 * "2". A first-page request carries postType only.
	 */
	public void getdata() {
		String url = "http://api.example/server/persional/findApplysByAll";
		Map<String, String> map = new HashMap<String, String>();
		if (state == 1) {
			map.put("postType", "2");
			if (tag) {
				// Load-more on an empty or unloaded list shows a no-more-data toast and returns
				// before the progress dialog and the request.
				if (huatilist == null || huatilist.size() == 0) {
					Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
					return;
				}
				// The map lists already hold the id as a string. The bean tabs turn the long from
				// getId into one by adding "".
				map.put("id", huatilist.get(huatilist.size() - 1).get("id"));
				map.put("upDown", "2");// 上拉
				// Reset so a later call without paging sends first-page parameters.
				tag = false;
			}
		}
		if (state == 2) {
			map.put("postType", "11");
			if (tag) {
				if (youJilist == null || youJilist.size() == 0) {
					Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
					return;
				}
				// The last bean's long id becomes the paging anchor for tab 2.
				map.put("id", youJilist.get(youJilist.size() - 1).getId() + "");
				map.put("upDown", "2");// 上拉
				tag = false;
			}
		}
		if (state == 3) {
			map.put("postType", "12");
			if (tag) {
				if (jiuDianlist == null || jiuDianlist.size() == 0) {
					Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
					return;
				}
				// Tab 3 takes its paging anchor from the last hotel bean the same way.
				map.put("id", jiuDianlist.get(jiuDianlist.size() - 1).getId() + "");
				map.put("upDown", "2");// 上拉
				tag = false;
			}
		}
		if (state == 4) {
			map.put("postType", "4");
			if (tag) {
				if (yingyanglist == null || yingyanglist.size() == 0) {
					Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
					return;
				}
				map.put("id", yingyanglist.get(yingyanglist.size() - 1).get("id"));

				map.put("upDown", "2");// 上拉
				tag = false;
			}
		}
		if (state == 5) {
			map.put("postType", "6");
			if (tag) {
				if (wendalist == null || wendalist.size() == 0) {
					Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
					return;
				}

				map.put("id", wendalist.get(wendalist.size() - 1).get("id"));
				map.put("upDown", "2");// 上拉
				tag = false;
			}
		}
		
		// 加载数据
		startProgressDialog();

		// On success the dialog is closed and the request time saved before parsing. analysis
		// reads state when the response arrives, so rows are filed under whichever tab is selected
		// at that moment.
		PersonalTask task = new PersonalTask(url, map, new PersonalTask.Personallistener() {

			@Override
			public void doSuccess(JSONObject json) {
				stopProgressDialog();
				saveRequestTime();
				analysis(json);
			}

			@Override
			public void doFaild() {
				stopProgressDialog();
				Toast.makeText(PersonalCollectionActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		});
		// When isOutOfOperateTime reports true, the built task is handed to startLogin instead of
		// being executed here.
		if(isOutOfOperateTime()){
			startLogin(task);
		}else{
			task.execute();
		}
	}

	/**
	 * Ends both the refresh and load-more indicators of the list and sets its refresh-time label
	 * to a "just now" text.
	 */
	private void onLoad() {
		XListView.stopRefresh();
		XListView.stopLoadMore();
		XListView.setRefreshTime("刚刚");
	}

	private void setListeners() {
		// The back button only finishes the activity; the receiver is released later in
		// doOnDestroy.
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every branch sets state before anything else, because getdata and a later
				// analysis read it. A tab that already has an adapter is reattached with its
				// existing rows; otherwise its first page is fetched.
				if (checkedId == R.id.rb_personal_collection_talk) {
					state = 1;
					if (jiFenAdapter != null) {
						XListView.setAdapter(jiFenAdapter);
					} else {
						getdata();
					}
				}

				if (checkedId == R.id.rb_personal_collection_travels) {
					state = 2;
					if (youjiadapter != null) {
						XListView.setAdapter(youjiadapter);
					} else {
						getdata();
					}
				}
				if (checkedId == R.id.rb_personal_collection_hotel) {
					state = 3;
					if (jiudainAdapter != null) {
						XListView.setAdapter(jiudainAdapter);
					} else {
						getdata();
					}
				}
				if (checkedId == R.id.rb_personal_collection_nutrition) {
					state = 4;
					if (yingyangAdapter != null) {
						XListView.setAdapter(yingyangAdapter);
					} else {
						getdata();
					}
				}
				if (checkedId == R.id.rb_personal_collection_answers) {
					state = 5;
					if (wendaAdapter != null) {
						XListView.setAdapter(wendaAdapter);
					} else {
						getdata();
					}
				}
			}
		});
		// The handler treats list position 1 as the first data row and indexes with arg2 - 1;
		// tapping the first data row gives arg2 = 1 and index 0. Every detail intent carries
		// action "shouchang", the string the receiver listens for.
		XListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Saved for Broadcast.onReceive, which removes or updates this row when a matching
				// broadcast arrives.
				clickcount = arg2;
				clickview = arg1;
				// Tab 1 copies each map field into an extra with the same key name.
				if (state == 1) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) huatilist
							.get(arg2 - 1);
					Intent intent = new Intent(PersonalCollectionActivity.this,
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

					intent.putExtra("action", "shouchang");
					startActivity(intent);
				}
				if (state == 2) {
					// Tabs 2 and 3 read their bean through the adapter's getItem and send the
					// whole bean as the "bean" extra. The map tabs read their own lists instead,
					// because their adapters return null from getItem.
					YouJiBean youJiBean = youjiadapter.getItem(arg2 - 1);
					Intent intent = new Intent();
					intent.setClass(PersonalCollectionActivity.this,
							YouJiDetailActivity.class);
					intent.putExtra("bean", youJiBean);
					intent.putExtra("action", "shouchang");
					startActivity(intent);
				}
				if (state == 3) {
				
					JiuDianBean jiuDianBean = jiudainAdapter.getItem(arg2 - 1);
					Intent intent = new Intent();
					intent.setClass(PersonalCollectionActivity.this,
							JiuDianDetailActivity.class);
					intent.putExtra("bean", jiuDianBean);
					intent.putExtra("action", "shouchang");
					startActivity(intent);
				}
				if (state == 4) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) yingyanglist
							.get(arg2 - 1);
					// Tab 4 renames server keys to the extra names used by tab 1: userIdRelation
					// becomes userId, hasCollect becomes storeUp, headerImgPath becomes userImage,
					// the nutrition fields become content, topicType, title and bigImagePath, nick
					// becomes userNick and createDate becomes time. hasAttention is added on top.
					Intent intent = new Intent(PersonalCollectionActivity.this,
							YingYangDetailActivity.class);
					intent.putExtra("helpExp", map.get("helpExp"));
					intent.putExtra("loginTime", map.get("loginTime"));
					intent.putExtra("id", map.get("id"));
					intent.putExtra("userId", map.get("userIdRelation"));
					intent.putExtra("storeUp", map.get("hasCollect"));
					intent.putExtra("userImage", map.get("headerImgPath"));
					intent.putExtra("content",
							map.get("nutritionContent"));
					intent.putExtra("topicType", map.get("nutritionType"));
					intent.putExtra("title",
							map.get("nutritionTitle"));
					intent.putExtra("permissions", map.get("permissions"));
					intent.putExtra("note", map.get("note"));
					intent.putExtra("bigImagePath",
							map.get("nutritionBigImagePath"));
					intent.putExtra("userNick", map.get("nick"));
					intent.putExtra("time", map.get("createDate"));
					intent.putExtra("hasAttention", map.get("hasAttention"));
					

					intent.putExtra("action", "shouchang");
					startActivity(intent);
				}
				if (state == 5) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) wendalist
							.get(arg2 - 1);
					Intent intent = new Intent();
					// The helpEachType value picks the detail screen: "612", "613" and "614" each
					// select one of three activities.
					if("612".equals(map.get("helpEachType"))){
						intent.setClass(PersonalCollectionActivity.this, HuZhuAnLiDetailActivity.class);
					}else if("613".equals(map.get("helpEachType"))){
						intent.setClass(PersonalCollectionActivity.this, HuZhuJieDaDetailActivity.class);
					}else if("614".equals(map.get("helpEachType"))){
						intent.setClass(PersonalCollectionActivity.this, HuZhuPKDetailActivity.class);
					}
					// Tab 5 passes the fields under the server's own key names, unlike tab 4.
					intent.putExtra("userIdRelation", map.get("userIdRelation"));
					intent.putExtra("loginTime", map.get("loginTime"));
					intent.putExtra("headerImgPath", map.get("headerImgPath"));
					intent.putExtra("hasAttention",map.get( "hasAttention"));
					intent.putExtra("nick", map.get("nick"));
					intent.putExtra("permissions", map.get("permissions"));
					intent.putExtra("helpEachType", map.get("helpEachType"));
					intent.putExtra("helpEachTitle", map.get("helpEachTitle"));
					intent.putExtra("helpEachContent",map.get( "helpEachContent"));
					intent.putExtra("caseAnswer", map.get("caseAnswer"));
					intent.putExtra("helpEachReaders", map.get("helpEachReaders"));
					intent.putExtra("helpEachReplies", map.get("helpEachReplies"));
					intent.putExtra("createDate", map.get("createDate"));
					intent.putExtra("hasCollect", map.get("hasCollect"));
					intent.putExtra("id", map.get("id"));
					intent.putExtra("helpExp", map.get("helpExp"));
					
					intent.putExtra("helpEachJudge", map.get("helpEachJudge"));
					intent.putExtra("helpEachChief", map.get("helpEachChief"));
					intent.putExtra("helpEachState", map.get("helpEachState"));
					intent.putExtra("headerBigImgPath", map.get("headerBigImgPath"));
					intent.putExtra("note", map.get("note"));
					intent.putExtra("countA", map.get("countA"));
					intent.putExtra("countB", map.get("countB"));
					intent.putExtra("replyType",map.get( "replyType"));
					intent.putExtra("action", "shouchang");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Each branch handles the tab named by state and acts only when the JSON "code" is 1. It
	 * appends parsed rows, then creates and attaches the tab's adapter on the first page or calls
	 * notifyDataSetChanged on later pages. getString and the other typed getters throw
	 * JSONException for a missing key, which ends the loop at that item; rows added before it stay
	 * in the list.
	 */
	protected void analysis(JSONObject json) {
		if (state == 1) {
			// The list is created before the code check, so even a rejected response leaves a
			// non-null list.
			if (huatilist == null) {
				huatilist = new ArrayList<Map<String, String>>();
			}
			try {
				if (json.getInt("code") == 1) {
					JSONArray array = json.getJSONArray("context");
					// Every listed key must be present, or the getString call throws and parsing
					// stops at this item.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("loginTime", object.getString("loginTime"));
						map.put("userNick", object.getString("userNick"));
						map.put("userImage", object.getString("userImage"));
						map.put("helpExp", object.getString("helpExp"));
						map.put("attention", object.getString("attention"));
						map.put("content", object.getString("content"));
						map.put("title", object.getString("title"));
						map.put("id", object.getString("id"));
						map.put("userId", object.getString("userId"));
						map.put("storeUp", object.getString("storeUp"));
						map.put("attention", object.getString("attention"));
						map.put("bigImagePath", object.getString("bigImagePath"));
						map.put("topicType", object.getString("topicType"));
						map.put("permissions", object.getString("permissions"));
						map.put("note", object.getString("note"));
						map.put("time", object.getString("time"));
						map.put("readers", object.getString("readers"));
						map.put("replays", object.getString("replays"));
						huatilist.add(map);
					}
					// The adapter reads huatilist directly, so later pages only need a change
					// notification.
					if (jiFenAdapter == null) {
						jiFenAdapter = new JiFenAdapter();
						XListView.setAdapter(jiFenAdapter);
					} else {
						jiFenAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (state == 2) {
			try {
				if (json.getInt("code") == 1) {
					JSONArray contextArray = json.getJSONArray("context");
					// An empty context array adds nothing; the adapter step below still runs.
					if (contextArray.length() > 0) {
						if (youJilist == null) {
							youJilist = new ArrayList<YouJiBean>();
						}
						for (int i = 0; i < contextArray.length(); i++) {
							JSONObject youJiObject = contextArray.getJSONObject(i);
							YouJiBean youJiBean = new YouJiBean();
							youJiBean.setAddress(youJiObject.getString("address"));
							youJiBean.setAttention(youJiObject.getLong("attention"));
							youJiBean.setBrowse(youJiObject.getLong("browse"));
							youJiBean.setCreateTime(youJiObject.getString("createTime"));
						
							youJiBean.setDays(youJiObject.getInt("days"));
							youJiBean.setEndContext(youJiObject.getString("endContext"));
							youJiBean.setEvaluation(youJiObject.getString("evaluation"));
							youJiBean.setHelpExp(youJiObject.getLong("helpExp"));
							youJiBean.setId(youJiObject.getLong("id"));
							youJiBean.setJudge(youJiObject.getInt("judge"));
							youJiBean.setLoginTime(youJiObject.getLong("loginTime"));
							youJiBean.setName(youJiObject.getString("name"));
							youJiBean.setNote(youJiObject.getString("note"));
							youJiBean.setPermission(youJiObject.getInt("permissions"));
							youJiBean.setPopularity(youJiObject.getLong("popularity"));
							youJiBean.setPrice(youJiObject.getDouble("price"));
							youJiBean.setReplys(youJiObject.getLong("replays"));
							youJiBean.setStar(youJiObject.getString("star"));
							youJiBean.setStartContext(youJiObject.getString("startContext"));
							youJiBean.setStoreUp(youJiObject.getInt("storeUp"));
							youJiBean.setTelephone(youJiObject.getString("telephone"));
							youJiBean.setTitle(youJiObject.getString("title"));
							youJiBean.setType(youJiObject.getInt("type"));
							youJiBean.setUrbanArea(youJiObject.getInt("urbanArea"));
							youJiBean.setUserId(youJiObject.getLong("userId"));
							youJiBean.setUserImage(youJiObject.getString("userImage"));
							youJiBean.setUserName(youJiObject.getString("userName"));
							List<ExplainBean> explainBeans = new ArrayList<ExplainBean>();
							// Images are required for a travel note. The row is kept only if
							// imageBigPath splits on commas into at least 3 entries,
							// imageSmallPath into at least as many, and imageExplain (split on
							// "@#@") into at least as many. For example, "a,b,c" with "x,y,z" and
							// "p@#@q@#@r" yields three ExplainBeans, while "a,b" drops the row
							// without a message.
							String[] imageBigPaths = youJiObject.getString("imageBigPath").split(",");
							if (imageBigPaths.length >= 3) {
								String[] imageSmallPaths = youJiObject.getString(
										"imageSmallPath").split(",");
								if (imageSmallPaths.length >= imageBigPaths.length) {
									String[] imageExplains = youJiObject.getString(
											"imageExplain").split("@#@");
									if (imageExplains.length >= imageBigPaths.length) {
										// Entries are paired by index up to the big-path count;
										// extra small paths or explanations are ignored.
										for (int j = 0; j < imageBigPaths.length; j++) {
											ExplainBean explainBean = new ExplainBean();
											explainBean.setImageBigPath(imageBigPaths[j]);
											explainBean.setImageSmallPath(imageSmallPaths[j]);
											explainBean.setImageExplain(imageExplains[j]);
											explainBeans.add(explainBean);
										}
										youJiBean.setExplainBeans(explainBeans);
										youJilist.add(youJiBean);
									}
								}
							}
						}
					}
					if (youjiadapter == null) {
						youjiadapter = new YoujiAdapter(this, youJilist,false);
						// 设置适配器
						XListView.setAdapter(youjiadapter);
					} else {
						youjiadapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (state == 3) {
			try {
				if (json.getInt("code") == 1) {
					// isNull is true for a missing key or a JSON null. In either case nothing is
					// parsed and no adapter is created or refreshed.
					if (!json.isNull("context")) {
						JSONArray contextArray = json.getJSONArray("context");
						if (contextArray.length() > 0) {
							if (jiuDianlist == null) {
								jiuDianlist = new ArrayList<JiuDianBean>();
							}
							for (int i = 0; i < contextArray.length(); i++) {
								JSONObject jiuDianObject = contextArray.getJSONObject(i);
								JiuDianBean jiuDianBean = new JiuDianBean();
								jiuDianBean.setAddress(jiuDianObject.getString("address"));
								jiuDianBean.setAttention(jiuDianObject.getLong("attention"));
								jiuDianBean.setBrowse(jiuDianObject.getLong("browse"));
								jiuDianBean.setContent(jiuDianObject.getString("content"));
								jiuDianBean.setCreateTime(jiuDianObject.getString("createTime"));
								jiuDianBean.setDays(jiuDianObject.getInt("days"));
								jiuDianBean.setEndContext(jiuDianObject.getString("endContext"));
								jiuDianBean.setEvaluation(jiuDianObject.getString("evaluation"));
								jiuDianBean.setHelpExp(jiuDianObject.getLong("helpExp"));
								jiuDianBean.setId(jiuDianObject.getLong("id"));
								jiuDianBean.setJudge(jiuDianObject.getInt("judge"));
								jiuDianBean.setLoginTime(jiuDianObject.getLong("loginTime"));
								jiuDianBean.setName(jiuDianObject.getString("name"));
								jiuDianBean.setNote(jiuDianObject.getString("note"));
								jiuDianBean.setPermission(jiuDianObject.getInt("permissions"));
								jiuDianBean.setPopularity(jiuDianObject.getLong("popularity"));
								jiuDianBean.setPrice(jiuDianObject.getDouble("price"));
								jiuDianBean.setReplys(jiuDianObject.getLong("replays"));
								jiuDianBean.setStar(jiuDianObject.getString("star"));
								jiuDianBean.setStartContext(jiuDianObject.getString("startContext"));
								jiuDianBean.setStoreUp(jiuDianObject.getInt("storeUp"));
								jiuDianBean.setTelephone(jiuDianObject.getString("telephone"));
								jiuDianBean.setTitle(jiuDianObject.getString("title"));
								jiuDianBean.setType(jiuDianObject.getInt("type"));
								jiuDianBean.setUrbanArea(jiuDianObject.getInt("urbanArea"));
								jiuDianBean.setUserId(jiuDianObject.getLong("userId"));
								jiuDianBean.setUserImage(jiuDianObject.getString("userImage"));
								jiuDianBean.setUserName(jiuDianObject.getString("userName"));

								// Photo paths are optional here. Each string is split only when
								// CommonUtil.isNotStr accepts it.
								String[] imageBigPaths = null;
								if (CommonUtil.isNotStr(jiuDianObject.getString("imageBigPath"))) {
									imageBigPaths = jiuDianObject.getString("imageBigPath").split(",");
								}
								String[] imageSmallPaths = null;
								if (CommonUtil.isNotStr(jiuDianObject.getString("imageSmallPath"))) {
									imageSmallPaths = jiuDianObject.getString("imageSmallPath").split(",");
								}

								List<JiuDianPhotoBean> jiuDianPhotoBeans = null;
								// Photos are built only when both path arrays exist and each has
								// more than 2 entries. Otherwise the bean gets a null photo list,
								// but unlike tab 2 the hotel row is still kept.
								if ((imageBigPaths != null && imageSmallPaths != null)
										&& (imageBigPaths.length > 2 && imageSmallPaths.length > 2)) {
									jiuDianPhotoBeans = new ArrayList<JiuDianPhotoBean>();
									// Big and small paths are paired by index over the big-path
									// count.
									for (int j = 0; j < imageBigPaths.length; j++) {
										JiuDianPhotoBean jiuDianPhotoBean = new JiuDianPhotoBean();
										jiuDianPhotoBean.setImageBigPath(imageBigPaths[j]);
										jiuDianPhotoBean.setImageSmallPath(imageSmallPaths[j]);
										jiuDianPhotoBeans.add(jiuDianPhotoBean);
									}
								}
								jiuDianBean.setJiuDianPhotoBeans(jiuDianPhotoBeans);
								jiuDianlist.add(jiuDianBean);

							}
						}
						if (jiudainAdapter == null) {
							jiudainAdapter = new JiuDianAdapter(this, jiuDianlist,false);
							// 设置适配器
							XListView.setAdapter(jiudainAdapter);
						} else {
							jiudainAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				// Only this tab and tab 5 show a toast when parsing fails; the other tabs just
				// print the stack trace.
				Toast.makeText(this, "网络访问异常", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		if (state == 4) {
			// As with tab 1, the list is created before the code check.
			if (yingyanglist == null) {
				yingyanglist = new ArrayList<Map<String, String>>();
			}
			try {
				if (json.getInt("code") == 1) {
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
						map.put("nutritionType",
								object.getString("nutritionType"));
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
					if (yingyangAdapter == null) {
						yingyangAdapter = new yingyangAdapter();
						XListView.setAdapter(yingyangAdapter);
					} else {
						yingyangAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// In this tab the adapter step sits outside the code check, so it runs for any response
		// that gets that far. The catch takes every Exception, not only JSONException, and shows a
		// toast.
		if (state == 5) {
			if (wendalist == null) {
				wendalist = new ArrayList<Map<String, String>>();
			}
			try {
				if (json.getInt("code") == 1) {
					JSONArray ary = json.getJSONArray("context");
					for (int i = 0; i < ary.length(); i++) {
						// The server's key names are stored unchanged; the click handler copies
						// them into extras under the same names.
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject obj = ary.getJSONObject(i);
						map.put("id", obj.getString("id"));
						map.put("headerImgPath",
								obj.getString("headerImgPath"));
						map.put("nick", obj.getString("nick"));
						map.put("permissions", obj.getString("permissions"));
						map.put("helpEachType", obj.getString("helpEachType"));
						map.put("helpEachTitle",
								obj.getString("helpEachTitle"));
						map.put("helpEachContent",
								obj.getString("helpEachContent"));
						map.put("caseAnswer", obj.getString("caseAnswer"));
						map.put("helpEachReaders",
								obj.getString("helpEachReaders"));
						map.put("helpEachReplies",
								obj.getString("helpEachReplies"));
						map.put("createDate", obj.getString("createDate"));
						map.put("userIdRelation",
								obj.getString("userIdRelation"));
						map.put("loginTime", obj.getString("loginTime"));
						map.put("hasAttention",
								obj.getString("hasAttention"));
						map.put("hasCollect", obj.getString("hasCollect"));
						map.put("helpExp", obj.getString("helpExp"));
						map.put("helpEachJudge",
								obj.getString("helpEachJudge"));
						map.put("helpEachChief",
								obj.getString("helpEachChief"));
						map.put("helpEachState",
								obj.getString("helpEachState"));

						map.put("headerBigImgPath",
								obj.getString("headerBigImgPath"));
						map.put("note", obj.getString("note"));
						map.put("countB", obj.getString("countB"));
						map.put("countA", obj.getString("countA"));
						
						wendalist.add(map);
					}

				}
				// On the first pass the adapter is built over wendalist and attached; later passes
				// only notify it.
				if (wendaAdapter == null) {
					wendaAdapter = new HuZhuAdapter(this, wendalist, false);
					XListView.setAdapter(wendaAdapter);
				} else {
					wendaAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Toast.makeText(this, "网络访问异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Adapter for tab 1 that reads huatilist live, so appended pages appear after
	 * notifyDataSetChanged. getItem returns null and every id is 0, so callers must index
	 * huatilist directly, as the click handler does.
	 */
	private class JiFenAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return huatilist.size();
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
			// A recycled convertView is reused, and all of its views are looked up again on every
			// call.
			Map<String, String> map = huatilist.get(position);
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
			// The third image is always hidden in this list.
			itemiv3.setVisibility(View.GONE);

			// Image paths are relative and get the server base prefixed. An empty path falls back
			// to the default head drawable.
			if (CommonUtil.isNotStr(map.get("userImage"))) {
				imageutil.loadingImagechange(
						"http://api.example/server/" + map.get("userImage"), itemiv1);
			}else{
				itemiv1.setImageResource(R.drawable.head_bg);
			}

			// Visibility is set in both branches, so a recycled row shows the big image only when
			// this row has one.
			if (CommonUtil.isNotStr(map.get("bigImagePath"))) {
				itemiv2.setVisibility(View.VISIBLE);
				imageutil.loadingImagechange(
						"http://api.example/server/" + map.get("bigImagePath"),
						itemiv2);
			} else {
				itemiv2.setVisibility(View.GONE);
			}

			itemtv1.setText(map.get("userNick"));
			setPermissions(itemtv2, map.get("permissions"), map.get("note"));
			setText(itemtv3, map.get("topicType"));
			// The row shows the title, or the content when the title is empty.
			if (CommonUtil.isNotStr(map.get("title"))) {
				itemtv4.setText(map.get("title"));
			} else {
				itemtv4.setText(map.get("content"));
			}
			itemtv5.setText(map.get("readers"));
			itemtv6.setText(map.get("replays"));
			// The time string is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and shown as "MM-dd
			// HH:mm", dropping the year and seconds.
			itemtv7.setText(CommonUtil.formatDate(CommonUtil.parseTime(
					map.get("time"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			return convertView;
		}

	}

	/**
	 * 设置用户身份
	 */
	private void setPermissions(TextView textView, String permission, String note) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric input, so every
		// row needs a numeric permissions value. Value 1 and value 2 each get a fixed label and
		// color. Any other number gets the "other" color and the row's note, or a default text
		// when the note is empty.
		int type = Integer.parseInt(permission);
		switch (type) {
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
			if(CommonUtil.isNotStr(note)){
				textView.setText(note);
			}else{
				textView.setText("宝宝婴儿期");
			}
			
			break;
		}
	}

	/**
	 * 给标签初始化内容
	 */
	public void setText(TextView textView, String string) {
		// Maps topic codes to a bracketed label and color. 212 to 214 and 222 to 224 use
		// color_type_one, two and three in turn within each group of three. Any other value leaves
		// the view's text and color as they were.
		if ("212".equals(string)) {
			textView.setTextColor(getResources().getColor(
					R.color.color_type_one));
			textView.setText("【谈天说地】");
		} else if ("213".equals(string)) {
			textView.setTextColor(getResources().getColor(
					R.color.color_type_two));
			textView.setText("【感情驿站】");
		} else if ("214".equals(string)) {
			textView.setTextColor(getResources().getColor(
					R.color.color_type_three));
			textView.setText("【经验分享】");
		} else if ("222".equals(string)) {
			textView.setTextColor(getResources().getColor(
					R.color.color_type_one));
			textView.setText("【职场风向】");
		} else if ("223".equals(string)) {
			textView.setTextColor(getResources().getColor(
					R.color.color_type_two));
			textView.setText("【流行时尚】");
		} else if ("224".equals(string)) {
			textView.setTextColor(getResources().getColor(
					R.color.color_type_three));
			textView.setText("【萌宝购物】");
		}
	}

	/**
	 * Adapter for tab 4 over yingyanglist, using the same row layout as tab 1. Its own
	 * setPermissions and setText hide the outer methods within this class, so getView applies the
	 * nutrition type codes 412 to 414.
	 */
	private class yingyangAdapter extends BaseAdapter {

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
			Map<String, String> map = yingyanglist.get(position);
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
			// Extra marker image that this layout has but tab 1's adapter never touches.
			ImageView itemivjin = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_jin);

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
			itemiv3.setVisibility(View.GONE);

			// The header image falls back to the default drawable when its path is empty.
			if (CommonUtil.isNotStr(map.get("headerImgPath"))) {
				imageutil.loadingImagechange("http://api.example/server/"
						+ map.get("headerImgPath"), itemiv1);
			}else{
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			// The big image is loaded without the emptiness check used for the header image.
			imageutil.loadingImagechange("http://api.example/server/"
					+ map.get("nutritionBigImagePath"), itemiv2);
			itemtv1.setText(map.get("nick"));
			itemtv4.setText(map.get("nutritionTitle"));
			itemtv5.setText(map.get("nutritionReaders"));
			itemtv6.setText(map.get("nutritionReplies"));
			itemtv7.setText(CommonUtil.formatDate(CommonUtil.parseTime(
					map.get("createDate"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			setPermissions(itemtv2, map.get("permissions"), map.get("note"));
			setText(itemtv3, map.get("nutritionType"));
			// The marker is hidden unless nutritionJudge is exactly "1".
			if (!"1".equals(map.get("nutritionJudge"))) {
				itemivjin.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * 设置用户身份
		 */
		private void setPermissions(TextView textView, String permission,
				String note) {
			// Same parsing rule and labels as the outer setPermissions; a non-numeric value throws
			// NumberFormatException.
			int type = Integer.parseInt(permission);
			switch (type) {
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
				if(CommonUtil.isNotStr(note)){
					textView.setText(note);
				}else{
					textView.setText("宝宝婴儿期");
				}
				break;
			}
		}

		/**
		 * 给标签初始化内容
		 */
		public void setText(TextView textView, String string) {
			// Only codes 412, 413 and 414 set a label; any other value leaves the view unchanged.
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
	 * Acts only on tabs 1 and 4, using the position and view saved by the last tap. If the storeUp
	 * extra is anything but "1", including missing, the row at clickcount - 1 is removed. For
	 * example, a tap at position 3 followed by storeUp "0" removes index 2. Otherwise the browse,
	 * replays and attention extras overwrite that row's map and the two count TextViews.
	 */
	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (state == 1) {
				if (!"1".equals(intent.getStringExtra("storeUp"))) {
					// remove is called with an int, so it removes by index, not by value.
					huatilist.remove(clickcount - 1);
				} else {
					Map<String, String> huatimap = huatilist.get(clickcount - 1);
					TextView tvb1 = (TextView) clickview
							.findViewById(R.id.app_jifen_item_tv5);
					String browse = intent.getStringExtra("browse");
					huatimap.put("readers", browse);
					// The tapped view is updated at once, and the notify call below then rebinds
					// rows from the changed map.
					tvb1.setText(browse);
					TextView tvb2 = (TextView) clickview
							.findViewById(R.id.app_jifen_item_tv6);
					String replays = intent.getStringExtra("replays");
					huatimap.put("replays", replays);
					tvb2.setText(replays);
					huatimap.put("attention", intent.getStringExtra("attention"));

				}
				// The adapter is needed in both branches so the list redraws after a removal or an
				// update.
				jiFenAdapter.notifyDataSetChanged();
			}

			if (state == 4) {
				if (!"1".equals(intent.getStringExtra("storeUp"))) {
					yingyanglist.remove(clickcount - 1);
				} else {
					Map<String, String> yingyangmap = yingyanglist.get(clickcount - 1);
					TextView tvb1 = (TextView) clickview
							.findViewById(R.id.app_jifen_item_tv5);
					String browse = intent.getStringExtra("browse");
					// Tab 4 stores the same extras under its own keys: nutritionReaders,
					// nutritionReplies and hasAttention.
					yingyangmap.put("nutritionReaders", browse);
					tvb1.setText(browse);
					TextView tvb2 = (TextView) clickview
							.findViewById(R.id.app_jifen_item_tv6);
					String replays = intent.getStringExtra("replays");
					yingyangmap.put("nutritionReplies", replays);
					tvb2.setText(replays);
					yingyangmap.put("hasAttention",
							intent.getStringExtra("attention"));

				}
				// Redraws the nutrition list from yingyanglist after the removal or update.
				yingyangAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The lifecycle hooks below do nothing, apart from doOnDestroy.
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
		// Pairs with registerReceiver in doOnCreate. A receiver left registered past destroy is
		// reported by Android as leaked.
		unregisterReceiver(broadcast);
	}

}
