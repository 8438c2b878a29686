/*
 * Submits a new topic with parameters the caller has already built and passes the JSON reply or
 * the failure to an AddPublishListener. getResult sends the map unchanged through
 * HttpOption.getResponseForPut, and both callbacks only forward to the listener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加话题
 * 
 */
public class AddPublishTask extends BaseHttpTask {

    private String url;
    private Map<String, Object> params;
    private AddPublishListener listener;

    public AddPublishTask(String _url, Map<String, Object> _params, AddPublishListener _listenter) {
        this.url = _url;
        // Keeps the caller's map itself, not a copy, so entries changed before getResult runs are
        // sent as they stand then.
        this.params = _params;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        return HttpOption.getResponseForPut(url, params);
    }

    @Override
    protected void doSuccess(JSONObject json) throws JSONException {
        listener.doSuccess(json);
    }

    @Override
    protected void doFaild() {
        listener.doFailure();
    }

    public interface AddPublishListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
