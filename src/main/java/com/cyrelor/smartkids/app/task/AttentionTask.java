/*
 * Runs a GET request with a parameter map the caller supplies and passes the JSON reply or the
 * failure to an AttentionListener; getResult returns the string from HttpOption.getResponseForGet
 * unchanged.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionTask extends BaseHttpTask{
	String url;
	Map<String,String> map;
	private AttentionListener attentionListener;

	public AttentionTask(String url,Map<String,String> map,AttentionListener attentionListener) {
		this.url = url;
		this.map = map;
		this.attentionListener = attentionListener;
	}
	
	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		attentionListener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		attentionListener.doFaild();

	}

	@Override
	protected String getResult() {
		// The caller's map is passed as given, with no copy and no added keys.
		String result = HttpOption.getResponseForGet(url, map);
		return result;
	}

	public interface AttentionListener{
		/**
		 * Unlike the other listeners here, this doSuccess declares no JSONException, so
		 * implementations must handle JSON errors inside the method.
		 */
		public void doSuccess(JSONObject json);
		public void doFaild();
		
	}
	
}
