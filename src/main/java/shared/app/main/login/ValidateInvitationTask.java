package shared.app.main.login;

import android.content.Context;

import com.elnoren.download.MyAsyncTask;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.gartetor.to.TMsgNew;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.async.AsyncCallback;
import app.util2.AppConfig;
import app.util2.HttpUtils2;

/**
 * Sends a value asked for by an invitation code (the code, the account type and the value the
 * user typed) and reports the server's answer as a TMsgNew. Result 4 carries the next field to
 * fill in as a ValidInvitationCodeResult in msg.
 */
public class ValidateInvitationTask extends MyAsyncTask<String, Void, TMsgNew> {
    public Context context;
    public AsyncCallback listener;

    public ValidateInvitationTask(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public TMsgNew doInBackground(String... params) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("invitecode", params[0]));
        pairs.add(new BasicNameValuePair("accountType", params[1]));
        pairs.add(new BasicNameValuePair("value", params[2]));
        pairs.add(new BasicNameValuePair("version", AppConfig.versionName));
        String response = HttpUtils2.doGet(ApiUrls.verifyIncodeUrl(pairs));
        TMsgNew msgNew = new TMsgNew();
        if (response == null) {
            // No answer: result 0 without a message, so the caller shows its own failure text.
            msgNew.setResult(0);
            return msgNew;
        }
        try {
            JSONObject object = new JSONObject(response);
            msgNew.setResult(object.optInt("result"));
            msgNew.setMsgOk(object.optString("msgOk", null));
            msgNew.setErrorMsg(object.optString("errorMsg", null));
            msgNew.setErrorCode(object.has("errorCode") ? object.optString("errorCode") : null);
            JSONObject msg = object.optJSONObject("msg");
            // Only result 4 sends the next field to fill in; other payloads are not read.
            if (msgNew.getResult() == 4 && msg != null) {
                msgNew.setMsg(new Gson().fromJson(msg.toString(), ValidInvitationCodeResult.class));
            }
        } catch (JSONException e) {
            msgNew.setResult(0);
        }
        return msgNew;
    }

    @Override
    public void onPostExecute(TMsgNew result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public void setCallback(AsyncCallback l) {
        this.listener = l;
    }
}
