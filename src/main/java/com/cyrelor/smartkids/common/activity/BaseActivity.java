/*
 * Base screen for the app's activities: each lifecycle callback first runs the subclass's abstract
 * doOn* hook, then the framework's own handling. It also gives subclasses shared helpers: a
 * reusable loading dialog, a stored last-request time that expires the session after 30 minutes, a
 * re-login that runs a pending BaseHttpTask only after login succeeds, one Handler whose messages
 * set the flag field or toast share results, network checks that toast on failure, and a
 * full-screen image dialog.
 */
package com.cyrelor.smartkids.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.task.LoginTask;
import com.cyrelor.smartkids.app.util.CustomProgressDialog;
import com.cyrelor.smartkids.common.application.BaseApplication;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.CommonConfig;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.InputMethodUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flag field is written by the Handler from getHandMessage on messages 0 and 1, and each
 * getHandMessage call resets it to false; progressDialog is created lazily and dropped again by
 * stopProgressDialog.
 */
@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity {
	//网络加载
	private CustomProgressDialog progressDialog = null;
	//线程控制返回判断 0:成功、  1:失败
	protected boolean flag;
	//主线程
	private Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The subclass hook runs before super.onCreate, so its code executes before the
		// framework's own creation steps; every callback below keeps the same hook-then-super
		// order.
		this.doOnCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onStart() {
		this.doOnStart();
		super.onStart();
	}
	
	
	@Override
	protected void onResume() {
		this.doOnResume();
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		this.doOnPause();
		super.onPause();
	}
	
	
	@Override
	protected void onStop() {
		this.doOnStop();
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		this.doOnRestart();
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		this.doOnDestroy();
		super.onDestroy();
	}
	
	
	public abstract void doOnCreate(Bundle savedInstanceState);
	public abstract void doOnStart();
	public abstract void doOnResume();
	public abstract void doOnPause();
	public abstract void doOnStop();
	public abstract void doOnRestart();
	public abstract void doOnDestroy();
	
	/**
	 * 注册只接收本应用广播的接收器
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// RECEIVER_NOT_EXPORTED exists only from API 33, so older versions take the
			// two-argument call below.
			return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		}
		return super.registerReceiver(receiver, filter);
	}
	

	/**
	 * 开启一个进度条
	 */
	public void startProgressDialog() {

		// One dialog is reused while it exists; stopProgressDialog drops it, so the next call
		// builds a fresh one with the same message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/*
	 * 隐藏进度条
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling here makes repeated stop calls do nothing.
			progressDialog = null;
		}
	}
	
	
	/**
	 * 关闭软键盘
	 */
	public void closeInputMethod(View view) {
		InputMethodUtil.closeInputMethod(this,view);
	}
	

	/**
	 * 得到当前请求的时间
	 * @return
	 */
	public long getRequestTime() {
		return System.currentTimeMillis();
	}
	
	
	/**
	 * 保存当前请求时间
	 */
	public void saveRequestTime() {
		SharedPreferencesUtils.setLong(this,"smartkids_info" ,"request_time", getRequestTime());
	}
	
	
	/**
	 * 判断是否已经超过30分钟
	 * true:超过  false:等于或者小于30
	 * @return
	 */
	public boolean isOutOfOperateTime() {
		/**得到上次请求的时间*/
		long requestTime = SharedPreferencesUtils.getLong(this, "smartkids_info", "request_time");
		boolean flag = false;
		//大于30分钟
		if(getRequestTime()-requestTime>1000*60*30) {
			flag = true;
			// Expiry clears both static session values, so later requests no longer carry them.
			BaseApplication.SCOOKIE = null;
			BaseApplication.JSESSIONID = null;	
		}
		return flag;
	}
	
	
	/**
	 * Logs in again with the phone, password, open id and account type stored in preferences, then
	 * runs baseTask only if login succeeds; on failure it closes the loading dialog and shows a
	 * toast instead, and baseTask never runs.
	 */
	public void startLogin(BaseHttpTask baseTask) {
		final BaseHttpTask task = baseTask;
		String path = CommonConfig.APP_HOST + "userBasic/login";
		UserBean userBean  = new UserBean();
		/**得到保存的用户信息*/
		String loginPhone = SharedPreferencesUtils.getString(this, "smartkids_info", "login_phone");
		String longinPwd = SharedPreferencesUtils.getString(this, "smartkids_info", "login_password");
		String openId = SharedPreferencesUtils.getString(this, "smartkids_info", "open_id");
		int accountType = SharedPreferencesUtils.getInt(this, "smartkids_info", "account_type");
		userBean.setRegisterPhone(loginPhone);
		userBean.setPassword(longinPwd);
		userBean.setUserOpenId(openId);
		userBean.setAccountType(accountType);
		LoginTask loginTask = new LoginTask(path, userBean, new LoginTask.LoginListener() {

			@Override
			public void doSuccess(JSONObject json) throws JSONException {
				//保存时间
				BaseActivity.this.saveRequestTime();
				// Saving the time first restarts the 30-minute window checked by
				// isOutOfOperateTime before the pending request goes out.
				task.execute();
			}

			@Override
			public void doFailure() {
                BaseActivity.this.stopProgressDialog();
				ToastUtil.showMsg(BaseActivity.this, "请检查您的网络，或者服务器正在维护");
			}
		});
		loginTask.execute();
	}
	
	
	/**
	 * 主线程
	 * @return handler
	 */
	@SuppressLint("HandlerLeak")
	public Handler getHandMessage() {
		// Each call resets flag to false, so a caller reads a new result only after a later
		// message 0 or 1 arrives.
		flag = false;
		if(this.handler==null) {
			// Created once and then reused; the no-argument Handler binds to the looper of the
			// thread that makes the first call.
			this.handler = new Handler(){
	
				@Override
				public void handleMessage(Message msg) {
					// what 0 and 1 set flag to true and false; 10, 11 and 12 toast share success,
					// failure and cancellation; other values are ignored.
					switch (msg.what) {
					case 0:
						flag = true;
						break;
					case 1:
						flag = false;
						break;
					case 10:
						ToastUtil.showMsg(BaseActivity.this, "分享成功");
						break;
					case 11:
						ToastUtil.showMsg(BaseActivity.this, "分享失败");
						break;
					case 12:
						ToastUtil.showMsg(BaseActivity.this, "取消分享");
						break;
					default:
						break;
					}
				}
		
			};
		}
		return handler;
	}
	
	
	/**
	 * @return the flag
	 */
	public boolean getFlag() {
		return flag;
	}
	
	
	/**
	 * 当前网络是否连接
	 * @return
	 */
	public boolean isNetWorkAvailable() {
		// A toast appears only when no network is available; the result is still returned for the
		// caller to act on.
		boolean flag = CommonUtil.isNetWorkAvailable(this);
		if (!flag) {
			ToastUtil.showMsg(this, "您的手机未连接网路");
		}
		return flag;
	}
	
	
	/**
	 * 判断当前网络下是否为WiFi 
	 */
	public boolean isWifi() {
		boolean flag = CommonUtil.isWifi(this);
		if (!flag) {
			// A false result also covers having no network at all, because CommonUtil.isWifi needs
			// an active Wi-Fi connection.
			ToastUtil.showMsg(this, "非Wifi环境下使用,可能比较耗流量,建议您使用Wifi流量");
		}
		return flag;
	}
	
	
	/**
	 * 用对话框显示大图片
	 */
	public void showImageDialog(String imagePath) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window gets the custom layout; a tap on the layout's
		// overlay view closes it.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_show_img);
		ImageView ivDialogShowImg = (ImageView)window.findViewById(R.id.iv_dialog_show_img);
		View viewDialogShowImg = (View) window.findViewById(R.id.view_dialog_show_img);
		ImageUtil imageUtil = new ImageUtil();
		imageUtil.loadingImage(imagePath, ivDialogShowImg);
		//点击关闭对话框
		viewDialogShowImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
