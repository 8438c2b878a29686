/*
 * Runs getResult off the main thread, then on the main thread parses the returned string as JSON
 * and routes it to doFaild or doSuccess.
 */
package com.cyrelor.smartkids.common.task;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpTask extends AsyncTask<Void, Void, String> {
	
	@Override  
    protected String doInBackground(Void... params) {  
		return this.getResult();
    }  
	
	
    protected abstract String getResult();

	
	
	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			// A null response is replaced by a body that the check below treats as failure.
			result = "{\"code\":\"0\",\"context\":\"0\"}";
		}
		try {
			Log.i("result", result);
			/**将数据转化为json格式*/
			JSONObject jsonData = new JSONObject(result);
			// Failure only when both fields are the string "0"; a numeric 0 is not equal to "0"
			// and counts as success. A missing field or invalid JSON throws and also ends in
			// doFaild.
			if ("0".equals(jsonData.get("code"))&&"0".equals(jsonData.get("context"))) {
				doFaild();
			}else {
				//成功
				doSuccess(jsonData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			doFaild();
		}
	}

	
	
	
	protected abstract void doSuccess(JSONObject result) throws JSONException;

	
	
	protected abstract void doFaild();
	
}
