/*
 * Posts a single integer type, converted to text, to the given URL when getResult runs.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title: UpdateOnLineNumberTask
 * </p>
 * <p>
 * Description: 在线人数更新
 * </p>
 * 
 */
public class UpdateOnLineNumberTask extends BaseHttpTask {
	private String url;
	/**
	 * Sent as the only request field, and any int is accepted without a range check.
	 */
	private int type;

	public UpdateOnLineNumberTask(String _url, int type,
			UpdateOnLineNumberListener _listenter) {
		this.url = _url;
		this.type = type;
	}

	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// For example, type 2 gives the body type="2", and a negative value keeps its minus sign,
		// so -1 becomes "-1".
		params.put("type", type + "");
		return HttpOption.getResponseForPost(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {

	}

	protected void doFaild() {

	}

	public interface UpdateOnLineNumberListener {

		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
