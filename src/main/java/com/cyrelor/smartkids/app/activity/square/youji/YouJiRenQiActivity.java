/*
 * Shows popular travel notes as a list that loads once. doOnCreate registers a broadcast receiver,
 * builds the views and starts the request. The success callback parses the reply into youJiBeans
 * and only then attaches the adapter to the list view. Tapping a row opens YouJiDetailActivity
 * with that bean and the action "ACTION_YOU_JI_DETAIL_REN_QI". A broadcast under that action that
 * carries a bean with a matching id copies its counters into the shown bean and redraws the list.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.app.task.PublishPopularityTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.List;

import listview.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人气游记列表
 */
public class YouJiRenQiActivity extends BaseActivity {
  private TextView tvTitle;
  private View btnBack, btnEdit;
  private XListView listView;
  private YoujiAdapter adapter;
  /**
   * Null until the first accepted reply; the receiver edits these same bean objects in place.
   */
  private List<YouJiBean> youJiBeans;
  private MyBroadcastReceiver receiver;

  @Override
  public void doOnCreate(Bundle savedInstanceState) {
    setContentView(R.layout.app_type_activity);
    receiver = new MyBroadcastReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_YOU_JI_DETAIL_REN_QI");
    // Paired with unregisterReceiver in doOnDestroy; Android throws when unregistering a receiver
    // that was never registered.
    registerReceiver(receiver, filter);
    initView();

    setListener();
  }

  private void initView() {
    tvTitle = (TextView) findViewById(R.id.app_type_header_title);
    tvTitle.setText(getResources().getString(R.string.ren_qi));
    btnEdit = findViewById(R.id.btn_edit);
    btnEdit.setVisibility(View.GONE);
    btnBack = findViewById(R.id.btn_app_type_back);
    listView = (XListView) findViewById(R.id.app_list_view);
    // Pull-to-refresh and load-more are both off, so the single request made from initView is the
    // only source of rows.
    listView.setPullLoadEnable(false);
    listView.setPullRefreshEnable(false);
    // The adapter starts with no data and is not attached here; checkPublishPopularityResponse
    // attaches it once a list arrives.
    adapter = new YoujiAdapter(this, null,true);
    findPublishPopularity();
  }

  /**
   * 加载人气游记数据
   */
  private void findPublishPopularity() {
    String url = "http://app.example/api/publishBasic/publishPopularity";
    startProgressDialog();
    PublishPopularityTask task = new PublishPopularityTask(url, new PublishPopularityTask.PublishPopularityListener() {
      @Override
      public void doSuccess(JSONObject response) throws JSONException {
        stopProgressDialog();
        // The request time is saved only on success, and before the reply is parsed.
        saveRequestTime();
        checkPublishPopularityResponse(response);
      }

      @Override
      public void doFailure() {
        stopProgressDialog();
        ToastUtil.showMsg(YouJiRenQiActivity.this, "请检查您的网络,或者当前服务器正在维护");
      }
    });
    // When isOutOfOperateTime reports true, the task is handed to startLogin instead of being
    // executed directly.
    if(isOutOfOperateTime()){
      startLogin(task);
    }else {
      task.execute();
    }
  }

  /**
   * 解析人气数据
   */
  private void checkPublishPopularityResponse(JSONObject response) {
    youJiBeans = JsonParseUtil.parsePublishPopularity(response);
    // If isNotList rejects the parsed list, the adapter stays unattached and the list view shows
    // no rows.
    if (CommonUtil.isNotList(youJiBeans)) {
      adapter.setYouJiBeans(youJiBeans);
      listView.setAdapter(adapter);
    }
  }

  private void setListener() {
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is position minus one because the list view counts one row ahead of
        // the data; tapping position 3 opens the bean at index 2.
        YouJiBean bean = adapter.getItem(position - 1);
        Intent intent = new Intent();
        intent.setClass(YouJiRenQiActivity.this, YouJiDetailActivity.class);
        intent.putExtra("bean", bean);
        // This is the action the receiver filters on, so a broadcast sent under it reaches this
        // activity.
        intent.putExtra("action", "ACTION_YOU_JI_DETAIL_REN_QI");
        startActivity(intent);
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
   * 广播接收
   */
  private class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("ACTION_YOU_JI_DETAIL_REN_QI".equals(action)) {
        Object extra = intent.getSerializableExtra("bean");
        if (!(extra instanceof YouJiBean)) {
          return;
        }
        YouJiBean youJiBean = (YouJiBean) extra;
        // Before the first load youJiBeans is null, and the whole update depends on isNotList
        // accepting it.
        if (CommonUtil.isNotList(youJiBeans)) {
          for (YouJiBean bean : youJiBeans) {
            // Ids decide which shown bean is updated. Only the first match is changed, and only
            // its browse, reply, store-up and attention values are copied.
            if (youJiBean.getId() == bean.getId()) {
              bean.setBrowse(youJiBean.getBrowse());
              bean.setReplys(youJiBean.getReplys());
              bean.setStoreUp(youJiBean.getStoreUp());
              bean.setAttention(youJiBean.getAttention());
              break;
            }
          }
          // Setting the adapter again makes the list redraw with the edited beans.
          adapter.setYouJiBeans(youJiBeans);
          listView.setAdapter(adapter);
        }
      }
    }
  }

}
