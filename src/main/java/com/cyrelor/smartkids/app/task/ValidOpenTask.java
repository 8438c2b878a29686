/*
 * Posts a UserBean's open ID to the given URL and relays the base task's success and failure to a
 * ValidOpenListener.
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
 * Title: ValidOpenTask
 * </p>
 * <p>
 * Description: 验证openID
 * </p>
 * 
 */
public class ValidOpenTask extends BaseHttpTask {
	private String url;
	private UserBean userBean;
	private ValidOpenListener listener;

	public ValidOpenTask(String _url, UserBean _userBean, ValidOpenListener _listenter) {
		this.url = _url;
		this.userBean = _userBean;
		this.listener = _listenter;
	}

	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// The only field sent. It is read from the bean at request time, so the bean must be
		// filled in before the task runs, and a null bean throws NullPointerException here.
		params.put("userOpenId", userBean.getUserOpenId());
		return HttpOption.getResponseForPost(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		this.listener.doFailure();
	}

	/**
	 * Both callbacks mirror the task's hooks one to one, with doFailure matching the base doFaild.
	 */
	public interface ValidOpenListener {

		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
