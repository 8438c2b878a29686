/*
 * Sends a GET to the stored URL with a caller-built parameter map and reports the outcome through
 * a HuaTiTanTianlistener. The map is kept by reference and read only when getResult runs. The
 * callbacks forward BaseHttpTask's parsed JSON or failure unchanged.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaTiTanTianTask extends BaseHttpTask {

	private String url;
	private Map<String, String> map;

	@Override
	protected String getResult() {
		return HttpOption.getResponseForGet(url, map);
	}

	/**
	 * This field has the same name as its interface type. Declaring it after getResult has no
	 * effect, since it has no initializer.
	 */
	private HuaTiTanTianlistener HuaTiTanTianlistener;

	public HuaTiTanTianTask(String url, Map<String, String> map, HuaTiTanTianlistener huaTiTanTianlistener) {
		super();
		this.url = url;
		this.map = map;
		HuaTiTanTianlistener = huaTiTanTianlistener;
	}

	@Override
	protected void doSuccess(JSONObject json) throws JSONException {
		HuaTiTanTianlistener.doSuccess(json);
	}

	@Override
	protected void doFaild() {
		HuaTiTanTianlistener.doFaild();
	}

	public static interface HuaTiTanTianlistener {
		/**
		 * This callback declares no JSONException, so implementations must handle JSON errors
		 * themselves.
		 */
		void doSuccess(JSONObject json);

		void doFaild();
	}

}
