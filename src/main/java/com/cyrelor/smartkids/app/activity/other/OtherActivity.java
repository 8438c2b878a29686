package com.cyrelor.smartkids.app.activity.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;

/**
 * 详细描述: 游客占位界面
 * Stands in for the baby, message and personal tabs of a guest (MainActivity). It says that the
 * page needs a login; its button opens LoginActivity and closes the tabs, as the need-login
 * dialog's OK does.
 */
public class OtherActivity extends BaseActivity {

	private View btnLogin;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.other_activity);
		btnLogin = findViewById(R.id.btn_other_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.startActivity(OtherActivity.this, LoginActivity.class, null);
				// Inside MainActivity's tabs the parent is the tab host; finishing it ends the
				// guest session so back does not return to it.
				Activity parent = getParent();
				if (parent != null) {
					parent.finish();
				} else {
					finish();
				}
			}
		});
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
