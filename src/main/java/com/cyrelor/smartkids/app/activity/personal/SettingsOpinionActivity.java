/*
 * Feedback form. The submit button checks that the text is not empty, sends it as the "content"
 * field through PersonalTask, and closes the screen when the server answers with code 1. A
 * progress dialog covers the request and is closed in both callbacks. When isOutOfOperateTime
 * reports true, the task goes to startLogin instead of running directly.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.PersonalTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsOpinionActivity extends BaseActivity {
    private ImageView btnTitleLeft;
    private TextView titletv;
    private Button bt_submit;
    private EditText et_text;


    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        // Must precede setContentView, as window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.activity_settings_opinion);
        setViews();
        setListeners();
    }

    private void setViews() {
        btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
        btnTitleLeft.setImageResource(R.drawable.arrow_square_left);
        titletv = (TextView) findViewById(R.id.tv_personal_title);
        titletv.setText("意见反馈");
        bt_submit = (Button) findViewById(R.id.bt_settings_opinion_submit);
        et_text = (EditText) findViewById(R.id.et_settings_opinion_text);
    }


    private void setListeners() {
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsOpinionActivity.this.finish();
            }
        });
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only zero-length text is refused; text made only of spaces is sent as typed.
                String content = et_text.getText().toString();
                if (content.isEmpty()) {
                    Toast.makeText(SettingsOpinionActivity.this, "意见反馈不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String url = "http://app-server.example/app/feedBackAction/addFeedBack";
                    Map<String, String> maps = new HashMap<String, String>();
                    maps.put("content", content);
                    // Opened before either branch below, so it shows whether the task runs now or
                    // goes through startLogin.
                    startProgressDialog();
                    PersonalTask task = new PersonalTask(url, maps, new PersonalTask.Personallistener() {
                        @Override
                        public void doSuccess(JSONObject json) {
                            stopProgressDialog();
                            // Called on every successful response, before the code is checked.
                            saveRequestTime();
                            try {
                                // Only code 1 counts as accepted. Any other code shows the failure
                                // toast and keeps the form open with its text. If "code" is
                                // missing or not an int, the exception is only printed and no
                                // toast appears.
                                if (json.getInt("code") == 1) {
                                    Toast.makeText(SettingsOpinionActivity.this, "提交反馈成功！", Toast.LENGTH_SHORT).show();
                                    SettingsOpinionActivity.this.finish();
                                } else {
                                    Toast.makeText(SettingsOpinionActivity.this, "提交反馈失败！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void doFaild() {
                            stopProgressDialog();
                        }

                    });
                    // Chooses between running the request now and passing it to startLogin first.
                    if (isOutOfOperateTime()) {
                        startLogin(task);
                    } else {
                        task.execute();
                    }
                }
            }
        });

    }

    /**
     * BaseActivity lifecycle hooks, left empty by this form.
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
