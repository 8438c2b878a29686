/*
 * Makes a POST with no parameter map to the given URL and passes the base task's success or
 * failure on to a TouristLoginListener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title: TouristLoginTask
 * </p>
 * <p>
 * Description: 游客登录
 * </p>
 */
public class TouristLoginTask extends BaseHttpTask {
	private String url;
	private TouristLoginListener listener;

	public TouristLoginTask(String _url, TouristLoginListener _listenter) {
		this.url = _url;
		this.listener = _listenter;
	}

	protected String getResult() {
		// null takes the place of a parameter map, so the URL is all this task supplies.
		return HttpOption.getResponseForPost(url, null);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		// Renames the base hook, so doFaild here becomes doFailure on the listener.
		this.listener.doFailure();
	}

	public interface TouristLoginListener {

		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
