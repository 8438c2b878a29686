/*
 * Shows the signed-in user's own published posts in four tabs picked by a RadioGroup: topics,
 * travel notes, nutrition posts and Q&A posts. The field state (1 to 4) selects the tab. getdata
 * sends that tab's type code through PersonalTask, and analysisdata appends the parsed entries to
 * that tab's list and attaches or refreshes its adapter. Load-more sets tag so the next request
 * also carries the id of the last loaded entry. A click records the row index in count and
 * captures two count TextViews. The broadcast receiver later writes new browse and reply counts
 * into that row, so it relies on such a click having happened first.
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
import com.cyrelor.smartkids.app.activity.square.youji.YouJiDetailActivity;
import com.cyrelor.smartkids.app.activity.square.youji.YoujiAdapter;
import com.cyrelor.smartkids.app.entity.ExplainBean;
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
 * Covers the inflate(..., null) calls in JiFenAdapter and yingyangAdapter, which inflate rows
 * without a parent view.
 */
@SuppressLint("InflateParams")
public class PersonalIssuanceActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Active tab, following the inline comments in analysisdata: 1 topics, 2 travel notes, 3
	 * nutrition, 4 Q&A. It starts at 1 to match the radio button checked in setViews. It is read
	 * again when a response or broadcast arrives, not only when a request is built.
	 */
	private int state=1;
	private ImageView btnTitleLeft;
	private TextView titletv;
	private RadioGroup rg;
	/**
	 * Shares its name with its type, so statements such as XListView.setAdapter inside this class
	 * act on this field.
	 */
	private XListView XListView;
	/**
	 * Set in the click handler from the clicked row's view and written by the receiver when a
	 * detail screen reports new counts.
	 */
	private TextView itemtvhuifu;
	private TextView itemtvchakan;
	/**
	 * Paging flag. onLoadMore sets it, and getdata clears it after adding the id and upDown
	 * parameters, so only one request per load-more pages.
	 */
	private boolean tag=false;
	/**
	 * Backing list of JiFenAdapter. Each entry maps JSON field names to string values.
	 */
	private ArrayList<Map<String, String>> huatilist;//话题
	private JiFenAdapter jiFenAdapter;
	/**
	 * Adapter with no rows, set on the list before each tab switch so the old tab's rows
	 * disappear.
	 */
	private qingkong qingkong;
	private yingyangAdapter yingyangAdapter;
	private ArrayList<Map<String, String>> yingyanglist;
	private HuZhuAdapter wendaAdapter;
	private ArrayList<Map<String, String>> wendalist;
	private YoujiAdapter youjiadapter;
	/**
	 * Holds only travel notes that pass the image-count checks in analysisdata.
	 */
	private ArrayList<YouJiBean> youJilist;
	private ImageUtil imageUtil = new ImageUtil();
	private broadcast broadcast;
	/**
	 * Index into the active tab's list of the last clicked row. The receiver uses it to pick the
	 * map to update.
	 */
	private int count;//点击记录条目
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this has to precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_issuance);
		// Registered before any click so that a broadcast with this action can update the clicked
		// row. It is unregistered in doOnDestroy.
		broadcast=new broadcast();
		IntentFilter filter = new IntentFilter("ACTION_HUA_TI_FENG_SHANG_REN_QI");
		registerReceiver(broadcast, filter);
		// setViews must run first: getdata's callback and setListeners use the views it looks up.
		// The first getdata call uses the initial state 1.
		setViews();
		getdata();
		setListeners();
	}
	/**
	 * 获取数据
	 */
	private void getdata() {
		// Every tab uses this endpoint; only the type parameter changes per tab.
		String url = "http://app.example/base/persional/myPublish";
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Each tab sends its own type code. When tag is set, the request also sends the last
		// entry's id with upDown "2". For example, if the last topic has id "57", the request is
		// type=2, id=57, upDown=2. Without tag, only type is sent.
		if (state==1) {
			paramsMap.put("type", "2");
			if (tag) {
				paramsMap.put("id", huatilist.get(huatilist.size()-1).get("id"));
				paramsMap.put("upDown", "2");
				tag=false;
			}
		}
		if (state==2) {
			paramsMap.put("type", "11");
			if (tag) {
				// Travel-note ids are numeric in YouJiBean, so concatenating with "" turns the id
				// into the string parameter.
				paramsMap.put("id", youJilist.get(youJilist.size()-1).getId()+"");
				paramsMap.put("upDown", "2");
				tag=false;
				}
		}
		if (state==3) {
			paramsMap.put("type", "4");
			if (tag) {
				paramsMap.put("id", yingyanglist.get(yingyanglist.size()-1).get("id"));
				paramsMap.put("upDown", "2");
				tag=false;
			}
		}
		if (state==4) {
			paramsMap.put("type", "6");
			if (tag) {
				paramsMap.put("id", wendalist.get(wendalist.size()-1).get("id"));
				paramsMap.put("upDown", "2");
				tag=false;

			}
		}
		// Both callbacks stop this dialog, so a started request never leaves it showing.
		startProgressDialog();
		PersonalTask personalTask = new PersonalTask(url, paramsMap,
				new PersonalTask.Personallistener() {
					@Override
					public void doSuccess(JSONObject response) {
						stopProgressDialog();
						// Runs only on success, before the response is parsed.
						saveRequestTime();
						analysisdata(response);
					}

					@Override
					public void doFaild() {
						stopProgressDialog();
						Toast.makeText(PersonalIssuanceActivity.this, "网络异常", 0)
								.show();
						Toast.makeText(PersonalIssuanceActivity.this, "网络异常", 0)
								.show();
					}

				});
		// When the base activity reports that the operate time has elapsed, the task goes to
		// startLogin instead of executing directly.
		if (isOutOfOperateTime()) {
			startLogin(personalTask);
		} else {
			personalTask.execute();
		}
	}
	/**
	 * 返回包数据
	 */
	protected void analysisdata(JSONObject response) {
		try {
			if (response.getInt("code")!=1) {
				Toast.makeText(PersonalIssuanceActivity.this, "网络异常", 0)
				.show();
			}else {
				if (state ==1) {//话题
					// The list is created even if context turns out empty. The tab-1 switch check
					// tests isEmpty as well as null, so an empty result is fetched again on return
					// to the tab.
					if (huatilist == null) {
						huatilist = new ArrayList<Map<String, String>>();
					}
					try {
						if (response.getInt("code") == 1) {
							// Every key is read with getString. A missing key throws JSONException
							// into the catch below, which drops the rest of this response. Entries
							// added before the failure stay in the list, but the adapter is
							// neither created nor notified for this response.
							JSONArray array = response.getJSONArray("context");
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
							// The first successful response creates and attaches the adapter.
							// Later pages only notify it, so rows appended to huatilist appear
							// without rebinding.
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
				// The code was already checked above, so the return below is not reached here.
				if (state ==2) {//游记
					try {
						if (response.getInt("code")!=1) {
							return ;
						}
						JSONArray contextArray = response.getJSONArray("context");
						// youJilist is created only when context has entries. After an empty first
						// response it stays null, and the tab-2 switch check requests again on
						// return.
						if (contextArray.length()>0) {
							if (youJilist==null) {
								youJilist = new ArrayList<YouJiBean>();
							}
							
							for (int j = 0; j < contextArray.length(); j++) {
								JSONObject youJiObject = contextArray.getJSONObject(j);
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
								// A note is kept only when imageBigPath splits into at least three
								// comma parts, imageSmallPath into at least as many, and
								// imageExplain (split on "@#@") into at least as many. Otherwise
								// it is dropped silently. For example, "a,b,c", "x,y,z" and
								// "p@#@q@#@r" give three ExplainBeans. String.split drops trailing
								// empty parts, so "a,b," yields only two elements and the note is
								// skipped.
								String[] imageBigPanthArray = youJiObject.getString("imageBigPath").split(",");
								if (imageBigPanthArray.length>=3) {
									String[] imageSmallPanthArray = youJiObject.getString("imageSmallPath").split(",");
									if (imageSmallPanthArray.length>=imageBigPanthArray.length) {
										// "@#@" contains no regex metacharacters, so split treats
										// it as a literal separator.
										String[] imageExplainArray = youJiObject.getString("imageExplain").split("@#@");
										if (imageExplainArray.length>=imageBigPanthArray.length) {
											// The loop runs over the big-image count, and the
											// checks above guarantee that the small-path and
											// explain arrays reach that index.
											for (int i = 0; i < imageBigPanthArray.length; i++) {
												ExplainBean explainBean = new ExplainBean();
												explainBean.setImageBigPath(imageBigPanthArray[i]);
												explainBean.setImageSmallPath(imageSmallPanthArray[i]);
												explainBean.setImageExplain(imageExplainArray[i]);
												explainBeans.add(explainBean);
											}
											youJiBean.setExplainBeans(explainBeans);
											youJilist.add(youJiBean);
										}
									}
								}
								
							}
						}
						// Runs even when context was empty, so the adapter is bound once this
						// branch has handled a response.
						if (youjiadapter==null) {
							youjiadapter=new YoujiAdapter(this, youJilist, false);
							XListView.setAdapter(youjiadapter);
						}else {
							youjiadapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (state ==3) {//营养
					// As in tab 1, the list exists after any successful response, so a later
					// switch to this tab reuses it instead of refetching.
					if (yingyanglist == null) {
						yingyanglist = new ArrayList<Map<String, String>>();
					}
					try {
						if (response.getInt("code") == 1) {
							JSONArray array = response.getJSONArray("context");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								// Keys are stored under their JSON names. The click handler
								// renames some of them when building the detail intent.
								map.put("userIdRelation", object.getString("userIdRelation"));

								map.put("nutritionReplies", object.getString("nutritionReplies"));
								map.put("nutritionReaders", object.getString("nutritionReaders"));
								map.put("loginTime", object.getString("loginTime"));
								map.put("headerImgPath", object.getString("headerImgPath"));

								map.put("nutritionContent", object.getString("nutritionContent"));
								map.put("hasAttention", object.getString("hasAttention"));
								map.put("nutritionBigImagePath", object.getString("nutritionBigImagePath"));
								map.put("nutritionJudge", object.getString("nutritionJudge"));
								map.put("nutritionType", object.getString("nutritionType"));
								
								map.put("helpExp",object.getString("helpExp"));
								map.put("createDate", object.getString("createDate"));
								map.put("nick", object.getString("nick"));
								map.put("id", object.getString("id"));
								
								map.put("nutritionTitle", object.getString("nutritionTitle"));					
								map.put("permissions",object.getString("permissions"));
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
				if (state ==4) {//问答
					// This branch catches any Exception, not only JSONException, so any failure
					// while parsing a Q&A entry is only printed.
					if (wendalist==null) {
						wendalist = new ArrayList<Map<String,String>>();
					}
					try {
						if (response.getInt("code")==1) {
						JSONArray ary=response.getJSONArray("context");
						for (int i = 0; i < ary.length(); i++) {
							// A missing key stops the loop, and the adapter step below is skipped
							// because it sits inside the same try.
							HashMap<String, String> map=new HashMap<String, String>();
							JSONObject obj=ary.getJSONObject(i);						
							map.put("id", obj.getString("id"));
							map.put("headerImgPath", obj.getString("headerImgPath"));
							map.put("nick", obj.getString("nick"));
							map.put("permissions", obj.getString("permissions"));
							map.put("helpEachType", obj.getString("helpEachType"));
							map.put("helpEachTitle", obj.getString("helpEachTitle"));
							map.put("helpEachContent", obj.getString("helpEachContent"));
							map.put("caseAnswer", obj.getString("caseAnswer"));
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
						// The adapter is created with the list reference, so later additions to
						// wendalist show after notifyDataSetChanged.
						if (wendaAdapter==null) {
							wendaAdapter=new HuZhuAdapter(this, wendalist, false);
							XListView.setAdapter(wendaAdapter);
						}else {
							wendaAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pull-to-refresh is turned off and load-more is turned on. Setting this activity as the
	 * listener routes footer pulls to onLoadMore.
	 */
	private void setViews() {
		btnTitleLeft = (ImageView) this.findViewById(R.id.btn_personal_title_left);
		btnTitleLeft.setImageResource(R.drawable.arrow_square_left);
		titletv=(TextView) this.findViewById(R.id.tv_personal_title);
		titletv.setText("我的发布");
		rg = (RadioGroup) this.findViewById(R.id.gv_personal_issuance);
		// Checked before setListeners attaches the change listener, so no onCheckedChanged fires
		// here. The first page comes from the getdata call in doOnCreate.
		rg.check(R.id.rb_personal_issuance_talk);
		XListView=(XListView) this.findViewById(R.id.lv_personal_issuance);
		XListView.setPullRefreshEnable(false);
		XListView.setPullLoadEnable(true);
		XListView.setXListViewListener(this);
		qingkong = new qingkong();
	}

	private void setListeners() {
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each switch first shows the empty adapter. The tab's stored adapter is then reattached
		// if its list exists; otherwise data is fetched and attached when the response arrives.
		// Only tab 1 also refetches when its list exists but is empty.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				XListView.setAdapter(qingkong);
				if (checkedId ==R.id.rb_personal_issuance_talk) {
					state=1;
					if (huatilist==null||huatilist.isEmpty()) {
						getdata();
					}else {
						XListView.setAdapter(jiFenAdapter);
					}
				}
				if (checkedId ==R.id.rb_personal_issuance_travels) {
					state=2;
					if (youJilist==null) {
						getdata();
					}else {
						XListView.setAdapter(youjiadapter);
					}
				}
				if (checkedId ==R.id.rb_personal_issuance_nutrition) {
					state=3;
					if (yingyanglist==null) {
						getdata();
					}else {
						XListView.setAdapter(yingyangAdapter);
					}
				}
				if (checkedId ==R.id.rb_personal_issuance_answers) {
					state=4;
					if (wendalist==null) {
						getdata();
					}else {
						XListView.setAdapter(wendaAdapter);
					}
				}
			}
		});
		XListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted down by one, so the row at position 1 maps to index 0 of
				// the active list.
				count=position-1;
				if (state ==1) {
					// These views are kept so the receiver can write fresh counts into the clicked
					// row without rebinding the list.
					itemtvchakan=(TextView) view.findViewById(R.id.app_jifen_item_tv5);
					itemtvhuifu = (TextView) view.findViewById(R.id.app_jifen_item_tv6);
					Map<String, String> map = huatilist.get(count);
					// Each topic field is passed as a string extra under its own key. The action
					// extra is the same string the receiver is registered for.
					Intent intent = new Intent(PersonalIssuanceActivity.this, HuaTiFengShangDetailActivity.class);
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
					intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_REN_QI");
					startActivity(intent);
				}
				if (state==2) {
					// Travel notes are taken from the adapter rather than the list and passed as
					// one "bean" extra. The action extra is the literal string "null", not the
					// receiver's action.
					YouJiBean youJiBean = youjiadapter.getItem(count);		
					Intent intent = new Intent();
					intent.setClass(PersonalIssuanceActivity.this, YouJiDetailActivity.class);
					intent.putExtra("bean", youJiBean);
					intent.putExtra("action", "null");
					startActivity(intent);
				}
				// Nutrition fields are passed under the keys the topic screen uses, for example
				// userIdRelation as userId, hasCollect as storeUp, nutritionTitle as title and
				// createDate as time.
				if (state==3) {
					itemtvchakan=(TextView) view.findViewById(R.id.app_jifen_item_tv5);
					itemtvhuifu = (TextView) view.findViewById(R.id.app_jifen_item_tv6);
					Map<String, String> map = yingyanglist.get(count);
					Intent intent = new Intent(PersonalIssuanceActivity.this, YingYangDetailActivity.class);
					intent.putExtra("helpExp", map.get("helpExp"));

					intent.putExtra("loginTime", map.get("loginTime"));
					intent.putExtra("id", map.get("id"));

					intent.putExtra("userId", map.get("userIdRelation"));
					intent.putExtra("storeUp", map.get("hasCollect"));
					intent.putExtra("userImage", map.get("headerImgPath"));
					intent.putExtra("content", map.get("nutritionContent"));

					intent.putExtra("topicType", map.get("nutritionType"));
					intent.putExtra("title", map.get("nutritionTitle"));
					intent.putExtra("permissions", map.get("permissions"));
					intent.putExtra("note", map.get("note"));
					intent.putExtra("bigImagePath", map.get("nutritionBigImagePath"));

					intent.putExtra("userNick", map.get("nick"));
					intent.putExtra("time", map.get("createDate"));
					intent.putExtra("hasAttention", map.get("hasAttention"));
					intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_REN_QI");
					startActivity(intent);
				}
				if (state==4) {
					itemtvchakan=(TextView) view.findViewById(R.id.tv_item_browse_number);
					itemtvhuifu = (TextView) view.findViewById(R.id.tv_item_comment_number);
					Map<String, String> map = wendalist.get(count);
					Intent intent= new Intent();
					// The post's helpEachType chooses among three detail activities. Every extra
					// below is added the same way whichever one is chosen.
					if ("612".equals(map.get("helpEachType"))) {
						intent.setClass(PersonalIssuanceActivity.this, HuZhuAnLiDetailActivity.class);
					}
					else if ("613".equals(map.get("helpEachType"))) {
						intent.setClass(PersonalIssuanceActivity.this, HuZhuJieDaDetailActivity.class);
					}
					else if ("614".equals(map.get("helpEachType"))) {
						intent.setClass(PersonalIssuanceActivity.this, HuZhuPKDetailActivity.class);
					}
					intent.putExtra("userIdRelation",map.get("userIdRelation"));//发布者Id
					intent.putExtra("loginTime",map.get("loginTime"));
					intent.putExtra("headerImgPath", map.get("headerImgPath"));//头像
					intent.putExtra("hasAttention", map.get("hasAttention"));//是否关注
					intent.putExtra("nick", map.get("nick"));//用户昵称
					
					intent.putExtra("helpEachType", map.get("helpEachType"));//帖子类型
					intent.putExtra("helpEachTitle", map.get("helpEachTitle"));//标题
					intent.putExtra("helpEachContent", map.get("helpEachContent"));//内容		
					intent.putExtra("caseAnswer", map.get("caseAnswer"));
					
					intent.putExtra("helpEachReaders", map.get("helpEachReaders"));//浏览量
					intent.putExtra("helpEachReplies", map.get("helpEachReplies"));//回复数量
					intent.putExtra("createDate", map.get("createDate"));//发布时间
					intent.putExtra("hasCollect", map.get("hasCollect"));//是否收藏

					intent.putExtra("id", map.get("id"));//帖子id
					intent.putExtra("helpExp", map.get("helpExp"));//经验值
					intent.putExtra("helpEachJudge", map.get("helpEachJudge"));//精贴
					intent.putExtra("helpEachChief", map.get("helpEachChief"));
					intent.putExtra("helpEachState", map.get("helpEachState"));
					
					intent.putExtra("headerBigImgPath", map.get("headerBigImgPath"));
					intent.putExtra("note", map.get("note"));
					intent.putExtra("permissions", map.get("permissions"));//权限
					intent.putExtra("note", map.get("note"));
					intent.putExtra("action", "ACTION_HUA_TI_FENG_SHANG_REN_QI");
					startActivity(intent);
				}
				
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
		// Pairs with the registerReceiver call in doOnCreate.
		unregisterReceiver(broadcast);
	}

	/**
	 * 空适配器，切换标签时用于清空列表
	 */
	private class qingkong extends BaseAdapter {

		@Override
		public int getCount() {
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
	 * 话题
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
			Map<String, String> map = huatilist.get(position);
			// Recycled row views are reused, so every field below must be set again for each
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.app_jifen_item, null);
			}
			// 头像
			ImageView itemiv1 = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_iv1);
			ImageView itemiv3 = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_iv3);
			ImageView itemiv2 = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_iv2);
			// 用户昵称
			TextView itemtv1 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv1);
			// 权限
			TextView itemtv2 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv2);
			// 帖子类型
			TextView itemtv3 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv3);

			// 帖子标题
			TextView itemtv4 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv4);
			// 浏览
			TextView itemtv5 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv5);
			// 回复
			TextView itemtv6 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv6);
			// 发布时间
			TextView itemtv7 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv7);

			// This third image is hidden for every topic row.
			itemiv3.setVisibility(View.GONE);

			// Uses CommonUtil.isNotStr to decide whether the path is usable. When it is not, the
			// default head image is shown instead.
			if (CommonUtil.isNotStr(map.get("userImage"))) {
				imageUtil.loadingImagechange(
						"http://app.example/base/" + map.get("userImage"), itemiv1);
			} else {
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			// The post image is shown or hidden on every bind, so a recycled row never keeps
			// another post's picture.
			if (CommonUtil.isNotStr(map.get("bigImagePath"))) {
				itemiv2.setVisibility(View.VISIBLE);
				imageUtil.loadingImagechange("http://app.example/base/" + map.get("bigImagePath"), itemiv2);
			} else {
				itemiv2.setVisibility(View.GONE);
			}
			
			itemtv1.setText(map.get("userNick"));
			// Inside this adapter these calls resolve to the activity's own setPermissions and
			// setText, which use the topic category codes.
			setPermissions(itemtv2, map.get("permissions"), map.get("note"));
			setText(itemtv3, map.get("topicType"));
			// Falls back to the body text when the post has no title.
			if (CommonUtil.isNotStr(map.get("title"))) {
				itemtv4.setText(map.get("title"));
			}else {
				itemtv4.setText(map.get("content"));
			}
			itemtv5.setText(map.get("readers"));
			itemtv6.setText(map.get("replays"));
			// The time is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and shown as "MM-dd
			// HH:mm", dropping the year and seconds.
			itemtv7.setText(CommonUtil.formatDate(CommonUtil.parseTime(
					map.get("time"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			return convertView;
		}

	}

	/**
	 * Adapter for the nutrition tab over yingyanglist, using the same row layout as the topic tab.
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
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_jifen_item, null);
			}
			// 头像
			ImageView itemiv1 = (ImageView) convertView.findViewById(R.id.app_jifen_item_iv1);
			ImageView itemiv3 = (ImageView) convertView.findViewById(R.id.app_jifen_item_iv3);
			ImageView itemiv2 = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_iv2);
			//精
			ImageView itemivjin = (ImageView) convertView
					.findViewById(R.id.app_jifen_item_jin);
			// 用户昵称
			TextView itemtv1 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv1);
			// 权限
			TextView itemtv2 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv2);
			// 帖子类型
			TextView itemtv3 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv3);

			// 帖子标题
			TextView itemtv4 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv4);
			// 浏览
			TextView itemtv5 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv5);
			// 回复
			TextView itemtv6 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv6);
			// 发布时间
			TextView itemtv7 = (TextView) convertView
					.findViewById(R.id.app_jifen_item_tv7);

			itemiv3.setVisibility(View.GONE);

			if (CommonUtil.isNotStr(map.get("headerImgPath"))) {
				imageUtil.loadingImagechange("http://app.example/base/" + map.get("headerImgPath"), itemiv1);
			} else {
				itemiv1.setImageResource(R.drawable.head_bg);
			}
			// The post image is loaded without a path check, and this adapter never changes
			// itemiv2's visibility.
			imageUtil.loadingImagechange("http://app.example/base/" + map.get("nutritionBigImagePath"),itemiv2);
			itemtv1.setText(map.get("nick"));
			itemtv4.setText(map.get("nutritionTitle"));			
			itemtv5.setText(map.get("nutritionReaders"));
			itemtv6.setText(map.get("nutritionReplies"));
			itemtv7.setText(CommonUtil.formatDate(
					CommonUtil.parseTime(map.get("createDate"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			// These calls resolve to this adapter's own setPermissions and setText, not the
			// activity's versions, so nutrition codes such as "412" are labelled here.
			setPermissions(itemtv2, map.get("permissions"), map.get("note"));
			setText(itemtv3, map.get("nutritionType"));
			// The featured mark stays visible only when nutritionJudge is exactly "1". This code
			// never sets it back to visible.
			if(!"1".equals(map.get("nutritionJudge")))itemivjin.setVisibility(View.GONE);
			return convertView;
		}
		/**
		 * level must be a decimal integer string, because Integer.parseInt throws
		 * NumberFormatException on null or other text. Level 1 and level 2 get fixed labels and
		 * colours. Any other level shows the note, or a default label when isNotStr rejects the
		 * note.
		 */
		private void setPermissions(TextView textView, String level, String memo) {
			int levelNum = Integer.parseInt(level);
			switch (levelNum) {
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
				if (CommonUtil.isNotStr(memo)) {
					textView.setText(memo);
				} else {
					textView.setText("宝宝婴儿期");
				}
				break;
			}
		}

		/**
		 * Maps the three nutrition category codes to a colour and label. Any other code leaves the
		 * view's colour and text unchanged.
		 */
		public void setText(TextView textView, String code) {
			if ("412".equals(code)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_one));
				textView.setText("【萌宝辅食】");
			} else if ("413".equals(code)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_two));
				textView.setText("【孕妈饮食】");
			} else if ("414".equals(code)) {
				textView.setTextColor(getResources().getColor(R.color.color_type_three));
				textView.setText("【趣味料理】");
			}
		}
	}
	/**
	 * Registered for "ACTION_HUA_TI_FENG_SHANG_REN_QI" and uses the tab active when the broadcast
	 * arrives, together with count and the views captured at the last click.
	 */
	private class broadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// For Q&A, the stored counts come from the "browse" and "replays" extras. The two
			// TextViews are set from the "helpEachReplies" and "helpEachReaders" extras instead.
			if (state==4) {
				Map<String, String> wendamap = wendalist.get(count);
				wendamap.remove("helpEachReaders");
				wendamap.remove("helpEachReplies");
				wendamap.put("helpEachReaders", intent.getStringExtra("browse"));
				wendamap.put("helpEachReplies", intent.getStringExtra("replays"));
				itemtvhuifu.setText(intent.getStringExtra("helpEachReplies"));
				itemtvchakan.setText(intent.getStringExtra("helpEachReaders"));
			}else {
				// The visible counts are updated directly. Tabs 1 and 3 also store the values in
				// the row's map below, so they survive when the row is rebound.
				itemtvhuifu.setText(intent.getStringExtra("replays"));
				itemtvchakan.setText(intent.getStringExtra("browse"));
			}
			if (state==1) {
				Map<String, String> huatimap = huatilist.get(count);
				huatimap.remove("readers");
				huatimap.remove("replays");
				huatimap.put("readers", intent.getStringExtra("browse")); 
				huatimap.put("replays", intent.getStringExtra("replays"));
			}
			if (state==3) {
				Map<String, String> yingyangmap = yingyanglist.get(count);
				yingyangmap.remove("nutritionReplies");
				yingyangmap.remove("nutritionReaders");
				yingyangmap.put("nutritionReaders", intent.getStringExtra("browse"));
				yingyangmap.put("nutritionReplies", intent.getStringExtra("replays"));
			}
		}
		
	}
	/**
	 * Stays empty because pull-to-refresh is disabled in setViews.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * Resets the list's refresh header and load-more footer and sets the refresh label text.
	 */
	private void onLoad() {
		XListView.stopRefresh();
		XListView.stopLoadMore();
		XListView.setRefreshTime("刚刚");
	}

	/**
	 * If the active tab has no entries, tag is cleared, the footer is reset and a "no more
	 * content" toast is shown. For example, in tab 2 with youJilist still null, no request is
	 * made. Otherwise tag is set and getdata sends a paging request. onLoad at the end runs as
	 * soon as getdata returns, without waiting for the response.
	 */
	@Override
	public void onLoadMore() {
		if (state==1) {
			tag=true;
			if (huatilist == null || huatilist.size() == 0) {
				tag=false;
				onLoad();
				Toast.makeText(PersonalIssuanceActivity.this, "没有更多内容", 0).show();
				return;
			}
			getdata();
		}
		if (state==2) {
			tag=true;
			if (youJilist == null || youJilist.size() == 0) {
				tag=false;
				onLoad();
				Toast.makeText(PersonalIssuanceActivity.this, "没有更多内容", 0).show();
				return;
			}
			getdata();
		}
		if (state==3) {
			tag=true;
			if (yingyanglist == null || yingyanglist.size() == 0) {
				tag=false;
				onLoad();
				Toast.makeText(PersonalIssuanceActivity.this, "没有更多内容", 0).show();
				return;
			}
			getdata();
		}
		if (state==4) {
			tag=true;
			if (wendalist == null || wendalist.size() == 0) {
				tag=false;
				onLoad();
				Toast.makeText(PersonalIssuanceActivity.this, "没有更多内容", 0).show();
				return;
			}
			getdata();
		}
		onLoad();
	}
	/**
	 * Used by JiFenAdapter and works the same as the adapter-local copy in yingyangAdapter. For
	 * example, level "2" sets the second label and background, while level "3" uses the
	 * other-level colour with the note, or the default label when isNotStr rejects the note.
	 */
	private void setPermissions(TextView textView, String level, String memo) {
		int levelNum = Integer.parseInt(level);
		switch (levelNum) {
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
			if (CommonUtil.isNotStr(memo)) {
				textView.setText(memo);
			} else {
				textView.setText("宝宝婴儿期");
			}
			break;
		}
	}

	/**
	 * Maps the six topic category codes to a colour and label; "212", "213" and "214" share
	 * colours with "222", "223" and "224" in that order. Codes outside these six leave the view
	 * unchanged.
	 */
	public void setText(TextView textView, String code) {
		if ("212".equals(code)) {
			textView.setTextColor(getResources().getColor(R.color.color_type_one));
			textView.setText("【谈天说地】");
		} else if ("213".equals(code)) {
			textView.setTextColor(getResources().getColor(R.color.color_type_two));
			textView.setText("【感情驿站】");
		} else if ("214".equals(code)) {
			textView.setTextColor(getResources().getColor(R.color.color_type_three));
			textView.setText("【经验分享】");
		} else if ("222".equals(code)) {
			textView.setTextColor(getResources().getColor(R.color.color_type_one));
			textView.setText("【职场风向】");
		} else if ("223".equals(code)) {
			textView.setTextColor(getResources().getColor(R.color.color_type_two));
			textView.setText("【流行时尚】");
		} else if ("224".equals(code)) {
			textView.setTextColor(getResources().getColor(R.color.color_type_three));
			textView.setText("【萌宝购物】");
		}
	}
}
