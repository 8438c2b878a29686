/*
 * Loads a list of help-each posts from one fixed endpoint and shows them in an XListView that has
 * pull-to-refresh and load-more switched off. getData starts the request, and the listener hands
 * the JSON to analysisData. analysisData turns each entry of "context" into a string map and swaps
 * the whole list into the adapter. Tapping a row opens one of three detail screens, picked by
 * helpEachType, and copies every field into the intent. A receiver for "ACTION_HU_ZHU_REN_QI",
 * registered in doOnCreate and unregistered in doOnDestroy, patches counters in the matching row
 * and then fetches the list again.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.HealthHuZhuTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康频道-护住-人气
 * @File: HuZhuRenQiActivity.java
 * @Description: 人气
 *
 */
public class HuZhuRenQiActivity extends BaseActivity
{

	/**
	 * 自定义的广播接收器
	 */
	private MyBroadcastReceiver receiver;
	/**
	 * 标题
	 */
	private TextView tvTitle;
	/**
	 * 返回按钮
	 */
	private View btnBack;
	/**
	 * ListView
	 */
	private XListView listView;
	/**
	 * 适配器
	 */
	private HuZhuAdapter adapter;
	/**
	 * 主题结果集
	 */
	private List<Map<String, String>> list;

	/**
	 * 自定义的广播接收器
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver
	{

		/**
		 * Runs on the main thread for each broadcast that matches the filter registered in
		 * doOnCreate.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The filter holds only this action, so this check also guards against any other
			// intent that reaches the receiver directly.
			if ("ACTION_HU_ZHU_REN_QI".equals(action))
			{
				String id = intent.getStringExtra("id");
				for (Map<String, String> map : list)
				{
					// Row ids come from optString, so a stored id is never null, but a row with no
					// id is stored as an empty string; a broadcast without an "id" extra matches
					// no row.
					if (map.get("id").equals(id))
					{
						//阅读量
						if (intent.getStringExtra("helpEachReaders") != null)
						{
							// Each counter is overwritten only when its extra is present, so a
							// sender can pass just the values that changed and leave the others as
							// they are.
							map.put("helpEachReaders", intent.getStringExtra("helpEachReaders"));
						}
						//回复数
						if (intent.getStringExtra("helpEachReplies") != null)
						{
							map.put("helpEachReplies", intent.getStringExtra("helpEachReplies"));
						}
						//是否已收藏
						if (intent.getStringExtra("hasCollect") != null)
						{
							map.put("hasCollect", intent.getStringExtra("hasCollect"));
						}
						//是否已关注
						if (intent.getStringExtra("hasAttention") != null)
						{
							map.put("hasAttention", intent.getStringExtra("hasAttention"));
						}
						//投票数A
						if (intent.getStringExtra("countA") != null)
						{
							map.put("countA", intent.getStringExtra("countA"));
						}
						//投票数B
						if (intent.getStringExtra("countB") != null)
						{
							map.put("countB", intent.getStringExtra("countB"));
						}
						// Stops at the first row whose id matches; any later duplicate keeps its
						// old values.
						break;
					}
				}
				// The list is requested again whether or not a row matched, and the next parse
				// replaces every map, including the one patched above.
				getData();
			}
		}
	}

	@Override
	public void doOnCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.app_type_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HU_ZHU_REN_QI");
		// Registered before initView, so a broadcast can arrive while the first request is still
		// in flight.
		registerReceiver(receiver, filter);
		initView();
		setListener();
	}

	/**
	 * 初始化界面
	 */
	private void initView()
	{
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.ren_qi));
		btnBack = findViewById(R.id.btn_app_type_back);
		// This screen reuses a shared layout and hides its edit button.
		findViewById(R.id.btn_edit).setVisibility(View.GONE);

		//ListView
		listView = (XListView) findViewById(R.id.app_list_view);
		listView.setPullLoadEnable(false);
		// With both pull gestures off, the only loads are the one in initView and the one started
		// by the receiver.
		listView.setPullRefreshEnable(false);
		// The list field is still unset here; it is first assigned when a response is parsed.
		adapter = new HuZhuAdapter(this, list, true);
		listView.setAdapter(adapter);
		// Starts the first load; the progress dialog stays up until one of the listener callbacks
		// runs.
		getData();

	}

	/**
	 * 请求回调
	 */
	HealthHuZhuTask.HealthHuZhuListener listener = new HealthHuZhuTask.HealthHuZhuListener()
	{

		@Override
		public void doSuccess(JSONObject jsonObj)
		{
			// Closes the dialog before parsing, so it closes even if parsing fails.
			stopProgressDialog();
			//保存请求时间
			saveRequestTime();

			analysisData(jsonObj);
		}

		@Override
		public void doFaild()
		{
			// On failure the current list and adapter are left untouched; the only feedback is the
			// toast.
			stopProgressDialog();
			ToastUtil.showMsg(HuZhuRenQiActivity.this, "请检查您的网络,或者当前服务器正在维护");
		}
	};

	/**
	 * 获取数据
	 */
	private void getData()
	{
		String url = "http://api.example/smart/health/helpEach/helpEachPopularity";
		startProgressDialog();

		// No request parameters are sent; the endpoint alone decides which posts come back.
		HealthHuZhuTask task = new HealthHuZhuTask(url, null, listener);

		// When the base class reports the operating time has run out, the task goes to startLogin
		// instead of running at once.
		if (isOutOfOperateTime())
		{
			//进入连接登录
			startLogin(task);
		}
		else
		{
			task.execute();
		}

	}

	/**
	 * 解析护住返回回来的数据
	 * @param jsonObj
	 */
	private void analysisData(JSONObject jsonObj)
	{

		// Rows are collected in a new list, so a parse that throws partway leaves the shown list
		// as it was.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		try
		{

			// Any code other than 1 skips the loop, and the empty list then replaces the current
			// one; for example, {"code":0} clears the screen.
			if (jsonObj.getInt("code") == 1)
			{
				//获取context里的数据
				JSONArray ary = jsonObj.getJSONArray("context");
				// Only "id" uses optString; every other field uses getString, so a missing key
				// throws JSONException and the whole response is dropped in the catch below.
				for (int i = 0; i < ary.length(); i++)
				{
					Map<String, String> map = new HashMap<String, String>();
					//获取第i个JSONObject
					JSONObject obj = ary.getJSONObject(i);

					//id
					map.put("id", obj.optString("id"));

					//用户头像
					map.put("headerImgPath", obj.getString("headerImgPath"));

					//用户昵称
					map.put("nick", obj.getString("nick"));

					//用户权限
					map.put("permissions", obj.getString("permissions"));

					//话题类型
					map.put("helpEachType", obj.getString("helpEachType"));

					//主题描述信息
					map.put("helpEachTitle", obj.getString("helpEachTitle"));

					//主题内容
					map.put("helpEachContent", obj.getString("helpEachContent"));

					//答案数据
					map.put("caseAnswer", obj.getString("caseAnswer"));

					//阅读量
					map.put("helpEachReaders", obj.getString("helpEachReaders"));

					//回复数
					map.put("helpEachReplies", obj.getString("helpEachReplies"));

					//创建时间
					map.put("createDate", obj.getString("createDate"));

					//发帖用户id
					map.put("userIdRelation", obj.getString("userIdRelation"));

					//登录时间
					map.put("loginTime", obj.getString("loginTime"));

					//登录用户与该帖的关注关系
					map.put("hasAttention", obj.getString("hasAttention"));//是否已关注

					//登录用户与该帖的收藏关系
					map.put("hasCollect", obj.getString("hasCollect"));//是否已收藏

					//参与经验人数
					map.put("helpExp", obj.getString("helpExp"));

					//零教授评论
					map.put("helpEachJudge", obj.getString("helpEachJudge"));

					//发帖用户头像
					map.put("helpEachChief", obj.getString("helpEachChief"));

					//话题解决   立即解决       待解决
					map.put("helpEachState", obj.getString("helpEachState"));

					//图片路径
					map.put("headerBigImgPath", obj.getString("headerBigImgPath"));

					//住院统计--离开（统一跟住院保持一致）		
					map.put("note", obj.getString("note"));

					//住院统计--B地区名字
					map.put("countB", obj.getString("countB"));

					//住院统计--A地区名字
					map.put("countA", obj.getString("countA"));

					rows.add(map);
				}
			}

			// The list is swapped only after every row has parsed, and the same reference is kept
			// for onReceive and the click handler.
			list = rows;
			adapter.setList(list);
			// The adapter is set again after setList, which rebinds the XListView to the new data.
			listView.setAdapter(adapter);

		}
		catch (Exception e)
		{
			// Catches any failure from parsing or from handing the list to the adapter; the
			// previous list stays in place.
			Toast.makeText(this, "网络访问异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 控件绑定监听
	 */
	private void setListener()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				//获取点击项，列表头部占一个位置
				Map<String, String> map = list.get(arg2 - 1);
				Intent intent = new Intent();
				// helpEachType is compared as a string: "612" opens HuZhuAnLiDetailActivity, "613"
				// opens HuZhuJieDaDetailActivity and "614" opens HuZhuPKDetailActivity.
				if ("612".equals(map.get("helpEachType")))
				{
					intent.setClass(HuZhuRenQiActivity.this, HuZhuAnLiDetailActivity.class);
				}
				else if ("613".equals(map.get("helpEachType")))
				{
					intent.setClass(HuZhuRenQiActivity.this, HuZhuJieDaDetailActivity.class);
				}
				else if ("614".equals(map.get("helpEachType")))
				{
					intent.setClass(HuZhuRenQiActivity.this, HuZhuPKDetailActivity.class);
				}

				// Every parsed field is copied into the intent, so the detail screen needs no
				// request of its own to show the post header.
				intent.putExtra("userIdRelation", map.get("userIdRelation"));//发帖用户id
				intent.putExtra("loginTime", map.get("loginTime"));//登录时间
				intent.putExtra("headerImgPath", map.get("headerImgPath"));//用户头像
				intent.putExtra("hasAttention", map.get("hasAttention"));//是否已关注
				intent.putExtra("nick", map.get("nick"));//用户昵称
				intent.putExtra("permissions", map.get("permissions"));//用户权限
				intent.putExtra("helpEachType", map.get("helpEachType"));//话题类型
				intent.putExtra("helpEachTitle", map.get("helpEachTitle"));//主题描述信息
				intent.putExtra("helpEachContent", map.get("helpEachContent"));//主题内容
				intent.putExtra("caseAnswer", map.get("caseAnswer"));//答案数据
				intent.putExtra("helpEachReaders", map.get("helpEachReaders"));//阅读量
				intent.putExtra("helpEachReplies", map.get("helpEachReplies"));//回复量
				intent.putExtra("createDate", map.get("createDate"));//创建时间
				intent.putExtra("hasCollect", map.get("hasCollect"));//是否已收藏
				intent.putExtra("id", map.get("id"));//帖子id
				intent.putExtra("helpExp", map.get("helpExp"));//参与经验人数	
				intent.putExtra("helpEachJudge", map.get("helpEachJudge"));//零教授评论	
				intent.putExtra("helpEachChief", map.get("helpEachChief"));//发帖用户头像	
				intent.putExtra("helpEachState", map.get("helpEachState"));//话题解决 立即解决 待解决
				intent.putExtra("headerBigImgPath", map.get("headerBigImgPath"));//发帖用户头像
				intent.putExtra("note", map.get("note"));//住院统计--离开（统一跟住院保持一致）	
				intent.putExtra("countA", map.get("countA"));//住院统计--A地区名字
				intent.putExtra("countB", map.get("countB"));//住院统计--B地区名字
				// This is the same action string the receiver filters on.
				intent.putExtra("action", "ACTION_HU_ZHU_REN_QI");//跳入到该界面的动作
				startActivity(intent);
			}
		});
	}

	@Override
	public void doOnStart()
	{

	}

	@Override
	public void doOnResume()
	{

	}

	@Override
	public void doOnPause()
	{

	}

	@Override
	public void doOnStop()
	{

	}

	@Override
	public void doOnRestart()
	{

	}

	@Override
	public void doOnDestroy()
	{
		// Pairs with the registerReceiver call in doOnCreate.
		unregisterReceiver(receiver);
	}
}
