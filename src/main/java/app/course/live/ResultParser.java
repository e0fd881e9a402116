/*
 * Reads JSON reply strings from course-management calls into plain values. parseAuthorities
 * returns a CourseAuthority list taken from the data array. The apply methods instead work on a
 * Result whose raw data the caller has already set, and change its status, message and sometimes
 * an integer data value in place. Each apply method reads one reply shape: result/data/errorMsg,
 * result/msg/data with activityTranMode, SimpleData through Gson, or status/msg.
 * CourseManageRepository pairs each endpoint with one of them.
 */
package app.course.live;

import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; each method works only on its argument and the Gson from GsonProvider.
 */
@NBSInstrumented
public class ResultParser {

    public List<CourseAuthority> parseAuthorities(final String data) {
        List<CourseAuthority> course = new ArrayList<>();
        // Returns the empty list when data is empty, has no data array, or is not valid JSON; only
        // JSONException is caught, so a Gson mapping error escapes.
        if (StringUtils3.isEmpty(data)) {
            return course;
        }
        try {
            JSONObject jsonObject1 = new JSONObject(data);
            JSONArray jsonArray = jsonObject1.optJSONArray("data");
            // data must be a JSON array; an object or a string there gives null and keeps the
            // empty list.
            if (jsonArray != null) {
                String dataString = !(jsonArray instanceof JSONArray) ? jsonArray.toString()
                        : NBSJSONArrayInstrumentation.toString(jsonArray);
                Gson gson = GsonProvider.getGson();
                Type type = new TypeToken<List<CourseAuthority>>() {
                }.getType();
                // The array is written back to text and mapped with a List<CourseAuthority>
                // TypeToken so the elements become CourseAuthority objects.
                course = (List<CourseAuthority>) (!(gson instanceof Gson) ? gson.fromJson(dataString, type)
                        : NBSGsonInstrumentation.fromJson(gson, dataString, type));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }


    /**
     * 转移data中结构化的数据
     */
    public void applyTaskStatus(Result result) {
        final String data = result.getRawData();
        // A blank raw string leaves the Result exactly as the caller built it.
        if (StringUtils3.isBlank(data)) {
            return;
        }
        try {
            JSONObject jsonObject1 = new JSONObject(data);
            int resultStatus = jsonObject1.optInt("result");
            // The raw result number becomes the status without being mapped to 0 or 1, so
            // {"result":2} gives status 2 and takes the errorMsg branch.
            result.setStatus(resultStatus);
            if (resultStatus == 1) {
                // data is read as an integer and is 0 when it is missing or not numeric.
                result.setData(jsonObject1.optInt("data"));
            } else {
                String errorMsg = jsonObject1.optString("errorMsg");
                result.setMessage(errorMsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void applyActivityMode(Result result) {
        final String data = result.getRawData();
        // Empty raw data returns with no changes to the Result.
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject1 = new JSONObject(data);
            int resultStatus = jsonObject1.optInt("result");
            String msg = jsonObject1.optString("msg");
            JSONObject dataJson = jsonObject1.optJSONObject("data");
            // Reads activityTranMode before checking result; a missing or non-object "data" gives
            // 0.
            int activityTranMode = dataJson != null ? dataJson.optInt("activityTranMode") : 0;
            // {"result":1,"msg":"ok","data":{"activityTranMode":2}} gives status 1, message ok and
            // data 2; any other result gives status 0 with errorMsg and leaves the data as it was.
            if (resultStatus == 1) {
                result.setStatus(1);
                result.setMessage(msg);
                result.setData(activityTranMode);
            } else {
                String errorMsg = jsonObject1.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * There is no empty check: Gson returns null for a null or empty string, which leaves the
     * Result untouched, while a syntax error is caught and sets status 0 with the exception's
     * message.
     */
    public void applySimpleData(Result result) {
        try {
            Gson gson = GsonProvider.getGson();
            String rawData = result.getRawData();
            SimpleData simpleData = !(gson instanceof Gson) ? gson.fromJson(rawData, SimpleData.class)
                    : NBSGsonInstrumentation.fromJson(gson, rawData, SimpleData.class);
            if (simpleData != null) {
                if (simpleData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(simpleData.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(simpleData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }

    /**
     * Unlike MissionResponseParser.parseSaveResult, copies msg unchanged in both outcomes, so a
     * missing msg gives an empty message, and a missing status gives 0.
     */
    public void applySaveStatus(Result result) {
        final String data = result.getRawData();
        if (StringUtils3.isBlank(data)) {
            return;
        }
        try {
            JSONObject jsonObject1 = new JSONObject(data);
            boolean status = jsonObject1.optBoolean("status");
            String message = jsonObject1.optString("msg");
            result.setStatus(status ? 1 : 0);
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
