/*
 * Settings screen that shows the size of the app's external cache, deletes it on request, opens
 * the feedback, usage, about and responsibility pages, and asks the server whether a newer version
 * exists. setViews must run before setListeners, because the listeners are attached to the views
 * it looks up. The cache listing it captures in caches is the same snapshot the clear button later
 * deletes. The version check opens a progress dialog and runs CheckVersionTask; each callback
 * closes that dialog before offering the update dialog or showing a toast.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.CheckVersionTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SetStateActivity extends BaseActivity {
    private ImageView btnTitleLeft;
    private TextView titletv;
    private RelativeLayout rl_opinion;
    private RelativeLayout rl_using;
    private RelativeLayout rl_self;
    private RelativeLayout rl_responsible;
    private LinearLayout ll_clear_buff;
    private TextView tv;

    /**
     * Snapshot of the external cache directory's entries, taken once in setViews. It stays null
     * when there is no such directory, and the clear handler treats that as failure.
     */
    private File[] caches;
    /**
     * Running byte total of the entries in caches, summed in setViews.
     */
    private long cachesize;
    private View btnCheckVersion;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.activity_set_state);
        setViews();
        setListeners();
    }

    private void setViews() {
        btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
        btnTitleLeft.setImageResource(R.drawable.arrow_square_left);
        titletv = (TextView) findViewById(R.id.tv_personal_title);
        titletv.setText("系统设置");
        ll_clear_buff = (LinearLayout) findViewById(R.id.ll_settings_buff);
        rl_opinion = (RelativeLayout) findViewById(R.id.rl_settings_opinion);
        rl_using = (RelativeLayout) findViewById(R.id.rl_settings_using);
        rl_self = (RelativeLayout) findViewById(R.id.rl_settings_self);
        rl_responsible = (RelativeLayout) findViewById(R.id.rl_settings_responsible);
        tv = (TextView) findViewById(R.id.ll_settings_buff_tv);
        btnCheckVersion = findViewById(R.id.btn_check_version);


        //程序运行的时候发现计算缓存大小并显示到控件
        File cache = getExternalCacheDir();
        Log.d("wenjiandaxiao", String.valueOf(cache));

        // Only direct children are counted: each entry's File.length() is added, and
        // subdirectories are not walked.
        if (cache != null && cache.exists()) {
            caches = cache.listFiles();
            for (File file : caches
                    ) {
                cachesize += file.length();
                Log.d("wenjiandaxiao", cachesize + "");
            }
            // Converts bytes to megabytes, e.g. 3,670,016 bytes gives 3.5.
            double cachesize1 = (float) cachesize / 1024 / 1024;
            Log.d("wenjiandaxiao", cachesize1 + "");
            // Whole megabytes are truncated, not rounded.
            String M = (int) cachesize1 + "";
            // Keeps two decimal digits by truncation. For 3.5, 350 % 100 = 50, so the label reads
            // "(3.50)M"; for 1.05 the result is 5, padded to "05".
            int hundredths = (int) (cachesize1 * 100) % 100;
            String K = (hundredths < 10 ? "0" : "") + hundredths;

            tv.setText("(" + M + "." + K + ")M");
        }


    }


    private void setListeners() {
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SetStateActivity.this.finish();
            }
        });
        ll_clear_buff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除缓存
                boolean isDelete = true;
                if (caches != null) {
                    // The result of each delete is not checked, so the success toast and the "0M"
                    // label follow whenever a listing existed.
                    for (File cache : caches) {
                        cache.delete();
                    }
                    Toast.makeText(SetStateActivity.this, "清除缓存完成", Toast.LENGTH_SHORT).show();
                    tv.setText("0M");
                    isDelete = false;
                }
                if (isDelete)
                    Toast.makeText(SetStateActivity.this, "清除缓存失败", Toast.LENGTH_SHORT).show();
            }
        });
        rl_opinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetStateActivity.this.startActivity(new Intent(SetStateActivity.this, SettingsOpinionActivity.class));
            }
        });
        rl_using.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetStateActivity.this.startActivity(new Intent(SetStateActivity.this, SettingsUsingActivity.class));
            }
        });
        rl_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetStateActivity.this.startActivity(new Intent(SetStateActivity.this, SettingsSelfMainActivity.class));
            }
        });
        rl_responsible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetStateActivity.this.startActivity(new Intent(SetStateActivity.this, SettingsResponsibleActivity.class));
            }
        });
        btnCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
    }

    /**
     * Reads the installed version name and asks the server, through CheckVersionTask with the
     * platform code "ANDR", whether a newer version exists.
     */
    private void checkVersion() {

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

            String path = "http://app-server.example/app/versionsAction/findVersion";

            String currentVersion = info.versionName;

            //检测是否有新版本
            startProgressDialog();
            CheckVersionTask task = new CheckVersionTask(path,
                    "ANDR", currentVersion, new CheckVersionTask.CheckVersionListener() {

                @Override
                public void doSuccess(JSONObject json) throws JSONException {
                    stopProgressDialog();
                    // A "code" of "0" means an update is available, and any other value is
                    // reported as already up to date. A missing "code" makes getString throw
                    // JSONException out of doSuccess, after the dialog has closed.
                    if ("0".equals(json.getString("code"))) {
                        showUpdateDialog();
                    } else {
                        ToastUtil.showMsg(SetStateActivity.this, "当前已是最新版本");
                    }
                }

                @Override
                public void doFailure() {
                    stopProgressDialog();
                    ToastUtil.showMsg(SetStateActivity.this, "请检查网络，或服务器正在维护");
                }
            });
            task.execute();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a yes/no dialog from the need_update_dialog layout. Cancel only dismisses it; OK
     * dismisses it and opens the app's download page with an ACTION_VIEW intent.
     */
    private void showUpdateDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes first so the layout set on the window replaces the dialog's default content
        // instead of being overwritten when the dialog is shown. The buttons are then looked up
        // through that window.
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.need_update_dialog);
        View btnNeedUpdateOk = win.findViewById(R.id.btn_need_update_ok);
        View btnNeedUpdateCancle = win.findViewById(R.id.btn_need_update_cancel);
        btnNeedUpdateCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnNeedUpdateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri
                        .parse("http://android.myapp.com/myapp/detail.htm?apkName=com.cyrelor.smartkids");
                intent.setData(content_url);
                SetStateActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * BaseActivity lifecycle hooks; this screen needs none beyond doOnCreate.
     */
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
}
