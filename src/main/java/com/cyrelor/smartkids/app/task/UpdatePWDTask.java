/*
 * Posts a phone number and a new password, both read from a UserBean when the request runs, to the
 * given URL and reports the result through an UpdatePWDListener.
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
 * Title: UpdatePWDTask
 * </p>
 * <p>
 * Description: 修改密码
 * </p>
 * 
 */
public class UpdatePWDTask extends BaseHttpTask {
	private String url;
	private UserBean userBean;
	private UpdatePWDListener listener;

	public UpdatePWDTask(String _url, UserBean _userBean,
			UpdatePWDListener _listenter) {
		this.url = _url;
		this.userBean = _userBean;
		this.listener = _listenter;
	}

	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// The server receives the bean's password under the key newPassword. The bean is read here
		// rather than in the constructor, so edits made after construction are included.
		params.put("registerPhone", userBean.getRegisterPhone());
		params.put("newPassword", userBean.getPassword());
		return HttpOption.getResponseForPost(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		this.listener.doFailure();
	}

	public interface UpdatePWDListener {

		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
