/*
 * Posts a caller-supplied parameter map to a caller-supplied URL as a BaseHttpTask. The base
 * class's success and failure hooks are forwarded unchanged to a Personallistener given at
 * construction.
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
 * Title: PersonalTask
 * </p>
 * <p>
 * Description: 个人中心task
 * </p>
 */
public class PersonalTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;

	public PersonalTask(String url, Map<String, String> map,
			Personallistener Personallistener) {
		super();
		this.url = url;
		this.map = map;
		this.Personallistener = Personallistener;
	}

	/**
	 * Set only in the constructor. Both callbacks use it without a null check, so a null listener
	 * throws NullPointerException.
	 */
	private Personallistener Personallistener;

	public interface Personallistener {
		public void doSuccess(JSONObject result);

		public void doFaild();
	}

	@Override
	protected String getResult() {// 子进程中执行的任务
		// The constructor stores the map reference, not a copy, so changes the caller makes before
		// this runs reach the request.
		return HttpOption.getResponseForPost(url, map);
	}

	@Override
	protected void doSuccess(JSONObject result) throws JSONException {// 任务执行成功后处理过程
		Personallistener.doSuccess(result);
	}

	@Override
	protected void doFaild() {// 执行失败后处理过程
		Personallistener.doFaild();

	}
}
