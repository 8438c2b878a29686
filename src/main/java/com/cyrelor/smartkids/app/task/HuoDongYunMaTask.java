/*
 * Posts a caller-built parameter map to the stored URL and reports the outcome through a
 * HuoDongYunMaListener. getResult hands HttpOption's response to BaseHttpTask, and doSuccess and
 * doFaild forward the parsed JSON or the failure.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongYunMaTask extends BaseHttpTask {
	private String url;
	/**
	 * Kept by reference, not copied, so changes the caller makes before getResult runs are posted.
	 */
	private Map<String, String> params;
	private HuoDongYunMaListener listener;

	public HuoDongYunMaTask(String url, Map<String, String> params, HuoDongYunMaListener listener) {
		super();
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected String getResult() {
		return HttpOption.getResponseForPost(url, params);
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		listener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		listener.doFaild();
	}

	public static interface HuoDongYunMaListener {
		/**
		 * This callback declares no JSONException, so implementations must handle JSON errors
		 * themselves.
		 */
		void doSuccess(JSONObject json);

		void doFaild();
	}
}
