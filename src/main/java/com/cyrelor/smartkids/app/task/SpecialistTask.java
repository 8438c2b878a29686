/*
 * Issues a GET to the given URL with a caller-supplied String map and forwards the base task's
 * success and failure hooks to a SpecialistListener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * <p>
 * Title: 专家列表
 * </p>
 * <p>
 * Description: SpecialistTask
 * </p>
 */
public class SpecialistTask extends BaseHttpTask {
	private String url;
	private Map<String, String> map;

	/**
	 * 专家列表
	 * 
	 * @param url
	 *            网络请求
	 * @param map
	 *            参数
	 * @param specialistListener
	 *            回调
	 */
	public SpecialistTask(String url, Map<String, String> map,
			SpecialistListener specialistListener) {
		super();
		this.url = url;
		this.map = map;
		this.specialistListener = specialistListener;
	}

	/**
	 * Declared after the constructor but set by it. The callbacks use it without a null check, so
	 * a null listener throws NullPointerException.
	 */
	private SpecialistListener specialistListener;

	public interface SpecialistListener {
		public void doSuccess(JSONObject result);

		public void doFaild();
	}

	@Override
	protected String getResult() {// 子进程中执行的任务
		// Uses GET rather than POST, and how the map is attached to the request is left to
		// HttpOption.
		return HttpOption.getResponseForGet(url, map);
	}

	@Override
	protected void doSuccess(JSONObject result) throws JSONException {// 任务执行成功后处理过程
		specialistListener.doSuccess(result);
	}

	@Override
	protected void doFaild() {// 执行失败后处理过程
		specialistListener.doFaild();

	}
}
