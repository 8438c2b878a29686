/*
 * Sends a GET to the stored URL with a caller-built parameter map and reports the outcome through
 * an integrlListener. The map is read only when getResult runs. The callbacks forward
 * BaseHttpTask's parsed JSON or failure unchanged.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;
	/**
	 * The field name integrlistener and the type name integrlListener differ by a single letter.
	 * Both must be used exactly as written.
	 */
	private integrlListener integrlistener;

	@Override
	protected String getResult() {
		return HttpOption.getResponseForGet(url, map);
	}

	public IntegralTask(String url, Map<String, String> map, integrlListener integrlistener) {
		super();
		this.url = url;
		this.map = map;
		this.integrlistener = integrlistener;
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		integrlistener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		integrlistener.doFaild();
	}

	public static interface integrlListener {
		/**
		 * This callback declares no JSONException, so JSON errors must be handled inside
		 * implementations.
		 */
		void doSuccess(JSONObject json);

		void doFaild();
	}
}
