/*
 * Sends a GET to the stored URL with a caller-built parameter map and reports the outcome through
 * a PersonalCollectionListener. The map is kept by reference and read only when getResult runs.
 * doSuccess and doFaild forward BaseHttpTask's parsed JSON or failure.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCollectionTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;

	public PersonalCollectionTask(String url, Map<String, String> map,
			PersonalCollectionListener personalCollectionListener) {
		super();
		this.url = url;
		this.map = map;
		this.personalCollectionListener = personalCollectionListener;
	}

	/**
	 * Declared after the constructor that assigns it. This is legal because the field has no
	 * initializer.
	 */
	private PersonalCollectionListener personalCollectionListener;

	@Override
	protected String getResult() {
		return HttpOption.getResponseForGet(url, map);
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		personalCollectionListener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		personalCollectionListener.doFaild();
	}

	public static interface PersonalCollectionListener {
		/**
		 * This callback declares no JSONException, so implementations must handle JSON errors
		 * themselves.
		 */
		void doSuccess(JSONObject json);

		void doFaild();
	}
}
