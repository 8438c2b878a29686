/*
 * Shows the picture edit layout without a title bar and wires its delete and back image buttons;
 * onCreate removes the title before inflating the layout, then finds the buttons and attaches
 * their listeners.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.cyrelor.smartkids.R;

public class PersonalPictureEditActivity extends Activity {

	private ImageButton ibtn_delete;
	private ImageButton ibtn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_picture_edit);
		setViews();
		setListeners();
	}
	/**
	 * Both buttons come from the inflated layout, so setViews must run after setContentView and
	 * before setListeners.
	 */
	private void setViews() {
		ibtn_delete = (ImageButton)findViewById(R.id.ibtn_personal_picture_edit_delete);
		ibtn_back = (ImageButton)findViewById(R.id.ibtn_personal_picture_edit_back);
	}
	private void setListeners() {
		ibtn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ibtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes the activity and returns to the screen that started it.
				PersonalPictureEditActivity.this.finish();
			}
		});
	}
}
