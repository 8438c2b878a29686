/*
 * Asks the server whether a baby exists, by bond phone and baby nickname, and passes the JSON
 * reply or the failure to a FindBabyListener. getResult reads both values from the UserBean, posts
 * them through HttpOption.getResponseForPost and returns the reply string; the callbacks only
 * forward.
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
 * 查询宝贝是否存在
 * 
 */
public class FindBabyTask extends BaseHttpTask {

    private String url;
    private UserBean userBean;
    private FindBabyListener listener;

    public FindBabyTask(String _url, UserBean _userBean, FindBabyListener _listenter) {
        url = _url;
        userBean = _userBean;
        listener = _listenter;
    }

    @Override
    protected String getResult() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bondPhone", userBean.getBondPhone());
        // The user must hold a BabyBean, and only its nickname is read; it is sent next to the
        // bond phone.
        params.put("babyNick", userBean.getBabyBean().getBabyNick());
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

    public interface FindBabyListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
