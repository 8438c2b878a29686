/*
 * Sends a GET to the stored URL with a caller-built parameter map and reports the outcome through
 * a HuaTiFengShangListener. The map is kept by reference and read when getResult runs. doSuccess
 * and doFaild forward BaseHttpTask's parsed JSON or failure.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaTiFengShangTask extends BaseHttpTask {
	private String url;
	private Map<String, String> map;
	/**
	 * This field has the same name as its interface type. The constructor's unqualified assignment
	 * targets it because the parameter's name differs in case.
	 */
	private HuaTiFengShangListener HuaTiFengShangListener;

	public HuaTiFengShangTask(String url, Map<String, String> map, HuaTiFengShangListener huaTiFengShangListener) {
		super();
		this.url = url;
		this.map = map;
		HuaTiFengShangListener = huaTiFengShangListener;
	}

	@Override
	protected String getResult() {
		return HttpOption.getResponseForGet(url, map);
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		HuaTiFengShangListener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		HuaTiFengShangListener.doFaild();
	}

	public static interface HuaTiFengShangListener {
		/**
		 * This callback declares no JSONException, so JSON errors must be handled inside
		 * implementations.
		 */
		void doSuccess(JSONObject json);

		void doFaild();
	}
}
