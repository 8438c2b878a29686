/*
 * Posts a request built from an id, a user id, an upDown value and a replyId to the stored URL,
 * and relays the outcome to a FindPublishReplyListener. The values are stored at construction and
 * read only in getResult. The listener receives BaseHttpTask's parsed JSON or failure unchanged.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPublishReplyTask extends BaseHttpTask {
	private String url;
	private int upDown;
	private long replyId;
	private long id;
	private long userId;
	private FindPublishReplyListener listener;

	/**
	 * Argument order is id, userId, upDown, replyId. userId is posted under the key
	 * userIdRelation, not userId.
	 */
	public FindPublishReplyTask(String _url, long _id, long userId, int upDown, long replyId, FindPublishReplyListener _listenter) {
		this.url = _url;
		this.replyId = replyId;
		this.upDown = upDown;
		this.id = _id;
		this.userId = userId;
		this.listener = _listenter;
	}

	@Override
	protected String getResult() {
		Map<String, String> params = new HashMap<String, String>();
		// id and code=ios are always sent, and the other three only when non-zero. Example: id=7,
		// userId=0, upDown=2, replyId=40 posts id=7, upDown=2, replyId=40, code=ios.
		params.put("id", id+"");
		if (upDown != 0)
			params.put("upDown", upDown + "");
		if (userId != 0)
			params.put("userIdRelation",userId+"");
		if (replyId != 0)
			params.put("replyId", replyId + "");
		params.put("code", "ios");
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

	public static interface FindPublishReplyListener {
		public void doSuccess(JSONObject json) throws JSONException;

		public void doFailure();
	}
}
