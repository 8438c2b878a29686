/*
 * Sends a GET to the stored URL with a caller-built parameter map and reports the outcome through
 * a HuaTiFengShangDetaillistener. The map is kept by reference and read when getResult runs.
 * doSuccess and doFaild forward BaseHttpTask's parsed JSON or failure.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaTiFengShangDetailTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;
	/**
	 * This field has the same name as its interface type. The unqualified assignment in the
	 * constructor reaches it because the parameter's name starts in lower case.
	 */
	private HuaTiFengShangDetaillistener HuaTiFengShangDetaillistener;

	public HuaTiFengShangDetailTask(String url, Map<String, String> map,
			HuaTiFengShangDetaillistener huaTiFengShangDetaillistener) {
		super();
		this.url = url;
		this.map = map;
		HuaTiFengShangDetaillistener = huaTiFengShangDetaillistener;
	}

	@Override
	protected String getResult() {
		return HttpOption.getResponseForGet(url, map);
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {

		HuaTiFengShangDetaillistener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		HuaTiFengShangDetaillistener.doFaild();
	}

	public static interface HuaTiFengShangDetaillistener {
		/**
		 * This callback declares no JSONException, so implementations cannot rethrow the checked
		 * exception the task's doSuccess allows.
		 */
		void doSuccess(JSONObject json);

		void doFaild();
	}

}
