/*
 * Carries the outcome of one HTTP request: the caller's extra map and request uid, the HTTP
 * status, and a response body parsed as JSON with errcode, errmsg and data fields.
 * setHttpResponseString keeps the raw text, then fills resultCode, errMsg and data from it. If
 * parsing fails, it logs through Logger2 and clears data. Getters read these fields back, and
 * getJsonObject and getString look up keys inside data, returning null when the lookup cannot
 * succeed.
 */
package app.http.model;

import android.util.Log;

import app.logging.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult {
    public static final String TAG = "RKHttpResult";

    public static final String ERRCODE_KEY = "errcode";
    public static final String ERRMSG_KEY = "errmsg";
    public static final String DATA_KEY = "data";

    public Map<String, Object> extraData = new HashMap<>();
    /**
     * Both codes start at -1 and keep it until setHttpCode, setResultCode or a parsed response
     * replaces them.
     */
    public int httpCode = -1;// http请求结果状态
    public int resultCode = -1;// 数据部分的请求结果状态
    public String requesterId;// 请求uid
    public String errMsg = null;

    public JSONObject data;

    public String responseString;

    public HttpResult(Map<String, Object> extraData, String requestUid) {
        this.extraData = extraData;
        this.requesterId = requestUid;
    }

    public void setHttpCode(int code){
        this.httpCode = code;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setHttpResponseString(String string) {
        // The raw text is stored before parsing, so getResponseString still returns it when
        // parsing fails.
        this.responseString = string;
        try {
            JSONObject jsonObject = new JSONObject(string);
            // getInt throws when errcode is missing or not numeric, jumping to the catch with
            // resultCode and errMsg unchanged. If data exists but is not an object, getJSONObject
            // throws after resultCode and errMsg were already set, so only data is cleared.
            this.resultCode = jsonObject.getInt(ERRCODE_KEY);
            // When errmsg is absent, optString yields an empty string instead of throwing.
            this.errMsg = jsonObject.optString(ERRMSG_KEY, "");
            this.data = jsonObject.has(DATA_KEY) ? jsonObject.getJSONObject(DATA_KEY) : null;
        } catch (JSONException e) {

            Logger2.log(Log.ERROR, TAG, String.format("setHttpResponseString--execute failed, failed info: parse json string error, json string: %s" +
                            "---exception info: %s",
                    string, e.getMessage()));
            // Clearing data means a failed parse never leaves an object from an earlier response
            // in place.
            this.data = null;
        }
    }

    public String getResponseString() {
        return this.responseString;
    }

    /**
     * 获取请求UID
     */
    public String getRequesterId() {
        return requesterId;
    }

    /**
     * 获取解析后的JSONObject
     */
    public JSONObject getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * 返回此类的字符串描述
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (extraData != null && extraData.size() > 0) {
            // With entries a=1 and b=2 in that iteration order, this builds ", extraData[a=1,b=2]"
            // once the trailing comma is removed. A null or empty map adds nothing.
            sb.append(", extraData[");
            for (String key : extraData.keySet()) {
                sb.append(key).append("=").append(extraData.get(key)).append(",");
            }
            //去掉最后面的“,”
            sb.deleteCharAt(sb.length() - 1);
            sb.append("]");
        }

        StringBuffer stringBuffer = new StringBuffer().append(TAG).append("{")
                .append("requesterId=").append(requesterId)
                .append(", httpCode=").append(httpCode)
                .append(", resultCode=").append(resultCode)
                .append(", errMsg=").append(errMsg)
                .append(", respJsonObj=").append(data)
                .append(sb).append("}");

        return stringBuffer.toString();
    }

    /**
     * 根据key获取JSONObject
     */
    public JSONObject getJsonObject(String key) {
        // getJSONObject throws when the key is missing or its value is not an object. That case
        // and a null data both give null.
        try {
            if (data != null) {
                return data.getJSONObject(key);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 根据key获取String
     */
    public String getString(String key) {
        // getString turns a non-string value such as a number into its text. A missing key or a
        // null data gives null.
        try {
            if (data != null) {
                return data.getString(key);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 返回错误信息
     */
    public String getErrMsg() {
        return errMsg;
    }

    /**
     * 返回传入的额外信息
     */
    public Map<String, Object> getExtraData() {
        return extraData;
    }

    /**
     * 返回http代码
     */
    public int getHttpCode() {
        return httpCode;
    }
}
