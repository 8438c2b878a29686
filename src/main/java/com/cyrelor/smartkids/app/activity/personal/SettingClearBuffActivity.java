/*
 * Bare activity that only shows the activity_setting_clear_buff layout, with no fields, listeners
 * or logic of its own.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.app.Activity;
import android.os.Bundle;

import com.cyrelor.smartkids.R;

public class SettingClearBuffActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_clear_buff);
    }


}
