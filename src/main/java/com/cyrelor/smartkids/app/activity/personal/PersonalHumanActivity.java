/*
 * Shows the users the current user follows as a grid, each cell with an avatar, level badges and a
 * nickname. The list is fetched from setViews and parsed by analysis into one string map per user.
 * The inner adapter reads the shared list field directly on every call. A receiver registered for
 * the "quxiaoguanzhu" action refetches the whole list when it fires, and each fetch replaces the
 * list rather than appending to it. Tapping a cell opens the detail screen with that user's id,
 * nick, avatar path, login time and help experience.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.PersonalTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注人群
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class PersonalHumanActivity extends BaseActivity {

    private GridView gv;
    // 标题栏
    private ImageView btnTitleLeft;
    private TextView titletv;
    // Replaced by a new instance on every parse; the adapter reads this field on each call instead
    // of keeping its own reference, so swapping the list and then calling notifyDataSetChanged is
    // enough.
    private ArrayList<Map<String, String>> list;
    // Created on the first successful fetch and reused on each reload after that.
    private GuanZhuAdapter Adapter;
    private ImageUtil imageutil;
    // Indexed by element 1 of RuleUtil.gradeDispose's result in getView; it has four entries, so
    // that element has to fall in 0 to 3 for the array access to succeed.
    private int[] yezhiimage = new int[]{R.drawable.big_level_1,
            R.drawable.big_level_2, R.drawable.big_level_3,
            R.drawable.big_level_4};
    // Indexed by element 2 of gradeDispose's result; five entries, so valid indexes are 0 to 4.
    private int[] denjiimage = new int[]{R.drawable.lv1, R.drawable.lv2,
            R.drawable.lv3, R.drawable.lv4, R.drawable.lv5};
    // Indexed by element 0 of RuleUtil.integral's result; five entries, so valid indexes are 0 to
    // 4.
    private int[] jinyanimage = new int[]{R.drawable.tag1, R.drawable.tag2,
            R.drawable.tag3, R.drawable.tag4, R.drawable.tag5};

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_human);
        imageutil = new ImageUtil();
        setViews();
        setListeners();

        // Registered here so that a later cancel-follow broadcast runs getdada again and redraws
        // the grid.
        Broadcast Broadcast1 = new Broadcast();
        IntentFilter intentFilter = new IntentFilter("quxiaoguanzhu");
        registerReceiver(Broadcast1, intentFilter);
    }

    /**
     * 获取数据
     */
    private void getdada() {
        String url = "http://api.parenting.example/app/persional/findAttentionByAll";
        // No parameters are sent; the whole followed list comes back in one response, so this
        // screen has no paging.
        Map<String, String> map = null;
        startProgressDialog();
        PersonalTask task = new PersonalTask(url, map,new PersonalTask.Personallistener() {
            @Override
            public void doSuccess(JSONObject json) {
                stopProgressDialog();
                saveRequestTime();
                analysis(json);
                // The first success creates and binds the adapter. Reloads triggered by the
                // broadcast only notify it, because analysis has already swapped in the new list.
                if (Adapter != null) {
                    Adapter.notifyDataSetChanged();
                } else {
                    Adapter = new GuanZhuAdapter();
                    gv.setAdapter(Adapter);
                }

            }

            @Override
            public void doFaild() {
                stopProgressDialog();
                Toast.makeText(PersonalHumanActivity.this, "网络异常", 0).show();
            }
        });
        
        if(isOutOfOperateTime()){
    		startLogin(task);
        }else{
        	task.execute();
        }
    }

    /**
     * 解析数据
     */
    protected void analysis(JSONObject json) {
        // A fresh list on each parse means a reload replaces the old entries. On a non-1 code the
        // grid becomes empty, and on a parse error it keeps only the users read before the
        // failure.
        list = new ArrayList<Map<String, String>>();
        try {
            if (json.getInt("code") == 1) {
                JSONArray array = json.getJSONArray("context");
                for (int i = 0; i < array.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject object = array.getJSONObject(i);
                    map.put("loginTime", object.getString("loginTime"));
                    map.put("userIdentity", object.getString("userIdentity"));
                    map.put("nick", object.getString("nick"));
                    map.put("helpExp", object.getString("helpExp"));
                    // The server's headerImgPath is stored under the key headerBigImgPath, which
                    // is the key both getView and the click handler read.
                    map.put("headerBigImgPath",
                            object.getString("headerImgPath"));
                    map.put("userId", object.getString("userId"));
                    map.put("permissions", object.getString("permissions"));
                    map.put("address", object.getString("address"));
                    list.add(map);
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
        btnTitleLeft.setImageResource(R.drawable.arrow_square_left);

        titletv = (TextView) findViewById(R.id.tv_personal_title);
        titletv.setText("关注人群");
        gv = (GridView) findViewById(R.id.activity_personal_human_gridView1);
        // The fetch starts here, after gv has been looked up, because the success callback binds
        // the adapter to gv.
        getdada();
    }

    /**
     * 添加监听
     */
    private void setListeners() {
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalHumanActivity.this.finish();

            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                Intent intent = new Intent(PersonalHumanActivity.this,
                        PersonaldetailsActivity.class);

                // Position indexes list directly, since this grid has no header rows to offset.
                intent.putExtra("userId", list.get(position).get("userId"));
                intent.putExtra("nick", list.get(position).get("nick"));
                intent.putExtra("headerBigImgPath", list.get(position).get("headerBigImgPath"));
                intent.putExtra("loginTime", list.get(position).get("loginTime"));
                intent.putExtra("helpExp", list.get(position).get("helpExp"));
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

    // 收到取消关注广播后重新加载列表
    private class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Refetches the full list; analysis then replaces the old entries with the new
            // response.
            getdada();

        }

    }

    @SuppressLint("ViewHolder")
    private class GuanZhuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns null, so callers read entries from list by position instead of through the
            // adapter.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            arg1 = LayoutInflater.from(arg2.getContext()).inflate(
                    R.layout.guzhu_human_item, null);
            ImageView iv1 = (ImageView) arg1
                    .findViewById(R.id.guazhu_human_item_vi1);
            ImageView iv2 = (ImageView) arg1
                    .findViewById(R.id.guazhu_human_item_vi2);
            ImageView iv3 = (ImageView) arg1
                    .findViewById(R.id.guazhu_human_item_iv3);
            ImageView iv4 = (ImageView) arg1
                    .findViewById(R.id.guazhu_human_item_iv4);
            TextView tv = (TextView) arg1.findViewById(R.id.guazhu_human_item_tv);
            Map<String, String> map = list.get(position);
            // The avatar URL is the server-relative path stored under headerBigImgPath, joined to
            // the API base.
            String path = "http://api.parenting.example/app/" + map.get("headerBigImgPath");
            if (CommonUtil.isNotStr(path)) {
                imageutil.loadingImagechange(path, iv1);
            }
            // loginTime is parsed as an int and widened to long before grading; elements 1 and 2
            // of gradeDispose's result pick the two level images.
            long time = Integer.parseInt(map.get("loginTime"));
            long[] denji = RuleUtil.gradeDispose(time);
            iv2.setImageResource(yezhiimage[(int) denji[1]]);
            iv3.setImageResource(denjiimage[(int) denji[2]]);
            // helpExp is graded the same way; element 0 of RuleUtil.integral's result picks the
            // experience tag image.
            long help = Integer.parseInt(map.get("helpExp"));
            int[] jiyan = RuleUtil.integral(help);
            iv4.setImageResource(jinyanimage[jiyan[0]]);
            tv.setText(map.get("nick"));
            return arg1;
        }

    }
}
