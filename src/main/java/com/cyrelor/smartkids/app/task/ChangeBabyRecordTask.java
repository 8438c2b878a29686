/*
 * Sends an updated growth record for a baby, together with a separate integralUP value, and passes
 * the JSON reply or the failure to a ChangeBabyRecordListener. getResult turns the weight, height,
 * outing time and condition from the BabyRecordBean into text, posts them through
 * HttpOption.getResponseForPost and returns the reply string; the callbacks only forward.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.BabyRecordBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换宝贝成长记录
 * 
 */
public class ChangeBabyRecordTask extends BaseHttpTask {

    private String url;
    private BabyRecordBean babyRecordBean;
    private ChangeBabyRecordListener listener;
    /**
     * Comes from the constructor, not from the record, and is sent unchanged as integralUP.
     */
    private int integralUP;

    public ChangeBabyRecordTask(String _url, BabyRecordBean _babyRecordBean, int integralUP, ChangeBabyRecordListener _listenter) {
        this.url = _url;
        this.babyRecordBean = _babyRecordBean;
        this.integralUP = integralUP;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        Map<String, String> params = new HashMap<String, String>();
        // Each record value becomes text through concatenation with "", so a getter that returns a
        // null object would send the text "null".
        params.put("weight", babyRecordBean.getWeight() + "");
        params.put("height", babyRecordBean.getHeight() + "");
        params.put("outTime", babyRecordBean.getOutTime() + "");
        params.put("condition", babyRecordBean.getCondition() + "");
        params.put("integralUP", integralUP + "");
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

    public interface ChangeBabyRecordListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
