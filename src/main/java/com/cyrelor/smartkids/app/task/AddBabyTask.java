/*
 * Sends a new baby's details for a user to the server and hands the JSON reply, or the failure, to
 * a listener given by the caller. getResult reads the bond phone and the user's BabyBean, adds the
 * image file when a path is set, and returns the string from HttpOption.getResponseForPut;
 * doSuccess and doFaild only forward to AddBabyListener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加宝贝信息
 * 
 */
public class AddBabyTask extends BaseHttpTask {

    private String url;
    private UserBean userBean;
    private AddBabyListener listener;

    public AddBabyTask(String _url, UserBean _userBean, AddBabyListener _listenter) {
        this.url = _url;
        this.userBean = _userBean;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        // Values are typed Object because the map mixes text fields with a File for the image.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bondPhone", userBean.getBondPhone());
        // The user must already hold a BabyBean; a null here fails on the next line.
        BabyBean babyBean = userBean.getBabyBean();
        params.put("babyNick", babyBean.getBabyNick());
        // The sex code is turned into text by concatenation, so 1 becomes "1".
        params.put("babySex", babyBean.getBabySex() + "");
        params.put("birthday", babyBean.getBirthday());
        // 如果有头像就需要上传
        String fileName = babyBean.getImgPath();
        // With a null image path no imageFile entry is added and the request carries only the four
        // text fields.
        if (fileName != null) {
            File file = new File(babyBean.getImgPath());
            params.put("imageFile", file);
        }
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

    public interface AddBabyListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
