/*
 * Posts a request built from type, urbanArea, upDown and id to the stored URL and hands the
 * outcome to a FindHotelTypeListener. getResult assembles the form map for HttpOption's POST.
 * doSuccess and doFaild forward BaseHttpTask's parsed JSON or failure to the listener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindHotelTypeTask extends BaseHttpTask {
	private String url;
	private int type;
	private int upDown;
	private long id;
	private int urbanArea;
	private FindHotelTypeListener listener;

	/**
	 * Argument order is urbanArea, type, upDown, id. Three int parameters sit side by side, so
	 * swapping two of them still compiles.
	 */
	public FindHotelTypeTask(String _url, int urbanArea, int type, int upDown, long id, FindHotelTypeListener _listenter) {
		this.url = _url;
		this.type = type;
		this.upDown = upDown;
		this.id = id;
		this.urbanArea = urbanArea;
		this.listener = _listenter;
	}

	@Override
	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// type is sent even when it is 0, while urbanArea, upDown and id are dropped at 0. For
		// example, urbanArea=0, type=2, upDown=1, id=0 posts only type=2 and upDown=1.
		params.put("type", type + "");
		if(urbanArea!=0)
		params.put("urbanArea",urbanArea+"");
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

	public static interface FindHotelTypeListener {
		public void doSuccess(JSONObject json) throws JSONException;

		public void doFailure();
	}
}
