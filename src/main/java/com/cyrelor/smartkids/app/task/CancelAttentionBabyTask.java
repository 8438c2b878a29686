/*
 * Asks the server to stop following a baby with a bare GET on the given url and passes the JSON
 * reply or the failure to a CancelAttentionBabyListener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消关注宝贝
 * 
 */
public class CancelAttentionBabyTask extends BaseHttpTask {

    private String url;
    private CancelAttentionBabyListener listener;

    public CancelAttentionBabyTask(String _url, CancelAttentionBabyListener _listenter) {
        this.url = _url;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        // Passes null for the parameters, so the url given to the constructor is the only input
        // this task supplies.
        return HttpOption.getResponseForGet(url, null);
    }

    @Override
    protected void doSuccess(JSONObject json) throws JSONException {
        listener.doSuccess(json);
    }

    @Override
    protected void doFaild() {
        listener.doFailure();
    }

    public interface CancelAttentionBabyListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
