/*
 * Posts a UserBean's registered phone number and security value together to the given URL and
 * passes the result to a ValidSecurityListener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title: ValidSecurityTask
 * </p>
 * <p>
 * Description: 验证注册接口
 * </p>
 * 
 */
public class ValidSecurityTask extends BaseHttpTask {
	private String url;
	private UserBean userBean;
	private ValidSecurityListener listener;

	public ValidSecurityTask(String _url, UserBean _userBean, ValidSecurityListener _listenter) {
		this.url = _url;
		this.userBean = _userBean;
		this.listener = _listenter;
	}

	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// Both values come from the same bean at request time. For example, a bean holding phone P
		// and security S yields the body registerPhone=P, security=S.
		params.put("registerPhone", userBean.getRegisterPhone());
		params.put("security", userBean.getSecurity());
		return HttpOption.getResponseForPost(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		// Turns the base doFaild into the listener's doFailure without passing any failure
		// details.
		this.listener.doFailure();
	}

	public interface ValidSecurityListener {

		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
