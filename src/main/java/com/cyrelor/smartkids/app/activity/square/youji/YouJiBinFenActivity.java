/*
 * Shows a paged list of type-112 travel notes and lets the user open a note's details or go to the
 * screen for writing a new one. findPublishType loads one page. checkFindPublishTypeResponse
 * appends that page to youJiBeans, hands the list to the adapter and records the last item's id in
 * last, which later load-more requests use as their cursor. A broadcast receiver, registered in
 * doOnCreate and unregistered in doOnDestroy, keeps the list current. It copies changed counters
 * sent back from the detail screen, and it reloads from the first page after the edit screen
 * reports a successful publish.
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
 * 游记(彬芬假期)
 */
public class YouJiBinFenActivity extends BaseActivity implements XListView.IXListViewListener {
    private View btnBack;
    private View btnEdit;
    private TextView tvTitle;
    private XListView listView;
    private YoujiAdapter adapter;

    /**
     * Holds every page loaded so far. Refresh and the publish broadcast replace it with a fresh
     * empty list before the first page is requested again, so old items are not kept.
     */
    private List<YouJiBean> youJiBeans;
    // 广播
    private MyBroadcastReceiver receiver;
    /**
     * Id of the last item in youJiBeans. It stays at its previous value when a response adds
     * nothing and the list is empty.
     */
    private long last;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.app_type_activity);

        // Listens for the same two action strings this screen puts into the intents for the detail
        // and edit screens. Those screens can then report back without holding a reference to this
        // activity.
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_YOU_JI_DETAIL_BIN_FEN");
        filter.addAction("ACTION_YOU_JI_EDIT_BIN_FEN");
        registerReceiver(receiver, filter);

        initView();
        setListener();
    }

    private void initView() {
        // title
        tvTitle = (TextView) findViewById(R.id.app_type_header_title);
        tvTitle.setText(getResources().getString(R.string.bin_fen_jia_qi));
        // back
        btnBack = findViewById(R.id.btn_app_type_back);
        // edit
        btnEdit = findViewById(R.id.btn_edit);

        // listView
        listView = (XListView) findViewById(R.id.app_list_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter = new YoujiAdapter(this, youJiBeans, false);
        listView.setAdapter(adapter);

        youJiBeans = new ArrayList<YouJiBean>();
        // The first page is requested with type 112, upDown 0 and id 0.
        findPublishType(112, 0, 0);
    }

    /**
     * Both callbacks dismiss the progress dialog. Only success records the request time and parses
     * the response; failure shows a network or server toast.
     */
    private void findPublishType(int type, int upDown, long id) {
        String url = "http://api.travel-notes.example/smart/publishBasic/findPublishType";

        startProgressDialog();
        FindPublishTypeTask task = new FindPublishTypeTask(url, type, upDown, id,
                new FindPublishTypeTask.FindPublishTypeListener() {

                    @Override
                    public void doSuccess(JSONObject json) throws JSONException {
                        stopProgressDialog();
                        saveRequestTime();
                        checkFindPublishTypeResponse(json);
                    }

                    @Override
                    public void doFailure() {
                        stopProgressDialog();
                        ToastUtil.showMsg(YouJiBinFenActivity.this, "请检查您的网络,或者当前服务器正在维护");
                    }
                });
        // When isOutOfOperateTime reports true, the task goes to startLogin instead of being
        // executed here.
        if (isOutOfOperateTime()) {
            startLogin(task);
        } else {
            task.execute();
        }
    }

    private void checkFindPublishTypeResponse(JSONObject json) {
        // Parsed items are appended rather than replacing the list, which lets load-more pages
        // grow the same list.
        List<YouJiBean> list = JsonParseUtil.parsePublishPopularity(json);
        if (CommonUtil.isNotList(list)) {
            for (YouJiBean youJiBean : list) {
                youJiBeans.add(youJiBean);
            }
        }
        adapter.setYouJiBeans(youJiBeans);
        if (CommonUtil.isNotList(youJiBeans)) {
            // For example, if the list ends with an item whose id is 57, last becomes 57 and the
            // next load-more asks for entries relative to 57.
            last = youJiBeans.get(youJiBeans.size() - 1).getId();
        }
    }

    private void setListener() {
        // 点击返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 点击查看游记详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The list's positions are one ahead of the adapter's indexes, so tapping position
                // 1 opens adapter item 0.
                YouJiBean youJiBean = adapter.getItem(position - 1);
                Intent intent = new Intent();
                intent.setClass(YouJiBinFenActivity.this, YouJiDetailActivity.class);
                intent.putExtra("bean", youJiBean);
                // The detail screen receives this action name, and the receiver below matches on
                // it for the returned counters.
                intent.putExtra("action", "ACTION_YOU_JI_DETAIL_BIN_FEN");
                startActivity(intent);
            }
        });
        // 编辑 发表游记
        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Type 112 picks the matching label on the edit screen. After a successful post
                // that screen broadcasts this action, and the receiver here reloads the list.
                intent.putExtra("type", 112);
                intent.putExtra("action", "ACTION_YOU_JI_EDIT_BIN_FEN");
                intent.setClass(YouJiBinFenActivity.this, YouJiEditActivity.class);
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

    @Override
    public void onRefresh() {
        // Clearing the list first keeps the first page from being appended after the items already
        // shown.
        youJiBeans = new ArrayList<YouJiBean>();
        findPublishType(112, 0, 0);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // upDown 2 together with the last loaded id asks for the next page after that item.
        findPublishType(112, 2, last);
        onLoad();
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    /**
     * 广播接收器 1,当有游记详情的数据变化的时候需要刷新adapter 2,发表新的游记后需要重新加载
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_YOU_JI_DETAIL_BIN_FEN".equals(action)) {
                YouJiBean youJiBean = (YouJiBean) intent.getSerializableExtra("bean");
                if (CommonUtil.isNotList(youJiBeans)) {
                    for (YouJiBean bean : youJiBeans) {
                        // Items are matched by id, and only the first match gets the browse,
                        // reply, store-up and attention counts before the loop stops.
                        if (youJiBean.getId() == bean.getId()) {
                            bean.setBrowse(youJiBean.getBrowse());
                            bean.setReplys(youJiBean.getReplys());
                            bean.setStoreUp(youJiBean.getStoreUp());
                            bean.setAttention(youJiBean.getAttention());
                            break;
                        }
                    }
                    adapter.setYouJiBeans(youJiBeans);
                    // The list is refreshed only when youJiBeans has items; with an empty list the
                    // broadcast is ignored.
                    listView.setAdapter(adapter);
                }
            } else if ("ACTION_YOU_JI_EDIT_BIN_FEN".equals(action)) {
                // A new post may belong at the top, so the list restarts from the first page
                // instead of loading more.
                youJiBeans = new ArrayList<YouJiBean>();
                findPublishType(112, 0, 0);
            }
        }
    }
}
