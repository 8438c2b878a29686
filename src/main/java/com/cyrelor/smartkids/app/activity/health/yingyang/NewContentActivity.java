/*
 * A form for posting a new recipe. The intent's nutritionType picks the label texts, and its
 * action string is broadcast after a successful post. The photo button opens the gallery with
 * request code 2014, and onActivityResult stores the returned path and shows a preview, which the
 * cancel button clears. Submitting checks each field in turn and builds a parameter map with the
 * text, the type, a baby-age note, the image file and a RuleUtil score. That map goes to
 * AddPublishTask, and success shows a toast, broadcasts the action and closes the screen.
 */
package com.cyrelor.smartkids.app.activity.health.yingyang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.AddPublishTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.cyrelor.smartkids.other.PhotoPicker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 投稿主页
 * </pre>
 */

public class NewContentActivity extends BaseActivity {

	private ImageView btnTitleLeft;// 左侧返回按钮
	private TextView titletv;// 标题
	private TextView tv1;// 百宝待食类型
	private TextView tv3;
	private TextView bttv;// 投稿按钮

	private EditText ed1;// 标题内容
	private EditText ed2;// 适用时间
	private EditText ed3;// 详细内容

	private TextView tv2;// 适用于 这三个字

	private ImageView iv;// 加照片的控件
	/**
	 * Defaults to -1 when the extra is missing; only 412, 413 and 414 change the labels.
	 */
	private int nutritionType;// 类型
	private String action;

	private String title;
	private String time;
	private String content;

	/**
	 * Null means no photo is chosen; getData refuses to submit in that state.
	 */
	private String picturePath;// 相册的路径
	private View btnCancelImg;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_content);
		setview();
		Listener();
	}

	/**
	 * 点击事件
	 */
	private void Listener() {
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This request code must match the check in onActivityResult, or the chosen photo
				// is ignored.
				PhotoPicker.launchGallery(NewContentActivity.this,
						2014);
			}

		});
		btnCancelImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				picturePath = null;
				btnCancelImg.setVisibility(View.GONE);
				iv.setImageResource(R.drawable.add_photo);
			}
		});
		// 投稿按钮
		bttv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();

			}

		});
		btnTitleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取内容，校验后提交投稿
	 */
	private void getData() {
		title = ed1.getText().toString();
		time = ed2.getText().toString();
		content = ed3.getText().toString();
		// The checks run in order and each failure shows its own toast and returns, so the user
		// sees only the first problem.
		if (!CommonUtil.isNotStr(title)) {
			ToastUtil.showMsg(this, "不能缺少标题");
			return;
		}
		if (!CommonUtil.isNotStr(time)) {
			ToastUtil.showMsg(this, "不能缺少适用时间");
			return;
		}
		// A time that is present but fails CommonUtil.isNotNumber stops the post here.
		if (!CommonUtil.isNotNumber(time)) {
			ToastUtil.showMsg(this, "适用时间必须位数字");
			return;
		}
		if (!CommonUtil.isNotStr(content)) {
			ToastUtil.showMsg(this, "不能缺少详细内容");
			return;
		}
		if (!CommonUtil.isNotStr(picturePath)) {
			ToastUtil.showMsg(this, "不能缺少图片");
			return;
		}
		String babyBirthday = SharedPreferencesUtils.getString(this,
				"smartkids_info", "baby_birthday");
		long loginTime = SharedPreferencesUtils.getLong(this,
				"smartkids_info", "login_time");
		String url = "http://server.example/app/health/nutrition/addNutrition";
		// The progress dialog is closed only in the task callbacks below.
		startProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nutritionTitle", title);
		params.put("nutritionContent", content);
		params.put("nutritionType", nutritionType);
		StringBuilder date = new StringBuilder();
		date.append("宝宝");
		// totalDay counts days since the stored birthday and integer division gives whole years:
		// 200 days gives 0, so the note reads "宝宝婴儿期", while 400 days gives 1, so it reads "宝宝1岁".
		int totalDay = CommonUtil.getTotalDay(babyBirthday,
				"yyyy-MM-dd", 0);
		if (totalDay / 365 == 0) {
			date.append("婴儿期");
		} else {
			date.append(totalDay / 365 + "岁");
		}
		params.put("note", date.toString());
		// picturePath has already passed the check above, so a File is built from the chosen path.
		params.put("imageFile", new File(picturePath));
		// The arrays come from the stored login time and help experience, and only their first
		// elements are used.
		long[] gradeDispose = RuleUtil.gradeDispose(loginTime);
		int[] integral = RuleUtil.integral(SharedPreferencesUtils.getLong(this, "smartkids_info", "help_exp"));
		// The first grade value and the first integral value plus one are combined by
		// RuleUtil.maxScore and sent as integralUP.
		params.put("integralUP", RuleUtil.maxScore(gradeDispose[0], integral[0] + 1));
		AddPublishTask task = new AddPublishTask(url, params,
				new AddPublishTask.AddPublishListener() {

					@Override
					public void doSuccess(JSONObject response)
							throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						checkAddPublishResponse(response);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(NewContentActivity.this,
								"发帖失败,请检查您的网络,或者服务器正在维护");
					}
				});
		// As in the other screens, an expired operate time routes the task through startLogin
		// instead of running it here.
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}

	/**
	 * 发帖成功后发送广播并关闭界面
	 * 
	 * @param response
	 */
	private void checkAddPublishResponse(JSONObject response) {
		// The response content is not inspected, so any reply that reaches doSuccess counts as a
		// successful post.
		ToastUtil.showMsg(NewContentActivity.this, "发帖成功");
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a null data intent leaves any earlier photo and its cancel button as
		// they were.
		if (resultCode == RESULT_OK && requestCode == 2014) {
			if (data != null) {
				picturePath = PhotoPicker.getPhotoPathByLocalUri(NewContentActivity.this, data);
				CommonUtil.onGalleryComplete(picturePath,iv);
				btnCancelImg.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void setview() {
		// 控件赋值
		btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
		btnTitleLeft.setImageResource(R.drawable.arrow_square_left);
		titletv = (TextView) findViewById(R.id.tv_personal_title);
		titletv.setText("新美食");
		tv1 = (TextView) findViewById(R.id.activity_new_content_tv1);
		tv2 = (TextView) findViewById(R.id.activity_new_content_tv2);
		tv3 = (TextView) findViewById(R.id.activity_new_content_tv3);
		bttv = (TextView) findViewById(R.id.activity_new_content_bttv);
		ed1 = (EditText) findViewById(R.id.activity_new_content_ed1);
		ed2 = (EditText) findViewById(R.id.activity_new_content_ed2);
		ed3 = (EditText) findViewById(R.id.activity_new_content_ed3);
		iv = (ImageView) findViewById(R.id.btn_app_edit_add_photo);
		btnCancelImg = findViewById(R.id.btn_app_edit_cancel_photo);
		// The extras must be read before initialize, which chooses the labels from nutritionType.
		final Intent intent = getIntent();
		nutritionType = intent.getIntExtra("nutritionType", -1);
		action = intent.getStringExtra("action");
		initialize();
	}

	/**
	 * 根据类型设置界面内容
	 */
	private void initialize() {
		// The three checks are independent ifs; any other type keeps the layout's default texts.
		if (nutritionType == 412) {
			tv1.setText("【萌宝辅食】");
			tv1.setTextColor(getResources().getColor(R.color.color_type_one));
			tv2.setText("适用于");
			tv3.setText("月宝宝");
		}
		if (nutritionType == 413) {
			tv1.setText("【孕妈饮食】");
			tv1.setTextColor(getResources().getColor(R.color.color_type_two));
			tv2.setText("适用于");
			tv3.setText("个月孕妈");
		}
		if (nutritionType == 414) {
			tv1.setText("【趣味料理】");
			tv1.setTextColor(getResources().getColor(R.color.color_type_three));
			tv2.setText("适用于");
			tv3.setText("个月宝宝");
		}
	}

	

	/**
	 * The lifecycle hooks below are left empty; setup is done in doOnCreate.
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
