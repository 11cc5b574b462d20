package com.valrovan.sdk.jsbridge.dto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from a page: {"funcName":"...","params":[...],"callbackFunc":"..."}.
 */
public class CallNativeRequest {

    private String funcName;
    private String[] params;
    private String callbackFunc;

    public CallNativeRequest(String funcName, String[] params, String callbackFunc) {
        this.funcName = funcName;
        this.params = params;
        this.callbackFunc = callbackFunc;
    }

    /**
     * Missing params give an empty array and each param is passed as text (null becomes "").
     *
     * @return the request, or null when the text is not a JSON object
     */
    public static CallNativeRequest fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.optJSONArray("params");
            String[] params = new String[array == null ? 0 : array.length()];
            for (int i = 0; i < params.length; i++) {
                params[i] = array.isNull(i) ? "" : String.valueOf(array.get(i));
            }
            String callbackFunc = object.isNull("callbackFunc") ? null : object.optString("callbackFunc");
            return new CallNativeRequest(object.optString("funcName"), params, callbackFunc);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getFuncName() {
        return funcName;
    }

    public String[] getParams() {
        return params;
    }

    public String getCallbackFunc() {
        return callbackFunc;
    }
}
