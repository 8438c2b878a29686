/*
 * Shows a fixed points-list layout without a title bar; its only behavior is a back button that
 * finishes the screen. It extends plain Activity and makes no network requests.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.cyrelor.smartkids.R;

public class PersonalIntegralListActivity extends Activity {

    private ImageButton ibtn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is called before setContentView, which Android requires when
        // setting window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_integral_list);
        setViews();
        setListeners();
    }

    private void setViews() {
        ibtn_back = (ImageButton) findViewById(R.id.ibtn_personal_integral_list_arrow);
    }

    private void setListeners() {
        ibtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
