/*
 * Usage-instructions page that shows the activity_settings_using layout under a fixed title and
 * finishes on the back arrow. It also offers scaleBitmap for halving an image.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.common.activity.BaseActivity;

public class SettingsUsingActivity extends BaseActivity {
    private ImageView btnTitleLeft;
    private TextView titletv;


    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        // Must precede setContentView, as window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.activity_settings_using);
        setViews();
        setListeners();
    }

    private void setViews() {
        btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
        btnTitleLeft.setImageResource(R.drawable.arrow_square_left);
        titletv = (TextView) findViewById(R.id.tv_personal_title);
        titletv.setText("使用说明");
    }


    /**
     * Returns a new bitmap at half the width and height, e.g. 800×600 becomes 400×300. The true
     * flag turns on filtering, so the downscale is smoothed rather than point-sampled. The input
     * bitmap is left as it is.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f); // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    private void setListeners() {
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingsUsingActivity.this.finish();
            }
        });
    }

    /**
     * BaseActivity lifecycle hooks, left empty for this page.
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
