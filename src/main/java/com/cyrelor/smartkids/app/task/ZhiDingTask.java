/*
 * Posts an empty parameter map to the given URL and passes the base task's result hooks to a
 * ZhiDingListener.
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
 * Title: 置顶消息
 * </p>
 * <p>
 * Description: ZhiDingTask
 * </p>
 * 
 */
public class ZhiDingTask extends BaseHttpTask {
	private String url;
	private ZhiDingListener listener;

	public ZhiDingTask(String _url, ZhiDingListener _listenter) {
		this.url = _url;
		this.listener = _listenter;
	}

	protected String getResult() {
		// The map is empty but not null, unlike TouristLoginTask and PublishPopularityTask, which
		// pass null. The URL is the only data this task supplies.
		Map<String, String> params = new HashMap<String, String>();
		return HttpOption.getResponseForPost(url, params);
	}

	protected void doSuccess(JSONObject result) throws JSONException {
		this.listener.doSuccess(result);
	}

	protected void doFaild() {
		// The base hook doFaild maps to doFailure on the listener.
		this.listener.doFailure();
	}

	public interface ZhiDingListener {

		public void doSuccess(JSONObject result) throws JSONException;

		public void doFailure();

	}

}
