/*
 * Sends the Android and app version strings to the server for a version check and passes the JSON
 * reply or the failure to a CheckVersionListener. getResult logs both values, posts them through
 * HttpOption.getResponseForPost and returns the reply string; the callbacks only forward.
 */
package com.cyrelor.smartkids.app.task;

import android.util.Log;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionTask extends BaseHttpTask{
	private String url;
	private String androidVersion;
	private String version;
	private CheckVersionListener listener;

	public CheckVersionTask(String url,String androidVersion,String version,CheckVersionListener checkVersionListener) {
		this.listener=checkVersionListener;
		this.url=url;
		this.androidVersion = androidVersion;
		this.version = version;
	}

	@Override
	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// androidVersion goes under the key adr, and version goes under adrVersion.
		params.put("adr",androidVersion);
		// Each value is logged under the tag "result" just before the request is sent.
		Log.i("result", androidVersion);
		params.put("adrVersion",version);
		Log.i("result", version);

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

	public interface CheckVersionListener{
		public void doSuccess(JSONObject json) throws JSONException;
		public void doFailure();
	}
}
