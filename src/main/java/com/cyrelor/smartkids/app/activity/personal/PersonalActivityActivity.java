/*
 * Shows the activities the user has taken part in as a list that grows page by page as the user
 * pulls up. doOnCreate builds the views and sends the first request with no parameters. Each later
 * page sends the id of the last loaded item with upDown set to 2, and analysisdata appends the
 * parsed beans to the shared list field, which the adapter also holds. The first success creates
 * the adapter over that list and later successes only notify it, so the list must stay the same
 * instance. Tapping a row opens the detail screen with the chosen bean.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.square.huodong.HuoDongYunMaDetailActivity;
import com.cyrelor.smartkids.app.activity.square.huodong.HuoDongYunMaRenQiAdapter;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.app.task.PersonalTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import listview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参加活动
 */
public class PersonalActivityActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageView btnTitleLeft;
    private TextView titletv;
    private XListView listview;
    private HuoDongYunMaRenQiAdapter adapter;
    /**
     * Created on the first parse and only appended to afterwards; the adapter holds this same
     * instance, which is why a later page only needs notifyDataSetChanged.
     */
    private ArrayList<HuoDondBean> list;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_activity);
        setViews();
        getdata(false);
        setListeners();
    }

    /**
     * 请求数据，tag 为 true 时加载下一页
     */
    private void getdata(final Boolean tag) {
        String url = "http://api.parenting.example/app/persional/takePart";
        Map<String, String> map = null;
        // When tag is false the map stays null, so the first page is requested without parameters.
        // When it is true the cursor is the last item's id: with ids 30, 25 and 21 loaded, it
        // sends id=21 and upDown=2. The list must be non-empty here, which onLoadMore checks
        // before calling.
        if (tag) {
            map = new HashMap<String, String>();
            // The long id goes through StringBuilder because the request map only holds strings.
            map.put("id", new StringBuilder()
                    .append(list.get(list.size() - 1).getId()).toString());
            map.put("upDown", "2");
        }
        startProgressDialog();
        PersonalTask task = new PersonalTask(url, map,new PersonalTask.Personallistener() {
            @Override
            public void doSuccess(JSONObject json) {
                stopProgressDialog();
                saveRequestTime();
                analysisdata(json);
                // A next-page response has already been appended to the list the adapter holds, so
                // a notify is enough; the first page creates the adapter and binds it to the list
                // view.
                if (tag) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new HuoDongYunMaRenQiAdapter(PersonalActivityActivity.this, list, false);
                    listview.setAdapter(adapter);
                }
            }

            @Override
            public void doFaild() {
                stopProgressDialog();
                Toast.makeText(PersonalActivityActivity.this, "网络异常", 0).show();
            }
        });
        
        // When isOutOfOperateTime reports true, the task is handed to startLogin instead of being
        // run here; otherwise it executes at once.
        if(isOutOfOperateTime()){
    		startLogin(task);
        }else{
        	task.execute();
        }
    }

    /**
     * 解析数据
     */
    protected void analysisdata(JSONObject json) {
        // Lazily creates the list so the first parse has somewhere to append; later pages add to
        // this same instance rather than replacing it.
        if (list == null) {
            list = new ArrayList<HuoDondBean>();
        }
        try {
            // Only code 1 counts as success; any other code shows the network error toast and
            // leaves the list as it was. A JSONException partway through the array keeps the items
            // added before it and is only printed.
            if (json.getInt("code") == 1) {
                JSONArray arr = json.getJSONArray("context");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    HuoDondBean huoDongbean = new HuoDondBean();
                    // Every field is read with the throwing getters, so a single missing key stops
                    // the loop at that item.
                    huoDongbean.setId(jsonObject.getLong("id"));
                    huoDongbean.setType(jsonObject.getInt("type"));
                    huoDongbean.setReplays(jsonObject.getLong("replays"));
                    huoDongbean.setReaders(jsonObject.getLong("readers"));
                    huoDongbean.setBigImage(jsonObject.getString("bigImage"));
                    huoDongbean.setSmallImage(jsonObject.getString("smallImage"));
                    huoDongbean.setAreaId(jsonObject.getInt("areaId"));
                    huoDongbean.setContent(jsonObject.getString("content"));
                    huoDongbean.setCreateDate(jsonObject.getString("createDate"));
                    huoDongbean.setIntegral(jsonObject.getInt("integral"));
                    huoDongbean.setNote(jsonObject.getString("note"));
                    huoDongbean.setTitle(jsonObject.getString("title"));
                    huoDongbean.setThemeType(jsonObject.getInt("themeType"));
                    huoDongbean.setIsJoinActivity(jsonObject.getInt("isJoinActivity"));
                    list.add(huoDongbean);
                }
            } else {
                Toast.makeText(this, "网络异常", 0).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * view初始化
     */
    private void setViews() {
        btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
        btnTitleLeft.setImageResource(R.drawable.arrow_black_left);

        titletv = (TextView) findViewById(R.id.tv_personal_title);
        titletv.setText("参加活动");

        listview = (XListView) findViewById(R.id.personal_huodong_list);
        // Pull-to-refresh is off and only pull-up loading is on, so onLoadMore is the only
        // listener callback that does any work.
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
    }

    /**
     * 添加监听
     */
    private void setListeners() {

        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalActivityActivity.this.finish();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 列表带有头部视图，位置需减一
                HuoDondBean huoDongBean = adapter.getItem(position - 1);
                // The bean is passed whole as an extra, together with a fixed action string, to
                // the detail screen.
                Intent intent = new Intent();
                intent.setClass(PersonalActivityActivity.this,
                        HuoDongYunMaDetailActivity.class);
                intent.putExtra("bean", huoDongBean);
                intent.putExtra("action", "ACTION_YUN_MA_REN_QI");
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
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // With nothing loaded there is no last id to page from, so it shows a no-more-data toast
        // instead of sending a request.
        if (list == null || list.isEmpty()) {
            Toast.makeText(this, "没有更多数据", 0).show();
        } else {
            getdata(true);
        }
        // Stops the footer's loading state straight away in both branches; the request started by
        // getdata completes later on its own.
        onLoad();
    }

    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }
}
