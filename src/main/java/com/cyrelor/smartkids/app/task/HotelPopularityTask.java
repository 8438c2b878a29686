/*
 * Posts to the stored URL with a null parameter map and reports the outcome to a
 * HotelPopularityListener. getResult hands the raw response to BaseHttpTask, and doSuccess and
 * doFaild forward the parsed JSON or the failure to the listener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelPopularityTask extends BaseHttpTask {
	private String url;
	private HotelPopularityListener listener;

	public HotelPopularityTask(String _url, HotelPopularityListener _listenter) {
		this.url = _url;
		this.listener = _listenter;
	}

	@Override
	protected String getResult() {
		// The task itself supplies no form fields, since the map is null.
		return HttpOption.getResponseForPost(url, null);
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		listener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		listener.doFailure();
	}

	public static interface HotelPopularityListener {
		public void doSuccess(JSONObject json) throws JSONException;

		public void doFailure();
	}

}
