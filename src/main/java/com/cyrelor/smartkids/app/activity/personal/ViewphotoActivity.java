/*
 * Full-screen photo pager. It reads a list of photo maps and a start index from the launching
 * intent, builds one ImageView per photo, and loads each one from its "bigImagePath" with
 * ImageUtil. A touch that ends within 30 pixels of where it began closes the viewer.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.List;
import java.util.Map;

public class ViewphotoActivity extends BaseActivity {
    /**
     * Index of the page shown first, from the "int" extra; it is -1 when that extra is absent.
     */
    private int count;
    private ImageUtil imageutil;

    /**
     * One view per list entry, built once and reused by the adapter for the life of the activity.
     */
    private ImageView[] mImageViews;
    private List<Map<String, String>> list;
    private ViewPager vp;


    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_viewphoto);
        setview();
    }


    private void setview() {
        vp = (ViewPager) findViewById(R.id.acttivi_viewphoto_viewPager);
        imageutil = new ImageUtil();
        Intent intent = getIntent();
        count = intent.getIntExtra("int", -1);
        // Unchecked cast: the "data" extra must be a serializable list of string maps, and its
        // size fixes the page count.
        list = (List<Map<String, String>>) intent.getSerializableExtra("data");


        mImageViews = new ImageView[list.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);


            imageutil.loadingImage("http://app-server.example/app/" + list.get(i).get("bigImagePath"), imageView);
            mImageViews[i] = imageView;
        }
        vp.setAdapter(new Adapter());
        vp.setCurrentItem(count);
        // a tap (little horizontal movement) closes the viewer
        vp.setOnTouchListener(new View.OnTouchListener() {
            // Kept in the listener between events so the UP branch can compare against the DOWN
            // position.
            float downX;
            float upX;
            float delta;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getRawX();
                    // Absolute horizontal distance. Down at 200 and up at 215 gives 15, which is
                    // below 30, so the activity finishes; down at 300 and up at 100 gives 200, so
                    // only the page swipe happens.
                    delta = downX - upX;
                    if (delta < 0)
                        delta *= -1.0;
                    if (delta < 30.0) {
                        ViewphotoActivity.this.finish();
                    }
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.viewphoto, menu);
        return true;
    }

    /**
     * Serves the prebuilt views. instantiateItem returns the view itself, so isViewFromObject can
     * compare by identity, and destroyItem only detaches a view so it can be added again.
     */
    private class Adapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mImageViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mImageViews[position]);
            return mImageViews[position];
        }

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

}
