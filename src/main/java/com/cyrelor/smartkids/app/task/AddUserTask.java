/*
 * Sends a registration or third-party login for a user to the server and passes the JSON reply or
 * the failure to an AddUserListener. getResult copies the phone, security code, password, open id,
 * account type and nickname from the UserBean into a string form and returns the string from
 * HttpOption.getResponseForPost; the callbacks only forward to the listener.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加用户
 * 
 */
public class AddUserTask extends BaseHttpTask {

    private String url;
    private UserBean userBean;
    private AddUserListener listener;

    public AddUserTask(String _url, UserBean _userBean, AddUserListener _listenter) {
        this.url = _url;
        this.userBean = _userBean;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        Map<String, String> params = new HashMap<String, String>();
        //注册账户信息
        if (CommonUtil.isNotStr(userBean.getRegisterPhone())) {
            params.put("registerPhone", userBean.getRegisterPhone());
        }
        if (CommonUtil.isNotStr(userBean.getSecurity())) {
            params.put("security", userBean.getSecurity());
        }
        if (CommonUtil.isNotStr(userBean.getPassword())) {
            params.put("password", userBean.getPassword());
        }
        if (CommonUtil.isNotStr(userBean.getUserOpenId())){
        	params.put("userOpenId",userBean.getUserOpenId());
        }
        if(userBean.getAccountType()!=0||userBean.getAccountType()!=1){
        	params.put("accountType", userBean.getAccountType()+"");	
        }
        //第3方账户信息
        params.put("nick", userBean.getUserNick());
        // nick is put with no check, so a null nickname is still stored under that key, which a
        // HashMap allows, before the map is posted.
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

    public interface AddUserListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
