/*
 * Runs the launch screen: it shows a random background, checks the app version with the server,
 * then hands over to the login screen. doOnCreate picks the background and measures the screen
 * diagonal. Each resume, while no check is under way, starts a CheckVersionTask if the network is
 * up. Server code "0" opens the update dialog; any other code, or choosing Cancel in that dialog,
 * runs doInitSplash. doInitSplash sleeps on a worker thread and posts messages to the handler,
 * which opens login on the main thread. The checking flag is shared by these callbacks: it is set
 * when a request starts, and cleared on failure, on back-cancel and on the update button, so the
 * next resume checks again.
 */
package com.cyrelor.smartkids.app.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.CheckVersionTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SplashActivity extends BaseActivity {

	private ImageView ivSplashBg;
	private int[] drawBgs;
	/**
	 * Chosen once in initView and later passed to login, so both screens use the same background.
	 */
	private int index;
	private AlertDialog dialog;

	/**
	 * Set when the screen diagonal is under about 4.6 inches. It makes doInitSplash show the
	 * unsupported-screen dialog first.
	 */
	private boolean dialogFlag;
	/**
	 * Stays true after a successful check, so a later resume starts no second check or timer.
	 */
	private boolean checking;

	/**
	 * Message 0 opens the login screen and closes the splash; message 1 closes the small-screen
	 * dialog. Neither acts once the splash is finishing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(SplashActivity.this,
						LoginActivity.class);
				// Passes the resource id of the background shown here under the key "drawableId".
				intent.putExtra("drawableId", drawBgs[index]);
				startActivity(intent);
				SplashActivity.this.finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			case 1:
				SplashActivity.this.dialog.dismiss();
				SplashActivity.this.dialog = null;
				break;
			}
		}
	};

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash_activity);
		initView();
		initWindowScreen();
	}

	private void initView() {
		ivSplashBg = (ImageView) findViewById(R.id.iv_splash_bg);
		drawBgs = new int[] { R.drawable.backgroud_one,
				R.drawable.backgroud_two, R.drawable.backgroud_three,
				R.drawable.backgroud_four, R.drawable.backgroud_five,
				R.drawable.backgroud_six, R.drawable.backgroud_seven
		};
		// nextInt(7) yields 0 to 6, one index per drawable listed above.
		index = new Random().nextInt(drawBgs.length);
		ivSplashBg.setImageResource(drawBgs[index]);

	}

	@SuppressLint("NewApi")
	private void initWindowScreen() {
		Point point = new Point();

		// getRealSize measures the full display, system bars included.
		getWindowManager().getDefaultDisplay().getRealSize(point);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// An int divided by a float dpi gives inches as a float. For example, 720 by 1280 pixels
		// at 320 dpi gives 2.25 and 4.0 inches, and a diagonal of sqrt(5.0625 + 16), about 4.59.
		double x = Math.pow(point.x / dm.xdpi, 2);
		double y = Math.pow(point.y / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		// Adding 0.1 and comparing with 4.7 puts the cutoff at 4.6 inches. The 4.59-inch example
		// gives 4.69, which is below 4.7, so the flag is set.
		if (screenInches + 0.1 < 4.7) {
			dialogFlag = true;
		}

	}

	@Override
	public void doOnStart() {

	}

	@Override
	public void doOnResume() {

		// Runs on every resume until a version check is under way, so a return to the foreground
		// starts no second check or wait.
		if (!checking) {
			initSplashBg();
		}
	}

	private void initSplashBg() {

		// With no network nothing starts and the splash stays as it is until a later resume.
		if (isNetWorkAvailable()) {
			if (isWifi()) {
				checkVersion();
			} else {
				checkVersion();
			}

		}

	}

	private void checkVersion() {
		PackageManager manager;
		PackageInfo info = null;
		manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String url = "http://versions.example/smart/versionsAction/findVersion";
			String version = info.versionName; // 版本名
			CheckVersionTask checkVersionTask = new CheckVersionTask(url, "ANDR", version, new CheckVersionTask.CheckVersionListener() {

				@Override
				public void doSuccess(JSONObject jsonObject) throws JSONException {
					// getString throws JSONException when "code" is absent, and doSuccess declares
					// that exception.
					if ("0".equals(jsonObject.getString("code"))) {
						showUpdateDialog();
					} else {
						doInitSplash();
					}
				}

				@Override
				public void doFailure() {
					// After a failure only a toast is shown; the splash does not advance until a resume
					// checks again.
					checking = false;
					ToastUtil.showMsg(SplashActivity.this, "请检查网络，或服务器正在维护");
				}
			});
			// Set before execute, so a resume while the request is in flight starts no second one.
			checking = true;
			checkVersionTask.execute();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void doInitSplash() {
		if (dialogFlag) {
			dialog = new AlertDialog.Builder(SplashActivity.this).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			dialog.getWindow().setContentView(R.layout.screen_not_support_dialog);

			// The handler was created on the main thread, so the messages posted here run there.
			// The dialog shows at 0 s, closes at 5 s, and login opens at 7 s.
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(5000);
						handler.sendEmptyMessage(1);
						sleep(2000);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			// Without the small-screen dialog, login opens 2 s after the check succeeds.
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(2000);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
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

	public void showUpdateDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		// Back closes the dialog without an answer, so the next resume checks again.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				checking = false;
			}
		});
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.need_update_dialog);
		View btnNeedUpdateOk = window.findViewById(R.id.btn_need_update_ok);
		View btnNeedUpdateCancle = window.findViewById(R.id.btn_need_update_cancel);
		btnNeedUpdateCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Cancel goes on as if no update were needed. checking stays true, so a later
				// resume does not ask again.
				doInitSplash();
			}
		});
		btnNeedUpdateOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Cleared so that coming back from the store page runs the version check again.
				checking = false;
				Intent intent = new Intent();
				// A VIEW intent with an http URI opens whichever app handles that page.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.cyrelor.smartkids");
				intent.setData(content_url);
				startActivity(intent);

			}
		});
	}

}
