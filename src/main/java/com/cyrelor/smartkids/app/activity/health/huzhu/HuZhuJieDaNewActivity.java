/*
 * Lets the user write a type-613 help post and sends it to the addHelpEach service. setview binds
 * the views, and setListener wires the back button, the control that reveals the title field, and
 * submit. submitdata checks the content, builds the request fields and runs a HealthHuZhuTask
 * whose success reply goes to checkEdit. When the reply code is not "0", checkEdit broadcasts the
 * action received in the launching intent and closes the screen, which makes the list screen
 * reload.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.HealthHuZhuTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuZhuJieDaNewActivity extends BaseActivity
{
	private TextView tvTitle; // 新问答
	private ImageView btnBack; // 返回按钮
	private TextView tv1; // 标题
	private TextView ed1; // 标题
	private TextView tv2;
	private TextView ed2; // 内容
	private String title;
	private String content;
	/**
	 * Broadcast action taken from the launching intent's extra and sent back after a successful
	 * post.
	 */
	private String action;

	@Override
	public void doOnCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_hu_zhu_jie_da_new);
		action = getIntent().getStringExtra("action");
		setview();
		setListener();
	}


	private void setListener()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				HuZhuJieDaNewActivity.this.finish();
			}
		});
		tv1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// This click only makes the title field visible; submitdata reads it either way.
				ed1.setVisibility(View.VISIBLE);
			}
		});
		tv2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				submitdata();
			}
		});

	}

	protected void submitdata()
	{
		String birthday = SharedPreferencesUtils.getString(HuZhuJieDaNewActivity.this,
			"smartkids_info",
			"baby_birthday");
		long loginTime = SharedPreferencesUtils.getLong(HuZhuJieDaNewActivity.this,
			"smartkids_info",
			"login_time");
		
		title = ed1.getText().toString().trim();
		content = ed2.getText().toString().trim();
		// isNotStr is negated here, so the request is built only when content passes that check;
		// otherwise a toast asks for content.
		if (!CommonUtil.isNotStr(content))
		{
			ToastUtil.showMsg(HuZhuJieDaNewActivity.this, "内容不能为空！");
		} else
		{
			String url = "http://service.example/smart/health/helpEach/addHelpEach";
			Map<String, String> map = new HashMap<String, String>();
			map.put("helpEachType", "613");
			// 标题可选，只在填写后提交
			if (CommonUtil.isNotStr(title))
			{
				map.put("helpEachTitle", title);
			}
			map.put("helpEachContent", content);
			long[] grades = RuleUtil.gradeDispose(loginTime);
			int[] helps = RuleUtil.integral(SharedPreferencesUtils.getLong(HuZhuJieDaNewActivity.this, "smartkids_info", "help_exp"));
			// integralUP comes from RuleUtil, using the grade derived from the stored login time
			// and the help-experience level plus one.
			map.put("integralUP", RuleUtil.maxScore(grades[0], helps[0] + 1) + "");
			int totalDay = CommonUtil.getTotalDay(birthday, "yyyy-MM-dd", 0);
			// Whole years come from integer division of the baby's age in days: 200 days gives 0
			// and the infant label, while 800 days gives 2 and 宝宝2岁.
			map.put("note", totalDay / 365 == 0 ? "宝宝婴儿期" : "宝宝" + totalDay / 365 + "岁");
			startProgressDialog();
			HealthHuZhuTask task = new HealthHuZhuTask(url, map, new HealthHuZhuTask.HealthHuZhuListener()
			{

				@Override
				public void doSuccess(JSONObject jsonObj)
				{
					stopProgressDialog();
					saveRequestTime();
					checkEdit(jsonObj);
				}

				@Override
				public void doFaild()
				{
					stopProgressDialog();
					ToastUtil.showMsg(HuZhuJieDaNewActivity.this, "请检查您的网络,或者当前服务器正在维护");
				}
			});
			// As on the list screen, the task goes through startLogin when isOutOfOperateTime
			// reports true.
			if (isOutOfOperateTime())
			{
				startLogin(task);
			} else
			{
				task.execute();
			}
		}
	}

	private void checkEdit(JSONObject jsonObj)
	{
		try
		{
			// The code is compared as a string, so only a literal "0" counts as failure; any other
			// value is treated as success.
			if ("0".equals(jsonObj.getString("code")))
			{
				// 发帖失败
				ToastUtil.showMsg(HuZhuJieDaNewActivity.this, "发帖失败");
			} else
			{
				Intent intent = new Intent();
				ToastUtil.showMsg(HuZhuJieDaNewActivity.this, "发帖成功");
				// The list screen's receiver listens for this action and reloads its list when it
				// arrives.
				intent.setAction(action);
				sendBroadcast(intent);
				finish();
			}
		}catch (JSONException e)
		{
			// A reply without a code field lands here and is reported as a failed post.
			ToastUtil.showMsg(HuZhuJieDaNewActivity.this, "发帖失败");
			e.printStackTrace();
		}
	}


	private void setview()
	{
		tvTitle = (TextView) findViewById(R.id.tv_personal_title); // 新问答
		tvTitle.setText("新问答");
		btnBack = (ImageView) findViewById(R.id.btn_personal_title_left); // 返回按钮
		btnBack.setImageResource(R.drawable.arrow_square_left);
		tv1 = (TextView) findViewById(R.id.activity_hu_jie_da_new_tv1); // 标题
		tv2 = (TextView) findViewById(R.id.activity_hu_jie_da_new_tv2);
		ed1 = (TextView) findViewById(R.id.activity_hu_jie_da_new_ed1); // 标题
		ed2 = (TextView) findViewById(R.id.activity_hu_jie_da_new_ed2); // 内容

	}

	@Override
	public void doOnStart()
	{

	}

	@Override
	public void doOnResume()
	{

	}

	@Override
	public void doOnPause()
	{

	}

	@Override
	public void doOnStop()
	{

	}

	@Override
	public void doOnRestart()
	{

	}

	@Override
	public void doOnDestroy()
	{

	}

}
