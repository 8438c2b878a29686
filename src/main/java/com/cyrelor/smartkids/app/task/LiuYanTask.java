/*
 * Posts a caller-built parameter map to the stored URL and reports the outcome through a
 * LiuYanListener. The map is kept by reference and read only when getResult runs. doSuccess and
 * doFaild forward BaseHttpTask's parsed JSON or failure.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiuYanTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;

	public LiuYanTask(String url, Map<String, String> map, LiuYanListener liuYanListener) {
		super();
		this.url = url;
		this.map = map;
		LiuYanListener = liuYanListener;
	}

	/**
	 * Declared after the constructor that assigns it. This is legal because a field with no
	 * initializer can be assigned in any constructor regardless of position.
	 */
	private LiuYanListener LiuYanListener;

	@Override
	protected String getResult() {

		return HttpOption.getResponseForPost(url, map);
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		LiuYanListener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		LiuYanListener.doFaild();
	}

	public static interface LiuYanListener {
		/**
		 * This callback declares no JSONException, so implementations must handle JSON errors
		 * themselves.
		 */
		void doSuccess(JSONObject json);

		void doFaild();

	}

}
