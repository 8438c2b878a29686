/*
 * Builds a three-field POST body from a SignBean and a points value, sends it to the given URL,
 * and forwards success or failure to a SendFeelingListener. The map is assembled inside getResult,
 * so the bean is read when the request runs, not at construction.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.SignBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Title: SendFeelingTask
 * </p>
 * <p>
 * Description: 发送消息
 * </p>
 */
public class SendFeelingTask extends BaseHttpTask {
	private String url;
	/**
	 * Package-private, unlike the other fields, and read only in getResult, so edits made to the
	 * bean after construction are what gets sent.
	 */
	SignBean signBean;
	private int integralUP;
	private SendFeelingListener listener;

	public SendFeelingTask(String _url, SignBean signBean, int integralUP,
			SendFeelingListener _listenter) {
		this.url = _url;
		this.signBean = signBean;
		this.integralUP = integralUP;
		this.listener = _listenter;
	}

	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// String concatenation turns whatever getIsOpen returns into text, e.g. an int 1 becomes
		// "1".
		params.put("isOpen", signBean.getIsOpen() + "");
		params.put("content", signBean.getContext());
		// The points value travels as decimal text, e.g. 10 becomes "10".
		params.put("integralUP", integralUP + "");
		return HttpOption.getResponseForPost(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		this.listener.doFailure();
	}

	public interface SendFeelingListener {

		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
