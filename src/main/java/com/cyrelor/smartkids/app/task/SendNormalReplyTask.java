/*
 * POSTs a caller-built String map to the given URL and relays the result hooks to a
 * SendNormalReplyListener, mapping doFaild to doFailure.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title: 正常回复消息
 * </p>
 * <p>
 * Description: SendNormalReplyTask
 * </p>
 */
public class SendNormalReplyTask extends BaseHttpTask {
	private String url;
	private Map<String, String> params;
	private SendNormalReplyListener listener;

	public SendNormalReplyTask(String _url, Map<String, String> _params,
			SendNormalReplyListener _listenter) {
		this.url = _url;
		this.params = _params;
		this.listener = _listenter;
	}

	protected String getResult() {
		// Uses POST with String values, unlike SendReplyTask, and the map is the caller's own
		// reference.
		return HttpOption.getResponseForPost(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		this.listener.doFailure();
	}

	public interface SendNormalReplyListener {

		public void doSuccess(JSONObject result) throws JSONException;

		/**
		 * Called with no arguments, so the listener learns only that the request failed, not why.
		 */
		public void doFailure();

	}

}
