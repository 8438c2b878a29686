/*
 * Posts a UserBean's registered phone number to the given URL and forwards the outcome to a
 * ValidPhoneListener.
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
 * Title: ValidPhoneTask
 * </p>
 * <p>
 * Description: 验证电话号码
 * </p>
 * 
 */
public class ValidPhoneTask extends BaseHttpTask {
	private String url;
	private UserBean userBean;
	private ValidPhoneListener listener;

	/**
	 * Stores references only and checks nothing. A null bean throws NullPointerException in
	 * getResult, and a null listener throws it in the callbacks.
	 */
	public ValidPhoneTask(String _url, UserBean _userBean, ValidPhoneListener _listenter) {
		this.url = _url;
		this.userBean = _userBean;
		this.listener = _listenter;
	}

	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// Only registerPhone is sent, taken from the bean when getResult runs. UpdatePWDTask and
		// ValidSecurityTask send the same key alongside other fields.
		params.put("registerPhone", userBean.getRegisterPhone());
		return HttpOption.getResponseForPost(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		this.listener.doFailure();
	}

	public interface ValidPhoneListener {

		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
