/*
 * Tells the server that the user follows another user, given by id, and passes the JSON reply or
 * the failure to an AttentionPersionalListener. getResult posts that one id through
 * HttpOption.getResponseForPost and returns the reply string; the callbacks only forward.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注个人
 * 
 */
public class AttentionPersionalTask extends BaseHttpTask {

    private String url;
    private long attentionUserId;
    private AttentionPersionalListener listener;

    public AttentionPersionalTask(String _url, long _attentionUserId, AttentionPersionalListener _listenter) {
        this.url = _url;
        this.attentionUserId = _attentionUserId;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        Map<String, String> params = new HashMap<String, String>();
        // The followed user's id is the only parameter, sent as a decimal string, so 42 becomes
        // "42".
        params.put("attentionUserId", attentionUserId + "");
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

    public interface AttentionPersionalListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
