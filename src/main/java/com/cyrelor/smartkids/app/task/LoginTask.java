/*
 * Builds a login POST from a UserBean and reports the outcome to a LoginListener. registerPhone,
 * password and userOpenId are each included only when CommonUtil.isNotStr accepts them, so one
 * task serves whichever of those fields the bean carries. accountType is added as a decimal
 * string. Bean values are read when getResult runs, not when the task is constructed.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：用户登陆
 * 
 */
public class LoginTask extends BaseHttpTask {
	private String url;
	private UserBean userBean;
	private LoginListener listener;

	public LoginTask(String _url, UserBean _userBean, LoginListener _listenter) {
		this.url = _url;
		this.userBean = _userBean;
		this.listener = _listenter;
	}

	@Override
	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// A field that fails CommonUtil.isNotStr is left out of the map entirely instead of being
		// sent as an empty value. For example, a bean with a phone and password but no open id
		// posts only registerPhone, password and accountType.
		if(CommonUtil.isNotStr(userBean.getRegisterPhone()))
		params.put("registerPhone",userBean.getRegisterPhone());
		if(CommonUtil.isNotStr(userBean.getPassword()))
		params.put("password",userBean.getPassword());
		if(CommonUtil.isNotStr(userBean.getUserOpenId()))
		params.put("userOpenId", userBean.getUserOpenId());
		if(userBean.getAccountType()!=0||userBean.getAccountType()!=1)
		params.put("accountType",  userBean.getAccountType() + "");
		return HttpOption.getResponseForPost(url, params);
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		listener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		listener.doFailure();
	}

	public static interface LoginListener {
		public void doSuccess(JSONObject json) throws JSONException;

		public void doFailure();
	}
}
