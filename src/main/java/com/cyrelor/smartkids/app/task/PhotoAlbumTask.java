/*
 * Sends a PUT request carrying an Object-valued parameter map to the given URL. The base task's
 * success or failure hook is handed straight to a PhotoAlbumListener.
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
 * Title: 删除相册
 * </p>
 * <p>
 * Description: PhotoAlbumTask
 * </p>
 */
public class PhotoAlbumTask extends BaseHttpTask {

	private String url;
	/**
	 * Values are Object, as getResponseForPut accepts, unlike the POST tasks whose maps hold
	 * Strings.
	 */
	private Map<String, Object> params;
	private PhotoAlbumListener albumListener;

	/**
	 * 删除相册
	 * 
	 * @param _url
	 *            服务器
	 * @param _params
	 *            参数
	 * @param albumListener
	 *            回调
	 */
	public PhotoAlbumTask(String _url, Map<String, Object> _params,
			PhotoAlbumListener albumListener) {
		this.url = _url;
		this.params = _params;
		this.albumListener = albumListener;
	}

	@Override
	protected String getResult() {
		// Uses PUT, not POST, and params is the caller's own map, not a copy.
		return HttpOption.getResponseForPut(url, params);
	}

	@Override
	protected void doSuccess(JSONObject result) throws JSONException {
		albumListener.doSuccess(result);

	}

	@Override
	protected void doFaild() {
		albumListener.doFaild();
	}

	/**
	 * Implementations receive the JSONObject exactly as the base class passes it to doSuccess,
	 * while doFaild carries no details of the failure.
	 */
	public interface PhotoAlbumListener {
		public void doSuccess(JSONObject result);

		public void doFaild();
	}
}
