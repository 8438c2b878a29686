/*
 * Sends new basic details for a baby to the server and passes the JSON reply or the failure to a
 * ChangeBabyBasicInfoListener. getResult reads nickname, sex and birthday from the BabyBean, posts
 * them through HttpOption.getResponseForPost and returns the reply string; the callbacks only
 * forward.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换宝贝基本信息
 * 
 */
public class ChangeBabyBasicInfoTask extends BaseHttpTask {

    private String url;
    private BabyBean babyBean;
    private ChangeBabyBasicInfoListener listener;

    public ChangeBabyBasicInfoTask(String _url, BabyBean _babyBean, ChangeBabyBasicInfoListener _listenter) {
        this.url = _url;
        this.babyBean = _babyBean;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("babyNick", babyBean.getBabyNick());
        // Only the sex code is converted, by concatenation, so 1 becomes "1"; nickname and
        // birthday go in exactly as the bean returns them, null included.
        params.put("babySex", babyBean.getBabySex() + "");
        params.put("birthday", babyBean.getBirthday());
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

    public interface ChangeBabyBasicInfoListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
