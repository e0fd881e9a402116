/*
 * Converts the raw body of invite-code requests into an InviteCodeResult. The body is read to a
 * string first. Parsing then runs inside TaskRunner.runOrDefault, with a fresh empty
 * InviteCodeResult as the default argument. Inside the task, result and sysid are copied for every
 * response. Which of msg, data, errorCode and errorMsg follow depends on the result value. Any
 * data object is turned back into JSON text and mapped to InviteCodeResultData through
 * GsonFactory.
 */
package app.invitecode.popup;

import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResultData;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.json.GsonFactory;
import app.net.retrofit.ResponseParser;
import app.util.ResultCallable;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class InviteCodeResultParser extends ResponseParser<InviteCodeResult> {

    @Override
    public InviteCodeResult parse(ResponseBody responseContent) throws IOException {
        // string() reads the whole body and consumes it, so it is read once here, outside the
        // task, and the callable captures the text.
        String json = responseContent.string();
        return TaskRunner.runOrDefault(new InviteCodeResult(),new ResultCallable<InviteCodeResult>() {
            @Override
            public InviteCodeResult run() throws Throwable {
                InviteCodeResult result = new InviteCodeResult();
                JSONObject jsonObject = new JSONObject(json);
                // optInt yields 0 when result is missing or not numeric, which lands in the
                // default branch.
                int type = jsonObject.optInt("result");
                result.setResult(type);
                result.setSysid(jsonObject.optString("sysid"));
                JSONObject jsonData;
                // results 1, 2, 4, 5 and 6 carry a data object, unknown results carry an error
                switch (type) {
                    case 1:
                    case 2:
                        result.setMsg(jsonObject.optString("msg"));
                        jsonData = jsonObject.optJSONObject("data");
                        // The instanceof test chooses between plain toString and the
                        // instrumentation helper to serialize the data object before Gson maps it.
                        result.setData(GsonFactory.fromJson(!(jsonData instanceof JSONObject) ? jsonData.toString()
                                : NBSJSONObjectInstrumentation.toString(jsonData), InviteCodeResultData.class));
                        break;
                    // Result 3 stores only the message and leaves data unset.
                    case 3:
                        result.setMsg(jsonObject.optString("msg"));
                        break;
                    // Result 4 takes data but no message.
                    case 4:
                        jsonData = jsonObject.optJSONObject("data");
                        result.setData(GsonFactory.fromJson(!(jsonData instanceof JSONObject) ? jsonData.toString()
                                : NBSJSONObjectInstrumentation.toString(jsonData), InviteCodeResultData.class));
                        break;
                    case 5:
                        result.setMsg(jsonObject.optString("msg"));
                        jsonData = jsonObject.optJSONObject("data");
                        result.setData(GsonFactory.fromJson(!(jsonData instanceof JSONObject) ? jsonData.toString()
                                : NBSJSONObjectInstrumentation.toString(jsonData), InviteCodeResultData.class));
                        break;
                    case 6:
                        result.setMsg(jsonObject.optString("msg"));
                        jsonData = jsonObject.optJSONObject("data");
                        result.setData(GsonFactory.fromJson(!(jsonData instanceof JSONObject) ? jsonData.toString()
                                : NBSJSONObjectInstrumentation.toString(jsonData), InviteCodeResultData.class));
                        break;
                    // Besides unknown values, this branch also covers result 0. Here msg is an
                    // object carrying data, not text. It is mapped only when present and non-empty
                    // once serialized; otherwise data is set to null.
                    default:
                        // A missing errorCode becomes 0, which handleError treats as a generic
                        // error.
                        result.setErrorCode(jsonObject.optInt("errorCode"));
                        result.setErrorMsg(jsonObject.optString("errorMsg"));
                        JSONObject msg = jsonObject.optJSONObject("msg");
                        String msgJson = null;
                        if (msg != null) {
                            msgJson = !(msg instanceof JSONObject) ? msg.toString()
                                    : NBSJSONObjectInstrumentation.toString(msg);
                        }
                        result.setData(StringUtils2.isNotEmpty(msgJson)
                                ? GsonFactory.fromJson(msgJson, InviteCodeResultData.class) : null);
                }
                return result;
            }
        });
    }


}
