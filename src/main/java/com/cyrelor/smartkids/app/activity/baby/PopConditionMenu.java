package com.cyrelor.smartkids.app.activity.baby;

import android.content.Context;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.PopUserIdentityMenu;

import java.util.Arrays;

/**
 * 详细描述: 宝宝健康状况选择菜单
 * The drop-down list of PopUserIdentityMenu over R.array.baby_condition. Position n is condition
 * n + 1 (BabyInfoRecordActivity).
 */
public class PopConditionMenu extends PopUserIdentityMenu {

	public PopConditionMenu(Context context) {
		super(context, Arrays.asList(context.getResources().getStringArray(R.array.baby_condition)));
	}
}
