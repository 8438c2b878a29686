/*
 * Posts a request built from an id, an upDown value and a replyId to the stored URL, and relays
 * the outcome to a FindHotelReplyListener. The constructor only stores the values. getResult turns
 * them into form fields for HttpOption's POST, and BaseHttpTask's parsed JSON or failure goes
 * unchanged to the listener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindHotelReplyTask extends BaseHttpTask {
	private String url;
	private int upDown;
	private long replyId;
	private long id;
	private FindHotelReplyListener listener;

	public FindHotelReplyTask(String _url, long _id, int upDown, long replyId, FindHotelReplyListener _listenter) {
		this.url = _url;
		this.replyId = replyId;
		this.upDown = upDown;
		this.id = _id;
		this.listener = _listenter;
	}

	@Override
	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id+"");
		// Zero means "leave out": upDown and replyId are sent only when non-zero, so 0 can never
		// be sent explicitly. Example: id=5, upDown=1, replyId=0 posts id=5, upDown=1, code=ios.
		if (upDown != 0)
			params.put("upDown", upDown + "");
		if (replyId != 0)
			params.put("replyId", replyId + "");
		// The code field is added unconditionally with the fixed value "ios".
		params.put("code", "ios");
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

	public static interface FindHotelReplyListener {
		public void doSuccess(JSONObject json) throws JSONException;

		public void doFailure();
	}
}
