/*
 * Plays a baby's photos in a loop. initDatas copies the photo list out of the "bean" intent extra,
 * and initViews shows the first photo. A Handler-posted Runnable then moves the index on and posts
 * itself again. doOnResume starts the loop only when there are two or more photos, and doOnPause
 * and doOnDestroy remove the pending callback so nothing advances while the screen is away.
 * Tapping either the photo or the close button finishes the screen.
 */
package com.cyrelor.smartkids.app.activity.baby;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.BabyPhotoBean;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细描述: 宝宝照片播放界面
 * Shows the baby's photos one after another, PLAY_DELAY ms each, round and round, while the
 * screen is in front. A tap on the photo or the close button ends it.
 */
public class BabyPhotoPlayActivity extends BaseActivity {

	private static final long PLAY_DELAY = 3000;

	private ImageView ivPhoto;
	private View btnClose;
	private ImageUtil imageUtil;
	private List<BabyPhotoBean> babyPhotoBeans;
	private int current;
	private Handler handler = new Handler();
	private Runnable nextPhoto = new Runnable() {
		@Override
		public void run() {
			// Wraps to the first photo after the last one: with 3 photos, index 2 becomes (2 + 1)
			// % 3 = 0. The Runnable is only ever posted after the size > 1 check, so the modulus
			// never sees zero.
			current = (current + 1) % babyPhotoBeans.size();
			showPhoto();
			handler.postDelayed(this, PLAY_DELAY);
		}
	};

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.baby_photo_play_activity);
		initDatas();
		initViews();
		setListener();
	}

	@Override
	public void doOnStart() {

	}

	@Override
	public void doOnResume() {
		// Clears any pending post first, so repeated resumes never leave two loops advancing the
		// index at once.
		handler.removeCallbacks(nextPhoto);
		if (babyPhotoBeans.size() > 1) {
			handler.postDelayed(nextPhoto, PLAY_DELAY);
		}
	}

	@Override
	public void doOnPause() {
		handler.removeCallbacks(nextPhoto);
	}

	@Override
	public void doOnStop() {

	}

	@Override
	public void doOnRestart() {

	}

	@Override
	public void doOnDestroy() {
		handler.removeCallbacks(nextPhoto);
	}

	private void initDatas() {
		BabyBean babyBean = (BabyBean) getIntent().getSerializableExtra("bean");
		babyPhotoBeans = new ArrayList<BabyPhotoBean>();
		// The list is copied only when the bean exists and CommonUtil.isNotList accepts its photo
		// list. Otherwise the list stays empty and nothing is shown or played.
		if (babyBean != null && CommonUtil.isNotList(babyBean.getBabyPhotoBeans())) {
			babyPhotoBeans.addAll(babyBean.getBabyPhotoBeans());
		}
		imageUtil = new ImageUtil();
	}

	private void initViews() {
		ivPhoto = (ImageView) findViewById(R.id.iv_baby_photo_play);
		btnClose = findViewById(R.id.btn_close_baby_photo_play);
		// The photo is shown only for a non-empty list, because get(0) on an empty list would
		// throw.
		current = 0;
		if (!babyPhotoBeans.isEmpty()) {
			showPhoto();
		}
	}

	private void showPhoto() {
		// The stored big image path carries no host, so the server prefix is added here for every
		// photo shown.
		imageUtil.loadingImage("http://server.example/smart/"
				+ babyPhotoBeans.get(current).getBigImagePath(), ivPhoto);
	}

	private void setListener() {
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		ivPhoto.setOnClickListener(close);
		btnClose.setOnClickListener(close);
	}
}
