/*
 * Posts a caller-built parameter map to the stored URL and reports the outcome through a
 * HealthHuZhuListener. The map is kept by reference and read only when getResult runs, so edits
 * made to it before then are included in the request.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthHuZhuTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;
	private HealthHuZhuListener healthHuZhuListener;

	public HealthHuZhuTask(String url, Map<String, String> map, HealthHuZhuListener healthHuZhuListener) {
		super();
		this.url = url;
		this.map = map;
		this.healthHuZhuListener = healthHuZhuListener;
	}

	@Override
	protected void doSuccess(JSONObject jsonObj) throws JSONException {
		healthHuZhuListener.doSuccess(jsonObj);
	}

	@Override
	protected String getResult() {
		return HttpOption.getResponseForPost(url, map);
	}

	@Override
	protected void doFaild() {
		healthHuZhuListener.doFaild();
	}

	public static interface HealthHuZhuListener {
		/**
		 * This callback declares no JSONException, although the task's own doSuccess does.
		 * Implementations must therefore handle JSON errors themselves.
		 */
		void doSuccess(JSONObject json);

		void doFaild();
	}
}
