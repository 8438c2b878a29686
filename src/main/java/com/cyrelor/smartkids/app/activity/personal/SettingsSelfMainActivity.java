/*
 * About page that shows the installed version name, read from the package manager, under a fixed
 * title, and closes on the back arrow.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;

public class SettingsSelfMainActivity extends Activity {
    private ImageView btnTitleLeft;
    private TextView titletv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.activity_settings_self_main);

        setViews();
        setListeners();
    }

    private void setViews() {
        btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
        btnTitleLeft.setImageResource(R.drawable.arrow_square_left);
        titletv = (TextView) findViewById(R.id.tv_personal_title);
        titletv.setText("关于萌宝派");

        TextView tv = (TextView) findViewById(R.id.activity_settings_tv);
        // If the version lookup throws, the exception is only printed and the text view keeps the
        // text the layout gave it.
        try {
            tv.setText("当前版本" + getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads versionName from the PackageInfo of this app's own package. The flags value 0 asks for
     * no extra details. If the package cannot be found, NameNotFoundException passes out through
     * the broad throws clause.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        String version = packInfo.versionName;
        return version;
    }

    private void setListeners() {
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingsSelfMainActivity.this.finish();
            }
        });
    }
}
