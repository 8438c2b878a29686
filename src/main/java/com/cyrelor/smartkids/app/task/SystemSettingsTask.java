/*
 * Sends a GET request to the given URL with a caller-supplied String map and passes the outcome to
 * a SystemSettingsListener through matching doSuccess and doFaild methods.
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
 * Title: SystemSettingsTask
 * </p>
 * <p>
 * Description: 系统消息设置
 * </p>
 */
public class SystemSettingsTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;

	/**
	 * 系统消息设置
	 * 
	 * @param url
	 *            服务器
	 * @param map
	 *            参数
	 * @param systemSettingsListener
	 *            回调
	 */
	public SystemSettingsTask(String url, Map<String, String> map,
			SystemSettingsListener systemSettingsListener) {
		super();
		this.url = url;
		this.map = map;
		this.systemSettingsListener = systemSettingsListener;
	}

	private SystemSettingsListener systemSettingsListener;

	/**
	 * Its doSuccess declares no checked exception, so implementations must catch any JSONException
	 * they raise themselves, even though the task's own doSuccess declares it.
	 */
	public interface SystemSettingsListener {
		public void doSuccess(JSONObject result);

		public void doFaild();
	}

	@Override
	protected String getResult() {// 子进程中执行的任务
		// The map reference stored by the constructor is used as is, so caller edits made before
		// this runs are included.
		return HttpOption.getResponseForGet(url, map);
	}

	@Override
	protected void doSuccess(JSONObject result) throws JSONException {// 任务执行成功后处理过程
		systemSettingsListener.doSuccess(result);
	}

	@Override
	protected void doFaild() {// 执行失败后处理过程
		systemSettingsListener.doFaild();

	}
}
