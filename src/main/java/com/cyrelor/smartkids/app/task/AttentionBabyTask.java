/*
 * Tells the server that the user follows a baby and passes the JSON reply or the failure to an
 * AttentionBabyListener. getResult reads the identity and the baby id from the UserBean, posts
 * them through HttpOption.getResponseForPost and returns the reply string; the callbacks only
 * forward.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注宝贝
 * 
 */
public class AttentionBabyTask extends BaseHttpTask {

    private String url;
    private UserBean userBean;
    private AttentionBabyListener listener;

    public AttentionBabyTask(String _url, UserBean _userBean, AttentionBabyListener _listenter) {
        this.url = _url;
        this.userBean = _userBean;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        Map<String, String> params = new HashMap<String, String>();
        // The user must hold a BabyBean, because the babyid line calls a method on it directly.
        BabyBean babyBean = userBean.getBabyBean();
        params.put("userIdentity", userBean.getUserIdentity() + "");
        // The baby id goes under the lower-case key babyid and is turned into text by
        // concatenation.
        params.put("babyid", babyBean.getBabyId() + "");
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

    public interface AttentionBabyListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
