/*
 * Builds JSON strings of extra tracking parameters. buildCourseParams merges a course id, a class
 * id and the current account's puid into caller-supplied JSON, and buildSourceJson wraps a single
 * source tag. Both serialize through NBSJSONObjectInstrumentation and return an empty string
 * instead of throwing when JSON handling fails.
 */
package app.course.track;

import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.base2.util.StringUtils2;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CourseJsonParams {

    /**
     * 构建业务自定义的json信息，拼装courseid、classid及uid字段
     */
    public static String buildCourseParams(String courseId, String classId, String customJson) {
        JSONObject jsonObject = null;
        // Malformed customJson is only printed; jsonObject stays null and is replaced by an empty
        // object below, so the three keys are still sent.
        if (StringUtils2.isNotEmpty(customJson)) {
            try {
                jsonObject = new JSONObject(customJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        try {
            // put overwrites keys of the same name, so customJson {"courseid":"a","x":1} with
            // courseId "b" yields courseid "b" and keeps x.
            jsonObject.put("courseid", courseId);
            jsonObject.put("classid", classId);
            jsonObject.put("uid", AccountManager.getInstance().getCurrentAccount().getPuid());
            if (jsonObject instanceof JSONObject) {
                return NBSJSONObjectInstrumentation.toString(jsonObject);
            } else {
                return jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String buildSourceJson(String source) {
        // An empty source yields "" rather than an object holding an empty _from_ value.
        if (StringUtils2.isNotEmpty(source)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("_from_", source);
                return NBSJSONObjectInstrumentation.toString(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}
