/*
 * Posts a caller-built parameter map to the stored URL and reports the outcome through a
 * messageListener. getResult wraps the POST in a catch-all, so BaseHttpTask gets either the
 * response text or null. doSuccess and doFaild then forward the parsed JSON or the failure.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;
	private messageListener messagelistener;

	public MessageTask(String url, Map<String, String> map, messageListener messagelistener) {
		super();
		this.url = url;
		this.map = map;
		this.messagelistener = messagelistener;
	}

	@Override
	protected String getResult() {
		// If HttpOption throws, the stack trace is printed and this method returns json. json is
		// still null at that point, so BaseHttpTask receives null rather than the exception.
		String json = null;
		try {
			return HttpOption.getResponseForPost(url, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		messagelistener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		messagelistener.doFailure();
	}

	public static interface messageListener {
		/**
		 * Unlike most listeners in this package with a lower-case name, this one's doSuccess may
		 * throw JSONException.
		 */
		public void doSuccess(JSONObject json) throws JSONException;

		public void doFailure();
	}

}
