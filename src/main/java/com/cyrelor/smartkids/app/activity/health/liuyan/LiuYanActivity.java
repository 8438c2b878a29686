/*
 * Shows the leave-word messages for the doctor passed in as the "bean" extra, one page at a time.
 * initDatas sends doctorId, plus the paging fields last and upDown when they are non-zero.
 * checkLeaveWordResponse appends each parsed page to liuYanBeans and hands that list to the
 * adapter. Pull-to-refresh and the "ACTION_LEAVE_WORD_EDIT" broadcast both reset the paging fields
 * and set the list to null, so the next response starts a new list. Load-more sets last to the id
 * of the final item and sets upDown to 2.
 */
package com.cyrelor.smartkids.app.activity.health.liuyan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.DoctorBean;
import com.cyrelor.smartkids.app.entity.LiuYanBean;
import com.cyrelor.smartkids.app.task.LiuYanTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康频道-留言
 * 
 * @File: LiuYanActivity.java
 * @Description: 展示所有的留言板信息
 * 
 */
@SuppressLint("InflateParams")
public class LiuYanActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * 广播接收器
	 */
	private MyBroadcastReceiver receiver;

	/**
	 * 医生信息
	 */
	private DoctorBean doctorBean;
	/**
	 * 标题
	 */
	private TextView tvTitle;
	/**
	 * 返回按钮
	 */
	private View btnBack;
	/**
	 * 编辑留言按钮
	 */
	private View btnEdit;
	/**
	 * listView
	 */
	private XListView listView;
	/**
	 * 适配器
	 */
	private LiuYanAdapter adapter;
	/**
	 * 留言信息数据集合
	 */
	private ArrayList<LiuYanBean> liuYanBeans;

	// -------------加载数据
	/**
	 * last：当前列表最后一条记录的id
	 */
	private long last;

	/**
	 * upDown：查询方向，2表示加载列表下方的留言，为0则不做判断
	 */
	private int upDown;


	/**
	 * initView must run before initDatas, because initDatas reads doctorBean, which initView sets
	 * from the intent.
	 */
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.leave_word_activity);
		// 注册广播接收器
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_LEAVE_WORD_EDIT");
		// The receiver stays registered until doOnDestroy, so edits made in LiuYanEditActivity
		// reload this list while this screen sits behind the editor.
		registerReceiver(receiver, filter);

		initView();
		setListener();
		initDatas();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 留言所绑定的医生信息
		doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");

		tvTitle = (TextView) findViewById(R.id.app_type_header_title);
		tvTitle.setText(getResources().getString(R.string.liu_yan));
		btnBack = findViewById(R.id.btn_app_type_back);
		btnEdit = findViewById(R.id.btn_edit);

		// liuYanBeans is still null here; the adapter's setter replaces null with an empty list.
		adapter = new LiuYanAdapter(this, liuYanBeans, doctorBean);
		listView = (XListView) findViewById(R.id.lv_leave_words);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// The divider height is given in pixels.
		listView.setDividerHeight(20);
		listView.setAdapter(adapter);

		// Zero means "not sent", so the first request carries only doctorId.
		last = 0;
		upDown = 0;
	}


	/**
	 * 获取数据
	 */
	private void initDatas() {
		// 请求地址
		String url = "http://api.example/smart/health/leaveWord/findLeaveWordListByDoctorId";
		// 添加请求参数
		Map<String, String> map = new HashMap<String, String>();
		// doctorId is always sent; without doctorBean this line throws.
		map.put("doctorId", new StringBuilder(String.valueOf(doctorBean
				.getDoctorId())).toString());
		// For example, after load-more with ids 30, 29, 28 in the list, this sends id=28 together
		// with upDown=2.
		if (last != 0) {
			map.put("id", new StringBuilder(String.valueOf(last)).toString());
		}
		if (upDown != 0) {
			map.put("upDown", new StringBuilder(String.valueOf(upDown))
					.toString());
		}
		startProgressDialog();
		// The same listener handles both fresh loads and load-more pages; the reset fields alone
		// tell them apart.
		LiuYanTask task = new LiuYanTask(url, map, listener);
		// 判断当前网络如果需要重新登陆,则登陆完成再访问网络数据
		if (isOutOfOperateTime()) {
			// 开始重新连接
			startLogin(task);
		} else {
			task.execute();
		}

	}

	/**
	 * 访问网络回调
	 */
	LiuYanTask.LiuYanListener listener = new LiuYanTask.LiuYanListener() {

		@Override
		public void doSuccess(JSONObject json) {
			stopProgressDialog();
			// 保存请求时间
			saveRequestTime();
			// 解析Json对象
			checkLeaveWordResponse(json);

		}

		@Override
		public void doFaild() {
			stopProgressDialog();
			ToastUtil.showMsg(LiuYanActivity.this, "请检查您的网络,或者当前服务器正在维护");
		}
	};


	/**
	 * 解析Json对象
	 * 
	 */
	private void checkLeaveWordResponse(JSONObject json) {
		// Recreated after a refresh or an edit broadcast has set it to null, so a reset response
		// starts from an empty list.
		if (liuYanBeans == null) {
			liuYanBeans = new ArrayList<LiuYanBean>();
		}
		List<LiuYanBean> beans = null;
		try {
			// Any code other than 0 is treated as success; a code of 0 adds nothing, but the
			// adapter is still handed the list.
			if (json.getInt("code") != 0) {
				// A missing or JSON-null "context" leaves beans null, so nothing is appended.
				if (!json.isNull("context")) {
					beans = new ArrayList<LiuYanBean>();
					JSONArray contextArray = json
							.getJSONArray("context");
					for (int i = 0; i < contextArray.length(); i++) {
						LiuYanBean liuYanBean = new LiuYanBean();
						JSONObject object = contextArray.getJSONObject(i);
						liuYanBean.setCreateDate(object
								.getString("createDate"));
						liuYanBean.setLeaveWordId(object
								.getLong("id"));
						liuYanBean.setLeaveWordReplies(object
								.getLong("leaveWordReplies"));
						liuYanBean.setLeaveWorldContent(object
								.getString("leaveWordContent"));
						liuYanBean.setPermissions(object
								.getInt("permissions"));
						liuYanBean.setUserHeaderBigImgPath(object
								.getString("userHeaderBigImgPath"));
						liuYanBean.setUserHeaderSmallImgPath(object
								.getString("userHeaderImgPath"));
						liuYanBean.setUserIdRelation(object
								.getLong("userIdRelation"));
						liuYanBean.setUserNick(object
								.getString("nick"));
						beans.add(liuYanBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Drops the partly built page, so a bad row adds nothing rather than adding half a
			// page.
			beans = null;
		}
		if (CommonUtil.isNotList(beans)) {
			// Pages are appended in arrival order, so load-more adds its rows after the rows
			// already shown.
			liuYanBeans.addAll(beans);
		}
		// Passes the same list reference; the adapter calls notifyDataSetChanged on it.
		adapter.setLiuYanBeans(liuYanBeans);

	}

	/**
	 * 绑定监听
	 */
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiuYanActivity.this,
						LiuYanEditActivity.class);
				intent.putExtra("bean", doctorBean);
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Before the first response the list is null and there is nothing to open.
				if (liuYanBeans == null) {
					return;
				}
				// 获取点击的信息bean，列表头部占一个位置
				LiuYanBean liuYanBean = liuYanBeans.get(position - 1);
				// 启动留言详情页面
				Intent intent = new Intent();
				intent.setClass(LiuYanActivity.this,
						LiuyanParticularsActivity.class);
				// Both beans go to the detail screen as serializable extras.
				intent.putExtra("bean", liuYanBean);
				intent.putExtra("doctorBean", doctorBean);
				startActivity(intent);
			}
		});
	}

	/**
	 * 列表刷新完成,重置刷新时间
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The header's time label is set to a fixed string rather than a formatted time.
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// 重置参数
		liuYanBeans = null;
		last = 0;
		upDown = 0;
		// The request is only started here; onLoad then stops the refresh indicator at once
		// instead of waiting for the response.
		initDatas();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// 判断集合中是否有数据
		if (CommonUtil.isNotList(liuYanBeans)) {
			// 请求后台新数据
			last = liuYanBeans.get(liuYanBeans.size() - 1).getLeaveWordId();
			Log.i("result", "last :" + last);
		}
		// upDown stays 2 after this call until a refresh or an edit broadcast sets it back to 0.
		upDown = 2;
		initDatas();
		onLoad();

	}

	/**
	 * 自定义的广播接收器
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Does the same reset as onRefresh but does not call onLoad, because no pull gesture
			// is active.
			if ("ACTION_LEAVE_WORD_EDIT".equals(action)) {
				// 刷新留言板列表
				last = 0;
				upDown = 0;
				liuYanBeans = null;
				initDatas();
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
		// Pairs with the registerReceiver call in doOnCreate.
		unregisterReceiver(receiver);
	}

}
