/*
 * Static page that shows the activity_settings_responsible layout, with a title taken from the
 * settings_responsible string resource. Its only behaviour is the back arrow, which finishes the
 * activity. It extends Activity directly, not BaseActivity, so it uses the plain onCreate.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;

public class SettingsResponsibleActivity extends Activity {
    private ImageView btnTitleLeft;
    private TextView titletv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed after super.onCreate but before setContentView, while a window feature may still
        // be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.activity_settings_responsible);
        setViews();
        setListeners();
    }

    private void setViews() {
        btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
        btnTitleLeft.setImageResource(R.drawable.arrow_square_left);
        titletv = (TextView) findViewById(R.id.tv_personal_title);
        titletv.setText(getResources().getString(R.string.settings_responsible));
    }

    private void setListeners() {
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingsResponsibleActivity.this.finish();
            }
        });
    }
}
