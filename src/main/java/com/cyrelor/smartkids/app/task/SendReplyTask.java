/*
 * Sends an Object-valued parameter map by PUT to the given URL and passes the base task's success
 * and failure hooks on to a SendReplyListener.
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
 * Title: SendReplyTask
 * </p>
 * <p>
 * Description: 边友回复
 * </p>
 * 
 */
public class SendReplyTask extends BaseHttpTask {
	private String url;
	private Map<String, Object> params;
	private SendReplyListener listener;

	public SendReplyTask(String _url, Map<String, Object> _params,
			SendReplyListener _listenter) {
		this.url = _url;
		this.params = _params;
		this.listener = _listenter;
	}

	protected String getResult() {
		// PUT with the caller's map, the same shape as PhotoAlbumTask, so the values need not be
		// Strings.
		return HttpOption.getResponseForPut(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		this.listener.doFailure();
	}

	public interface SendReplyListener {

		/**
		 * A JSONException thrown here propagates out of this task's doSuccess, which declares the
		 * same exception.
		 */
		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
