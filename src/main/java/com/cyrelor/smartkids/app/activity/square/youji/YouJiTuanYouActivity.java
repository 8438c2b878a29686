/*
 * Shows group travel notes as a paged list with pull-to-refresh and load-more, fetched through
 * findPublishType with type 113. Replies are appended to youJiBeans, and the last bean's id is
 * kept in last as the cursor for load-more. The visible edit button opens YouJiEditActivity with
 * the action "ACTION_YOU_JI_EDIT_TUAN_YOU". The receiver reloads from scratch on a broadcast under
 * that action and patches a shown bean's counters on the detail action. The receiver is registered
 * in doOnCreate and released in doOnDestroy.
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
import com.cyrelor.smartkids.app.task.FindPublishTypeTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import listview.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 萌宝团游记列表,可实现下拉刷新, 上拉加载
 */
public class YouJiTuanYouActivity extends BaseActivity implements XListView.IXListViewListener {
  private TextView tvTitle;
  private View btnBack, btnEdit;
  private XListView listView;
  private YoujiAdapter adapter;
  private List<YouJiBean> youJiBeans;
  /**
   * Id of the last bean held; it stays 0 until a non-empty reply and is not reset by a refresh.
   */
  private long last;
  private MyBroadcastReceiver receiver;

  @Override
  public void doOnCreate(Bundle savedInstanceState) {
    setContentView(R.layout.app_type_activity);
    receiver = new MyBroadcastReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_YOU_JI_DETAIL_TUAN_YOU");
    filter.addAction("ACTION_YOU_JI_EDIT_TUAN_YOU");
    // Paired with unregisterReceiver in doOnDestroy; dropping either side breaks the pairing
    // Android expects.
    registerReceiver(receiver, filter);
    initView();
    setListener();
  }

  private void initView() {
    tvTitle = (TextView) findViewById(R.id.app_type_header_title);
    tvTitle.setText(getResources().getString(R.string.meng_bao_tuan_you_ji));
    btnBack = findViewById(R.id.btn_app_type_back);
    // Unlike the tips list, the edit button stays visible and gets a click handler in setListener.
    btnEdit = findViewById(R.id.btn_edit);
    listView = (XListView) findViewById(R.id.app_list_view);
    listView.setPullLoadEnable(true);
    listView.setPullRefreshEnable(true);
    listView.setXListViewListener(this);
    // youJiBeans is still null here; the real list reaches the adapter through setYouJiBeans after
    // each reply.
    adapter = new YoujiAdapter(this, youJiBeans,false);
    listView.setAdapter(adapter);
    // The list is created before the first request, since replies are appended to it without a
    // null check.
    youJiBeans = new ArrayList<>();
    findPublishType(113, 0, 0);
  }

  /**
   * 加载萌宝团游记数据
   */
  private void findPublishType(int type, int upDown, long id) {
    // type, upDown and id pass unchanged to FindPublishTypeTask; upDown 0 with id 0 is used for
    // fresh loads, and 2 with last for the next page.
    String url = "http://app.example/api/publishBasic/findPublishType";
    startProgressDialog();
    FindPublishTypeTask task = new FindPublishTypeTask(url, type, upDown, id,
        new FindPublishTypeTask.FindPublishTypeListener() {
          @Override
          public void doSuccess(JSONObject response) throws JSONException {
            stopProgressDialog();
            // The request time is saved only on success, before the reply is parsed; a failure
            // shows a toast and leaves the list as it was.
            saveRequestTime();
            checkFindPublishTypeResponse(response);
          }

          @Override
          public void doFailure() {
            stopProgressDialog();
            ToastUtil.showMsg(YouJiTuanYouActivity.this, "请检查您的网络,或者当前服务器正在维护");
          }
        });
    // When isOutOfOperateTime reports true, the task goes to startLogin instead of running
    // directly.
    if(isOutOfOperateTime()){
      startLogin(task);
    }else {
      task.execute();
    }
  }

  /**
   * 解析服务器返回的数据
   */
  private void checkFindPublishTypeResponse(JSONObject response) {
    List<YouJiBean> beans = JsonParseUtil.parsePublishPopularity(response);
    if (CommonUtil.isNotList(beans)) {
      for (YouJiBean bean : beans) {
        // Beans are appended after those already held, so pages build up in arrival order.
        youJiBeans.add(bean);
      }
    }
    adapter.setYouJiBeans(youJiBeans);
    if (CommonUtil.isNotList(youJiBeans)) {
      // Example: after replies whose last bean has id 40, last is 40, and the next onLoadMore
      // sends type 113, upDown 2, id 40.
      last = youJiBeans.get(youJiBeans.size() - 1).getId();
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
        // the data; position 1 maps to index 0.
        YouJiBean bean = adapter.getItem(position - 1);
        Intent intent = new Intent();
        intent.setClass(YouJiTuanYouActivity.this, YouJiDetailActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("action", "ACTION_YOU_JI_DETAIL_TUAN_YOU");
        startActivity(intent);
      }
    });

    btnEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 113);
        // The edit screen is given this action and type 113; a broadcast sent back under this
        // action makes the receiver reload the first page.
        intent.putExtra("action", "ACTION_YOU_JI_EDIT_TUAN_YOU");
        intent.setClass(YouJiTuanYouActivity.this, YouJiEditActivity.class);
        startActivity(intent);
      }
    });
  }

  @Override public void doOnStart() {
  }

  @Override public void doOnResume() {
  }

  @Override public void doOnPause() {
  }

  @Override public void doOnStop() {
  }

  @Override public void doOnRestart() {

  }

  @Override public void doOnDestroy() {
    unregisterReceiver(receiver);
  }

  @Override public void onRefresh() {
    // A fresh list keeps the reply from being appended to stale rows; the adapter shows the old
    // rows until the reply arrives.
    youJiBeans = new ArrayList<YouJiBean>();
    findPublishType(113, 0, 0);
    // The indicators close as soon as the request starts, not when it ends; the progress dialog
    // covers the wait.
    onLoad();
  }

  @Override public void onLoadMore() {
    // The cursor comes from the most recent accepted reply, so load-more continues after the last
    // bean held.
    findPublishType(113, 2, last);
    onLoad();
  }

  private void onLoad() {
    listView.stopRefresh();
    listView.stopLoadMore();
    listView.setRefreshTime("刚刚");
  }

  /**
   * 广播接收
   */
  private class MyBroadcastReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("ACTION_YOU_JI_DETAIL_TUAN_YOU".equals(action)) {
        Object extra = intent.getSerializableExtra("bean");
        if (!(extra instanceof YouJiBean)) {
          return;
        }
        YouJiBean youJiBean = (YouJiBean) extra;
        // Before any list exists or after an empty one, the patch depends on isNotList accepting
        // youJiBeans.
        if (CommonUtil.isNotList(youJiBeans)) {
          for (YouJiBean bean : youJiBeans) {
            // Ids pick the shown bean; only the first match gets the browse, reply, store-up and
            // attention values.
            if (youJiBean.getId() == bean.getId()) {
              bean.setBrowse(youJiBean.getBrowse());
              bean.setReplys(youJiBean.getReplys());
              bean.setStoreUp(youJiBean.getStoreUp());
              bean.setAttention(youJiBean.getAttention());
              break;
            }
          }
          adapter.setYouJiBeans(youJiBeans);
          // Setting the adapter again redraws the list with the patched bean.
          listView.setAdapter(adapter);
        }
      } else if ("ACTION_YOU_JI_EDIT_TUAN_YOU".equals(action)) {
        // Same reset as onRefresh, but the pull indicators are left untouched.
        youJiBeans = new ArrayList<YouJiBean>();
        findPublishType(113, 0, 0);
      }
    }
  }
}
