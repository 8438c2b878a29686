/*
 * Posts a request built from type, upDown and id to the stored URL and hands the outcome to a
 * FindPublishTypeListener. getResult builds the form map for HttpOption's POST. doSuccess and
 * doFaild forward BaseHttpTask's parsed JSON or failure unchanged.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPublishTypeTask extends BaseHttpTask {
	private String url;
	private int type;
	private int upDown;
	private long id;
	private FindPublishTypeListener listener;

	/**
	 * Same parameters as FindHotelTypeTask minus urbanArea. Argument order is type, upDown, id.
	 */
	public FindPublishTypeTask(String _url, int type, int upDown, long id, FindPublishTypeListener _listenter) {
		this.url = _url;
		this.type = type;
		this.upDown = upDown;
		this.id = id;
		this.listener = _listenter;
	}

	@Override
	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// type is sent even at 0, while upDown and id are omitted when 0. For example, type=3,
		// upDown=0, id=15 posts type=3 and id=15.
		params.put("type", type + "");
		if (upDown != 0)
			params.put("upDown", upDown + "");
		if (id != 0)
			params.put("id", id + "");
		return HttpOption.getResponseForPost(url, params);
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		listener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		listener.doFailure();
	}

	public static interface FindPublishTypeListener {
		public void doSuccess(JSONObject json) throws JSONException;

		public void doFailure();
	}
}
