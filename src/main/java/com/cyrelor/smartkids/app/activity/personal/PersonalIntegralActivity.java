/*
 * Lists the user's points records, each row showing a description, a formatted date and a signed
 * amount, and loads older records on pull-up. setViews requests the first page with no parameters,
 * and its success handler binds a new adapter. onLoadMore sends the last record's id with upDown 2
 * and notifies the existing adapter. Both paths go through analysisdata, which appends to the one
 * shared list, so pages build up in order. The right title button opens
 * PersonalIntegralListActivity.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.PersonalTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import listview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分记录
 */
@SuppressLint("InflateParams")
public class PersonalIntegralActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageView btnTitleLeft;
    private TextView titletv;
    private ImageView btnTitleRight;
    private XListView mListView;
    /**
     * Null until the first response with code 1, then appended to on every later page; getCount
     * and onLoadMore both allow for the null case.
     */
    private ArrayList<Map<String, String>> list;
    /**
     * Reads list directly, so after each append only a notify is needed.
     */
    private jinfenadapter jinfenadapter;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_integral);
        setViews();
        setListeners();
    }

    private void setViews() {
        btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
        btnTitleLeft.setImageResource(R.drawable.arrow_square_left);

        titletv = (TextView) findViewById(R.id.tv_personal_title);
        titletv.setText("积分记录");
        btnTitleRight = (ImageView) findViewById(R.id.btn_personal_title_right);
        btnTitleRight.setImageResource(R.drawable.expatiation);
        mListView = (XListView) findViewById(R.id.xListView1);
        // setDividerHeight takes pixels, so the gap between rows is 40 px whatever the screen
        // density.
        mListView.setDividerHeight(40);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        // The first page is requested from setViews, after mListView exists, because the success
        // callback binds the adapter to it.
        getdata();
    }

    private void getdata() {
        String url = "http://api.parenting.example/app/integral/findListByAll";
        Map<String, String> map = null;
        startProgressDialog();
        PersonalTask task = new PersonalTask(url, map, new PersonalTask.Personallistener() {
            @Override
            public void doSuccess(JSONObject json) {
                stopProgressDialog();
                saveRequestTime();
                analysisdata(json);
                // The first response always builds a new adapter, even when its code is not 1;
                // getCount then returns 0 while the list is still null.
                jinfenadapter = new jinfenadapter();
                mListView.setAdapter(jinfenadapter);
            }

            @Override
            public void doFaild() {
                stopProgressDialog();
                Toast.makeText(PersonalIntegralActivity.this, "网络访问异常！", 0).show();
            }
        });
        
        if(isOutOfOperateTime()){
    		startLogin(task);
        }else{
        	task.execute();
        }
    }

    private void analysisdata(JSONObject json) {
        try {
            // The list is created only on code 1; after any other code it may stay null, which is
            // why getCount and onLoadMore check for null.
            if (json.getInt("code") == 1) {
                if (list == null) {
                    list = new ArrayList<Map<String, String>>();
                }
                JSONArray array = json.getJSONArray("context");
                for (int i = 0; i < array.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject object = array.getJSONObject(i);
                    // All values are kept as strings; integral is parsed back into an int in
                    // getView to choose its sign and color.
                    map.put("id", object.getString("id"));
                    map.put("content", object.getString("content"));
                    map.put("createDate", object.getString("createDate"));
                    map.put("integral", object.getString("integral"));
                    list.add(map);
                }
            } else {
                Toast.makeText(this, "网络访问异常！", 0).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    private void setListeners() {
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalIntegralActivity.this.finish();

            }
        });

        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalIntegralActivity.this, PersonalIntegralListActivity.class));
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
        // With no records there is no last id to page from, so it only closes the footer's loading
        // state.
        if (list == null || list.isEmpty()) {
            onLoad();
            return;
        }
        String url = "http://api.parenting.example/app/integral/findListByAll";
        Map<String, String> map = new HashMap<String, String>();
        map.put("upDown", "2");
        // The cursor is the last record's id: with records 90, 88 and 85 loaded, the request sends
        // id=85 and upDown=2.
        map.put("id", list.get(list.size() - 1).get("id"));
        startProgressDialog();
        PersonalTask task = new PersonalTask(url, map, new PersonalTask.Personallistener() {
            @Override
            public void doSuccess(JSONObject json) {
                // onLoad runs in both callbacks, so the footer stops loading whether the request
                // succeeds or fails.
                onLoad();
                stopProgressDialog();
                saveRequestTime();
                analysisdata(json);
                // If the first load never bound an adapter, one is created here instead.
                if (jinfenadapter != null) {
                    jinfenadapter.notifyDataSetChanged();
                } else {
                    jinfenadapter = new jinfenadapter();
                    mListView.setAdapter(jinfenadapter);
                }
            }

            @Override
            public void doFaild() {
                onLoad();
                stopProgressDialog();
                Toast.makeText(PersonalIntegralActivity.this, "网络访问异常！", 0).show();
            }
        });
        if(isOutOfOperateTime()){
    		startLogin(task);
        }else{
        	task.execute();
        }

    }

    private class jinfenadapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null-safe because the adapter can be bound before any successful parse has created
            // the list.
            return list == null ? 0 : list.size();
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
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_personal_jifen_item, null);
            }
            TextView tv1 = (TextView) convertView.findViewById(R.id.activity_personal_jifen_item_tv1);
            TextView tv2 = (TextView) convertView.findViewById(R.id.activity_personal_jifen_item_tv2);
            TextView tv3 = (TextView) convertView.findViewById(R.id.activity_personal_jifen_item_tv3);
            // The row's original text colors are stored in the tag once, so a recycled row that
            // was turned red for a negative amount can get its original color back for a positive
            // one.
            if (tv3.getTag() == null) {
                tv3.setTag(tv3.getTextColors());
            }
            Map<String, String> hashmap = list.get(position);
            tv1.setText(hashmap.get("content"));
            tv2.setText(CommonUtil.formatMMddHHmmTime(hashmap.get("createDate")));
            // For "5" the row shows "+5" in the saved color; for "-3" it shows "-3" in dark red;
            // "0" is not greater than zero, so it shows "0" in dark red.
            int integral = Integer.parseInt(hashmap.get("integral"));
            if (integral > 0) {
                tv3.setText("+" + hashmap.get("integral"));
                tv3.setTextColor((ColorStateList) tv3.getTag());
            } else {
                tv3.setText(hashmap.get("integral"));
                tv3.setTextColor(getResources().getColor(R.color.color_dark_red));
            }
            return convertView;
        }

    }
}
