/*
 * Posts the registered phone number from a UserBean to the stored URL and reports the outcome to a
 * GetSecurityListener. Only the bean reference is kept at construction. The phone is read when
 * getResult runs, so that is the value sent.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSecurityTask extends BaseHttpTask {

	private String url;
	private UserBean userBean;
	private GetSecurityListener listener;

	public GetSecurityTask(String _url, UserBean _userBean, GetSecurityListener _listenter) {
		this.url = _url;
		this.userBean = _userBean;
		this.listener = _listenter;
	}

	@Override
	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// Unlike LoginTask, the value is added without a CommonUtil.isNotStr check. userBean must
		// be non-null, and a null phone goes into the HashMap as a null value.
		params.put("registerPhone", userBean.getRegisterPhone());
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

	public static interface GetSecurityListener {
		public void doSuccess(JSONObject json) throws JSONException;

		public void doFailure();
	}

}
