/*
 * Sends a GET request to the stored URL with a null parameter map and reports the outcome to a
 * FindHistoryFeelingListener. getResult supplies the raw response text to BaseHttpTask, and
 * doSuccess and doFaild pass the parsed JSON or the failure straight on to the listener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import org.json.JSONException;
import org.json.JSONObject;

public class FindHistoryFeelingTask extends BaseHttpTask{
	private String url;
	/**
	 * Must be non-null, because both callbacks call it without a check.
	 */
	private FindHistoryFeelingListener listener;
	
	public FindHistoryFeelingTask(String _url,FindHistoryFeelingListener _listenter) {
		this.url=_url;
		this.listener=_listenter;
	}

	@Override
	protected String getResult() {
		return HttpOption.getResponseForGet(url, null);
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		listener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		listener.doFailure();
	}

	public static interface FindHistoryFeelingListener {
		public void doSuccess(JSONObject json) throws JSONException;

		public void doFailure();
	}

}
