/*
 * Sends the user's identity code to the server and passes the JSON reply or the failure to an
 * AddIdentityListener. getResult builds a one-entry form from the UserBean and returns the string
 * from HttpOption.getResponseForPost; the two callbacks only forward to the listener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加用户身份
 * 
 */
public class AddIdentityTask extends BaseHttpTask {

    private String url;
    private UserBean userBean;
    private AddIdentityListener listener;

    public AddIdentityTask(String _url, UserBean _userBean, AddIdentityListener _listenter) {
        this.url = _url;
        this.userBean = _userBean;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        Map<String, String> params = new HashMap<String, String>();
        // The identity is the only parameter, turned into text by concatenation, so code 1 becomes
        // "1".
        params.put("userIdentity", userBean.getUserIdentity() + "");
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

    public interface AddIdentityListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
