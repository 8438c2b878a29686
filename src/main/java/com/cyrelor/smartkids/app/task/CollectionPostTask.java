/*
 * Adds a post to the user's collection on the server and passes the JSON reply or the failure to a
 * CollectionPostListener. getResult posts the post id and type through
 * HttpOption.getResponseForPost and returns the reply string; the callbacks only forward.
 */
package com.cyrelor.smartkids.app.task;

import com.cyrelor.smartkids.common.task.BaseHttpTask;
import com.cyrelor.smartkids.common.util.HttpOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏帖子
 * 
 */
public class CollectionPostTask extends BaseHttpTask {

    private String url;
    private long postId;
    private int postType;
    private CollectionPostListener listener;

    public CollectionPostTask(String _url, long _postId, int _postType, CollectionPostListener _listenter) {
        this.url = _url;
        this.postId = _postId;
        this.postType = _postType;
        this.listener = _listenter;
    }

    @Override
    protected String getResult() {
        Map<String, String> params = new HashMap<String, String>();
        // Both numbers go as decimal strings, so postId 1024 and postType 2 are sent as "1024" and
        // "2".
        params.put("postId", postId + "");
        params.put("postType", postType + "");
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

    public interface CollectionPostListener {
        public void doSuccess(JSONObject json) throws JSONException;

        public void doFailure();
    }
}
