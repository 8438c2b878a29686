/*
 * Sends a GET request with a caller-supplied String map to the given URL and forwards the base
 * task's success and failure hooks to a YingYanglistener.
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
 * Title: YingYangTask
 * </p>
 * <p>
 * Description: YingYangTask
 * </p>
 */
public class YingYangTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;

	public YingYangTask(String url, Map<String, String> map,
			YingYanglistener YingYanglistener) {
		super();
		this.url = url;
		this.map = map;
		this.YingYanglistener = YingYanglistener;
	}

	/**
	 * The field's name equals its interface type's name. Java resolves YingYanglistener.doSuccess
	 * below to this field, because a variable obscures a type of the same name.
	 */
	private YingYanglistener YingYanglistener;

	public interface YingYanglistener {
		public void doSuccess(JSONObject result);

		public void doFaild();
	}

	@Override
	protected String getResult() {// 子进程中执行的任务
		return HttpOption.getResponseForGet(url, map);
	}

	@Override
	protected void doSuccess(JSONObject result) throws JSONException {// 任务执行成功后处理过程
		YingYanglistener.doSuccess(result);
	}

	@Override
	protected void doFaild() {// 执行失败后处理过程
		YingYanglistener.doFaild();

	}
}
