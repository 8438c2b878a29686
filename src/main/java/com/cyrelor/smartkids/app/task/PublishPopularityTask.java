/*
 * Fires a POST to the given URL with no parameter map and reports the outcome through a
 * PublishPopularityListener, turning the base class's doFaild into the listener's doFailure.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * <p>
 * Title: PublishPopularityTask
 * </p>
 * <p>
 * Description: 发布人气帖
 * </p>
 */
public class PublishPopularityTask extends BaseHttpTask {
	private String url;
	private PublishPopularityListener listener;

	public PublishPopularityTask(String _url, PublishPopularityListener _listenter) {
		this.url = _url;
		this.listener = _listenter;
	}

	protected String getResult() {
		// Passes null where other tasks pass a map, so the URL is the only input this task
		// supplies.
		return HttpOption.getResponseForPost(url, null);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		this.listener.doFailure();
	}

	public interface PublishPopularityListener {

		/**
		 * Declares JSONException, so implementations may read fields from result without catching
		 * it, and it propagates out of this task's doSuccess.
		 */
		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
