package app.popup2;

import android.text.TextUtils;

import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.gartetor.loader.Result;

import app.imaging.GsonProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a Result from the raw text of a class management answer, {"result":1,"msg":"...",
 * "data":{...}}: the status from result, the message from msg (errorMsg when msg is empty) and the
 * data as the class or group it describes. Unreadable text leaves the status 0.
 */
public class ResultHelper {

    private static final ResultHelper instance = new ResultHelper();

    public static ResultHelper getInstance() {
        return instance;
    }

    /**
     * A class detail answer: data becomes a ClassManageInfo with its groups.
     */
    public void parseClassInfo(Result result) {
        JSONObject data = readHead(result);
        if (result.getStatus() == 1 && data != null) {
            result.setData(GsonProvider.getGson().fromJson(data.toString(), ClassManageInfo.class));
        }
    }

    /**
     * Same as {@link #parseClassInfo(Result)}.
     */
    public void parse(Result result) {
        parseClassInfo(result);
    }

    /**
     * Same as {@link #parseClassInfo(Result)}.
     */
    public void setResult(Result result) {
        parseClassInfo(result);
    }

    /**
     * A create-group answer: data becomes the new ClassManageGroup; it takes the name it was
     * created with when the answer carries none.
     */
    public void parseResult(Result result, String groupName) {
        JSONObject data = readHead(result);
        if (result.getStatus() == 1) {
            ClassManageGroup group = data == null ? new ClassManageGroup()
                    : GsonProvider.getGson().fromJson(data.toString(), ClassManageGroup.class);
            if (TextUtils.isEmpty(group.getGroupName())) {
                group.setGroupName(groupName);
            }
            result.setData(group);
        }
    }

    private JSONObject readHead(Result result) {
        result.setStatus(0);
        if (TextUtils.isEmpty(result.getRawData())) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result.getRawData());
            result.setStatus(json.optInt("result") == 1 ? 1 : 0);
            String msg = json.optString("msg");
            result.setMessage(TextUtils.isEmpty(msg) ? json.optString("errorMsg") : msg);
            return json.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
