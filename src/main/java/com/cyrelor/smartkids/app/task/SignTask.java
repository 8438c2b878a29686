/*
 * Posts a request whose body always sets isSign to "1" and carries a points value, then hands the
 * outcome to a SignListener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title: SignTask
 * </p>
 * <p>
 * Description: 签到
 * </p>
 */
public class SignTask extends BaseHttpTask {
	private String url;
	private int integralUP;
	private SignListener listener;

	public SignTask(String _url, int integralUP, SignListener _listenter) {
		this.url = _url;
		this.integralUP = integralUP;
		this.listener = _listenter;
	}

	protected String getResult() {
		// A fresh map is built on each call, so running getResult twice builds two independent
		// bodies.
		Map<String, String> params = new HashMap<String, String>();
		// For example, integralUP 5 gives the pairs integralUP="5" and isSign="1". The isSign
		// value never varies because it is a literal.
		params.put("integralUP", integralUP + "");
		params.put("isSign", 1 + "");
		return HttpOption.getResponseForPost(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		this.listener.doFailure();
	}

	public interface SignListener {

		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
