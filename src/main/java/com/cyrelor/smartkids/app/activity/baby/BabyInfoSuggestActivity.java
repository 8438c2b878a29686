/*
 * Shows care and feeding advice and growth reference ranges for a baby, based on the birthday and
 * sex stored in shared preferences. The baby's age in days is turned into a week index while under
 * 144 weeks, and into a year index after that. Those indexes pick strings from resource arrays,
 * using the per-week or per-month arrays for the young age band and the per-year arrays for the
 * older band. The range entry is split into its fields and shown. The page has a close button and
 * the same background loading as the record page.
 */
package com.cyrelor.smartkids.app.activity.baby;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/**
 * 类描述：宝宝指标页面
 */
public class BabyInfoSuggestActivity extends BaseActivity {

	private View viewBabyInfoSuggest;
	private View btnCloseBabyInfoSuggest;
	private TextView tvHuLi;
	private TextView tvWeiYang;
	private TextView tvZhiBiaoHeight;
	private TextView tvZhiBiaoWeight;
	private View viewZhiBiaoSitDownHeight;
	private TextView tvZhiBiaoSitDownHeight;
	private TextView tvZhiBiaoHead;
	private TextView tvZhiBiaoBody;
	private ImageUtil imageUtil;
	private ImageView ivMainBg;

	/**
	 * 创建时调用
	 */
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		//加载本Activity的布局
		setContentView(R.layout.baby_info_activity);
		//初始化视图
		initViews();
		//设置监听事件
		setListener();
	}

	//************************************************************
	// 以下为初始化视图
	//************************************************************
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		ivMainBg = (ImageView) findViewById(R.id.view_baby_info_activity_bg);
		imageUtil = new ImageUtil();
		viewBabyInfoSuggest = findViewById(R.id.view_baby_baby_basic_info_detail_suggest);
		viewBabyInfoSuggest.setVisibility(View.VISIBLE);
		btnCloseBabyInfoSuggest = findViewById(R.id.btn_close_baby_info_suggest);
		tvHuLi = (TextView) findViewById(R.id.tv_baby_basic_info_detail_sugggest_hu_li);
		tvWeiYang = (TextView) findViewById(R.id.tv_baby_basic_info_detail_sugggest_wei_yang);
		tvZhiBiaoHeight = (TextView) findViewById(R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_height);
		tvZhiBiaoWeight = (TextView) findViewById(R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_weight);
		viewZhiBiaoSitDownHeight = findViewById(R.id.view_baby_basic_info_detail_sugggest_zhi_biao_sit_down_height);
		tvZhiBiaoSitDownHeight = (TextView) findViewById(R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_sit_down_height);
		tvZhiBiaoHead = (TextView) findViewById(R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_head);
		tvZhiBiaoBody = (TextView) findViewById(R.id.tv_baby_basic_info_detail_sugggest_zhi_biao_body);
		
		// 宝宝生日
		String babyBir = SharedPreferencesUtils.getString(this, "smartkids_info", "baby_birthday");
		// 当前宝宝多少天
		int days = CommonUtil.getTotalDay(babyBir, "yyyy-MM-dd", 0);
		// 当前宝宝多少周
		int week = days / 7;
		String[] zhiBiao = null;
		// 宝宝性别
		int sex = SharedPreferencesUtils.getInt(this, "smartkids_info", "baby_sex");
		// Under 144 weeks, advice is indexed by week and ranges by month (week*7/30); for example,
		// 300 days gives week 42 and month 9, from 294/30.
		if (week < 36 * 4) {
			// 144周以下的护理建议和卫养建议
			int month = week * 7 / 30;
			// 护理建议
			tvHuLi.setText(this.getResources().getStringArray(R.array.hu_li_0_144)[week]);
			// 卫养建议
			tvWeiYang.setText(this.getResources().getStringArray(R.array.wei_yang_0_144)[week]);
			// A sex value of 1 picks the boy table; any other value picks the girl table.
			if (sex == 1) {
				// 男宝宝Array
				zhiBiao = this.getResources().getStringArray(R.array.zhi_biao_boy_0_36)[month].split(",");
			} else {
				// 女宝宝Array
				zhiBiao = this.getResources().getStringArray(R.array.zhi_biao_girl_0_36)[month].split(",");
			}
		} else {
			// 144周以上的护理建议和卫养建议，按超出的年数取值，最多取第3年
			days -= 36 * 4 * 7;
			// Beyond 144 weeks, whole years past day 1008 pick the entry, capped at index 2; for
			// example, 1500 days leaves 492 days, giving year 1.
			int year = days / 365;
			if (year > 2) {
				year = 2;
			}
			// 护理建议
			tvHuLi.setText(this.getResources().getStringArray(R.array.hu_li_0_3)[year]);
			// 卫养建议
			tvWeiYang.setText(this.getResources().getStringArray(R.array.wei_yang_0_3)[year]);
			if (sex == 1) {
				// 男宝宝Array
				zhiBiao = this.getResources().getStringArray(R.array.zhi_biao_boy_0_3)[year].split(",");
			} else {
				// 女宝宝Array
				zhiBiao = this.getResources().getStringArray(R.array.zhi_biao_girl_0_3)[year].split(",");
			}
		}
		
		// Each range entry is a comma-separated string read in the order height, weight, sitting
		// height, head and chest.
		if (CommonUtil.isNotObject(zhiBiao)) {
			// 身高范围
			tvZhiBiaoHeight.setText(zhiBiao[0]);
			// 体重范围
			tvZhiBiaoWeight.setText(zhiBiao[1]);
			// 坐高范围
			if ("0cm".equals(zhiBiao[2])) {
				// A sitting height of "0cm" means there is no value to show, so its whole row is
				// hidden.
				viewZhiBiaoSitDownHeight.setVisibility(View.GONE);
			} else {
				viewZhiBiaoSitDownHeight.setVisibility(View.VISIBLE);
				tvZhiBiaoSitDownHeight.setText(zhiBiao[2]);
			}
			// 头围范围
			tvZhiBiaoHead.setText(zhiBiao[3]);
			// 胸围范围
			tvZhiBiaoBody.setText(zhiBiao[4]);
		}
		// The background loads after the advice fields are filled: the default image when no path
		// is saved, otherwise the saved path on the server.
		initMainBg();
	}

	/**
	 * 初始化主页面背景
	 */
	private void initMainBg() {
		String bgPath = SharedPreferencesUtils.getString(this, "smartkids_info", "main_bg");
		if (bgPath == null) {
			ivMainBg.setImageResource(R.drawable.default_background);
		} else {
			imageUtil.loadingImage("http://app.example/api/" + bgPath, ivMainBg);
		}
	}

	//************************************************************
	// 以下为事件监听
	//************************************************************
	
	/**
	 * 设置监听事件
	 */
	private void setListener() {
		
		btnCloseBabyInfoSuggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BabyInfoSuggestActivity.this.finish();
			}
		});
	}
	
	@Override
	public void doOnStart() {}
	@Override
	public void doOnResume() {}
	@Override
	public void doOnPause() {}
	@Override
	public void doOnStop() {}
	@Override
	public void doOnRestart() {}
	@Override
	public void doOnDestroy() {}

	
}
