/*
 * Sends a GET to the stored URL with a caller-built parameter map and reports the outcome through
 * a jifenllistener. The map is kept by reference and read when getResult runs. The callbacks
 * forward BaseHttpTask's parsed JSON or failure.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JifenTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;
	@Override
	protected String getResult() {
		return HttpOption.getResponseForGet(url, map);
	}
	/**
	 * This field shares its name with the nested interface type.
	 */
	private jifenllistener jifenllistener;
	public JifenTask(String url, Map<String, String> map,
			com.cyrelor.smartkids.app.task.JifenTask.jifenllistener jifenllistener) {
		super();
		this.url = url;
		this.map = map;
		this.jifenllistener = jifenllistener;
	}
	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		jifenllistener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		jifenllistener.doFaild();
	}
	public static interface jifenllistener {
		/**
		 * This callback declares no JSONException, so implementations must handle JSON errors
		 * themselves.
		 */
		void doSuccess(JSONObject json);

		void doFaild();
	}
	
	
}
