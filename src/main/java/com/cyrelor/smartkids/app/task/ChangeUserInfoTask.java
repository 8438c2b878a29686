/*
 * Sends a caller-built parameter map to the server through HttpOption.getResponseForPut and passes
 * the JSON reply or the failure to a ChangeUserInfoListener; the task adds no keys of its own.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改用户头像
 * 
 */
public class ChangeUserInfoTask extends BaseHttpTask {

    private String url;
    private Map<String, Object> params;
    private ChangeUserInfoListener listener;

    public ChangeUserInfoTask(String _url, Map<String, Object> _params, ChangeUserInfoListener _listenter) {
        this.url = _url;
        // Keeps the caller's map itself, not a copy.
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

    public interface ChangeUserInfoListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
