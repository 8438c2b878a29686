/*
 * Shows a pull-to-refresh list of help posts of type 613, fetched from the findHelpEachList
 * service, and keeps it in step with the screens it opens. getData and onLoadMore each run a
 * HealthHuZhuTask whose success callback passes the JSON to analysisData, which appends one string
 * map per post to the shared list field. updateListView or notifyDataSetChanged then redraws the
 * rows. The receiver registered in doOnCreate and removed in doOnDestroy handles two broadcasts:
 * one patches a single post in place, the other discards the list and reloads it. Tapping a row
 * copies that post's map into extras for the detail screen, and the edit button opens the new-post
 * screen.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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

public class HuZhuJieDaActivity extends BaseActivity implements XListView.IXListViewListener
{

	private XListView listView;
	private TextView tvTitle;
	private View btnBack;
	private View newbtn;
	/**
	 * Rows shown by the list view, one map of JSON field names to string values per post; refresh
	 * and the edit broadcast replace it with a new empty list rather than clearing it.
	 */
	private List<Map<String, String>> list;
	/**
	 * Created on the first updateListView call and reused afterwards.
	 */
	private HuZhuAdapter adapter;
	private MyBroadcastReceiver receiver;

	@Override
	public void doOnCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.app_type_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HU_ZHU_TYPE_TWO");
		filter.addAction("ACTION_HU_ZHU_EDIT");
		// Registration here is paired with unregisterReceiver in doOnDestroy; the two actions
		// match the action extras this screen passes to the detail and new-post screens.
		registerReceiver(receiver, filter);
		initView();
		setListener();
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
		unregisterReceiver(receiver);
	}


	// 初始化视图
	private void initView()
	{
		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.wan_mei_jie_da));
		btnBack = findViewById(R.id.btn_app_type_back);
		newbtn = findViewById(R.id.btn_edit);
		listView = (XListView) findViewById(R.id.app_list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// This activity is its own listener, so pulling the list down or up calls onRefresh or
		// onLoadMore below.
		listView.setXListViewListener(this);
		getData();

	}

	private void getData()
	{
		String url = "http://service.example/smart//health/helpEach/findHelpEachList";
		Map<String, String> map = new HashMap<String, String>();
		// Fixed type code sent on every list request; the new-post screen submits with the same
		// value.
		map.put("helpEachType", "613");
		startProgressDialog();
		HealthHuZhuTask task = new HealthHuZhuTask(url, map, new HealthHuZhuTask.HealthHuZhuListener()
		{

			@Override
			public void doSuccess(JSONObject jsonObj)
			{
				stopProgressDialog();
				saveRequestTime();
				analysisData(jsonObj);
				// list is the field analysisData has just filled, so the first successful load
				// creates the adapter around it.
				updateListView(list);
			}

			@Override
			public void doFaild()
			{
				stopProgressDialog();
				ToastUtil.showMsg(HuZhuJieDaActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		// When isOutOfOperateTime reports true, the task is handed to startLogin instead of being
		// executed here.
		if (isOutOfOperateTime())
		{
			startLogin(task);
		} else
		{
			task.execute();
		}
	}

	private void analysisData(JSONObject jsonObj)
	{
		if (list == null)
		{
			list = new ArrayList<Map<String, String>>();
		}
		try
		{
			// Only a response whose code is 1 adds rows; any other code leaves the list unchanged
			// and shows no message.
			if (jsonObj.getInt("code") == 1)
			{
				JSONArray ary = jsonObj.getJSONArray("context");
				for (int i = 0; i < ary.length(); i++)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject obj = ary.getJSONObject(i);
					// getString throws when a key is absent, so a post missing any of these fields
					// ends the loop. Posts parsed before it stay in the list, later ones are
					// dropped, and the catch shows a toast. For three posts where the second lacks
					// note, only the first is added.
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
					// Rows are appended, which is what lets load-more place further posts after
					// the current ones.
					list.add(map);
				}
			}
		}catch (Exception e)
		{
			Toast.makeText(this, "网络访问异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The adapter is built once around the list passed on the first call; later calls hand it the
	 * current list object, which a refresh replaces.
	 */
	public void updateListView(List<Map<String, String>> list)
	{
		if (adapter == null)
		{
			adapter = new HuZhuAdapter(this, list, false);
			listView.setAdapter(adapter);
		} else
		{
			adapter.setList(list);
		}
	}

	private void setListener()
	{

		newbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(HuZhuJieDaActivity.this, HuZhuJieDaNewActivity.class);
				intent.putExtra("action", "ACTION_HU_ZHU_EDIT");
				startActivity(intent);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				HuZhuJieDaActivity.this.finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent intent = new Intent(HuZhuJieDaActivity.this, HuZhuJieDaDetailActivity.class);
				// The position passed here counts the list view's header row, so subtracting one
				// turns it into an index into list.
				Map<String, String> map = list.get(position - 1);

				intent.putExtra("userIdRelation", map.get("userIdRelation"));
				intent.putExtra("loginTime", map.get("loginTime"));
				intent.putExtra("headerImgPath", map.get("headerImgPath"));
				intent.putExtra("hasAttention", map.get("hasAttention"));
				intent.putExtra("nick", map.get("nick"));
				intent.putExtra("permissions", map.get("permissions"));
				intent.putExtra("helpEachType", map.get("helpEachType"));
				intent.putExtra("helpEachTitle", map.get("helpEachTitle"));
				intent.putExtra("helpEachContent", map.get("helpEachContent"));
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
				// The action extra names the broadcast that MyBroadcastReceiver's first branch
				// handles.
				intent.putExtra("action", "ACTION_HU_ZHU_TYPE_TWO");
				startActivity(intent);
			}
		});
	}

	private void onLoad()
	{
		// Resets both pull indicators and labels the last refresh as just now.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");

	}

	@Override
	public void onRefresh()
	{
		// 下拉刷新
		list = new ArrayList<Map<String, String>>();
		// Handing the fresh empty list to the adapter clears the old rows at once; getData then
		// fills this new list.
		updateListView(list);
		getData();

		onLoad();
	}

	@Override
	public void onLoadMore()
	{
		// With nothing loaded there is no last id to page from, so only a toast is shown.
		if (list == null || list.size() == 0)
		{
			Toast.makeText(this, "没有更多类容", Toast.LENGTH_SHORT).show();
			onLoad();
		} else
		{
			String url = "http://service.example/smart//health/helpEach/findHelpEachList";
			Map<String, String> map = new HashMap<String, String>();
			map.put("helpEachType", "613");
			// The last row's id and upDown set to 2 are sent with the type, anchoring the request
			// at the end of the current list; with 20 rows, the id at index 19 is sent.
			map.put("id", list.get(list.size() - 1).get("id"));
			Log.i("id", list.size() + list.get(list.size() - 1).toString());
			map.put("upDown", "2");
			startProgressDialog();
			HealthHuZhuTask task = new HealthHuZhuTask(url, map, new HealthHuZhuTask.HealthHuZhuListener()
			{
				@Override
				public void doSuccess(JSONObject jsonObj)
				{
					stopProgressDialog();
					saveRequestTime();
					analysisData(jsonObj);
					// Unlike getData, this path notifies the existing adapter instead of calling
					// updateListView.
					adapter.notifyDataSetChanged();
				}

				@Override
				public void doFaild()
				{
					stopProgressDialog();
					Toast.makeText(HuZhuJieDaActivity.this, "网络访问出错", 0).show();
				}
			});
			if (isOutOfOperateTime())
			{
				startLogin(task);
			} else
			{
				task.execute();
			}
			onLoad();
		}

	}

	/**
	 * Keeps the list in step with changes made on other screens while this activity is alive.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("ACTION_HU_ZHU_TYPE_TWO".equals(action))
			{
				String id = intent.getStringExtra("id");
				// Finds the post by id and overwrites only the counters and flags the sender
				// included, so any extra left out keeps its value; the loop stops at the first
				// match.
				for (Map<String, String> map : list)
				{
					if (map.get("id").equals(id))
					{
						if (intent.getStringExtra("helpEachReaders") != null)
						{
							map.put("helpEachReaders", intent.getStringExtra("helpEachReaders"));
						}
						if (intent.getStringExtra("helpEachReplies") != null)
						{
							map.put("helpEachReplies", intent.getStringExtra("helpEachReplies"));
						}
						if (intent.getStringExtra("hasCollect") != null)
						{
							map.put("hasCollect", intent.getStringExtra("hasCollect"));
						}
						if (intent.getStringExtra("hasAttention") != null)
						{
							map.put("hasAttention", intent.getStringExtra("hasAttention"));
						}
						break;
					}
				}
				// The list is handed back to the adapter so the changed counts are redrawn.
				adapter.setList(list);
				return;
			}if ("ACTION_HU_ZHU_EDIT".equals(action))
			{
				// Sent by the new-post screen after a successful post; the list is rebuilt from
				// the first page, as in onRefresh.
				list = new ArrayList<Map<String, String>>();
				updateListView(list);
				getData();
				return;
			}
		}
	}
}
