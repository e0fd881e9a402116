/*
 * Fetches the newest approval entry for a user over HTTP on a background thread and reports it
 * through ApprovalCallback on the main thread. doInBackground builds the URL from userId,
 * sessionKey and approveType, parses the reply, and on each path sets approvalInfo or
 * errorMessage. onPostExecute reads whichever one the boolean result selects. The setters change
 * fields that doInBackground reads, so they take effect only if called before the task runs.
 */
package office.approval;

import android.os.AsyncTask;

import com.elnoren.mobile.mobileoa.approval.ApprovalInfo;

import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.cache.store.Logger2;
import app.json.GsonFactory;

import org.json.JSONObject;

/**
 * 获取最新的审批信息
 */
public class ApprovalFetchTask extends AsyncTask<String, Integer, Boolean> {
    public ApprovalCallback callback;
    public String errorMessage;
    public ApprovalInfo approvalInfo;
    public String userId;
    public String sessionKey;
    public int approveType;

    public ApprovalFetchTask(ApprovalCallback callback, String userId, String sessionKey, int approveType) {
        this.callback = callback;
        this.userId = userId;
        this.sessionKey = sessionKey;
        this.approveType = approveType;
    }

    public void setCallback(ApprovalCallback callback) {
        this.callback = callback;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setApproveType(int approveType) {
        this.approveType = approveType;
    }

    //Before doInBackground
    @Override
    public void onPreExecute() {
    }

    @Override
    public Boolean doInBackground(String... params) {
        String url = ApprovalUrls.build(userId, sessionKey, approveType);
        String result = HttpUtils2.get(url);
        Logger2.getLogger().i("aaa", result);
        // An empty body sets errorMessage and fails without parsing.
        if (StringUtils3.isEmpty(result)) {
            errorMessage = "服务器数据有误";
            return false;
        }
        try {
            JSONObject object = new JSONObject(result);
            // Success needs success true and a data string whose JSON has a non-empty
            // approveNewest; that value is then mapped to ApprovalInfo with Gson.
            if (object.has("success") && object.getBoolean("success")) {
                String data = object.getString("data");
                JSONObject object1 = new JSONObject(data);
                if (object1.has("approveNewest") && !StringUtils3.isEmpty(object1.getString("approveNewest"))) {
                    String message = object1.getString("approveNewest");
                    approvalInfo = GsonFactory.fromJson(message, ApprovalInfo.class);
                } else {
                    errorMessage = "内容数据为空";
                    return false;
                }
            } else {
                errorMessage = "获取失败";
                return false;
            }
        } catch (Exception e) {
            // Any JSON or Gson failure, such as a missing data key, ends here with the parse error
            // message.
            errorMessage = "解析错误";
            return false;
        }
        return true;
    }

    //main thread from doInBackground
    @Override
    public void onPostExecute(Boolean result) {
        // With no callback the result is dropped; otherwise exactly one of the two callbacks runs.
        if (result && callback != null) {
            callback.onApprovalLoaded(approvalInfo);
        } else if (callback != null && !result) {
            callback.onApprovalError(errorMessage);
        }


    }
}
