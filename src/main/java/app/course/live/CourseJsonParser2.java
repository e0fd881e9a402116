/*
 * Turns raw JSON response strings into course-side models. It uses org.json to walk the response
 * envelope and a shared Gson instance to map each payload object. Every parse method reads the
 * top-level "data" array: course and QR code parsing take only its first element, while the
 * authority list maps the whole array. Parse errors from org.json are printed and swallowed, so
 * callers get null, an empty list or a default result rather than an exception.
 */
package app.course.live;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;

import app.base.lifecycle.AppLifecycleManager;
import app.imaging.GsonProvider;
import com.google.gson.reflect.TypeToken;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseJsonParser2 {

    public CourseJsonParser2() {
    }

    /**
     * Returns null for empty input or for a response that carries an "error" key. Otherwise it
     * returns a Data whose result stays 0, unless a first course element is mapped, in which case
     * the result becomes 1 and the course is attached.
     */
    public Data<Course> parseCourse(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        Data<Course> data = new Data();
        data.setResult(0);
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("error")) {
                return null;
            }
            JSONArray dataArray = object.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                // The same first element is read twice: once as a JSONObject to reach the nested
                // "clazz" block, and once as text for Gson to map the course fields.
                JSONObject dataObject = (JSONObject) dataArray.get(0);
                Course course = GsonProvider.getGson().fromJson(dataArray.get(0).toString(), Course.class);
                if (course != null) {
                    JSONObject clazzObject = dataObject.optJSONObject("clazz");
                    if (clazzObject != null) {
                        // optString gives an empty string when "clazz" has no "data" key, and Gson
                        // then returns null. The next check turns that into an empty list, so
                        // clazzList is empty rather than null whenever a "clazz" object exists.
                        String jsonClazzList = clazzObject.optString("data");
                        List<Clazz> clazzs = GsonProvider.getGson().fromJson(jsonClazzList, new TypeToken<List<Clazz>>() {
                                                                           }.getType());
                        if (clazzs == null) {
                            clazzs = new ArrayList<Clazz>();
                        }
                        course.clazzList = new ArrayList<Clazz>();
                        course.clazzList.addAll(clazzs);
                    }
                    data.setResult(1);
                    data.setData(course);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Starts from an empty list, so empty input or a response without "data" yields no authorities
     * instead of null.
     */
    public List<CourseAuthority> parseAuthorityList(String json) {
        List<CourseAuthority> data = new ArrayList<CourseAuthority>();
        if (StringUtils3.isEmpty(json)) {
            return data;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray dataArray = object.optJSONArray("data");
            if (dataArray != null) {
                data = GsonProvider.getGson().fromJson(dataArray.toString(), new TypeToken<List<CourseAuthority>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Maps only the first element of "data". The result is null when the input is empty, the array
     * is absent or empty, or the JSON is malformed.
     */
    public CourseQrCode parseQrCode(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        CourseQrCode qrCode = null;
        try {
            JSONObject data = new JSONObject(json);
            JSONArray dataArray = data.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                qrCode = GsonProvider.getGson().fromJson(dataArray.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qrCode;
    }

    /**
     * DataParser fills in the status fields from the raw text, using the application context taken
     * from the lifecycle manager.
     */
    public Result parseResult(String json) {
        Result result = new Result();
        result.setRawData(json);
        DataParser.parseResultStatus(AppLifecycleManager.getInstance().getApplication(), result);
        return result;
    }
}
