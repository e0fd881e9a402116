/*
 * Turns raw reply strings from mission, group-activity and save endpoints into Result objects with
 * status 1 for success or 0 otherwise, a message, and sometimes deserialized data. Each parse
 * method stores the raw string and status 0 first, and returns that Result as it stands when the
 * string is empty. No method returns null, though some let Gson errors escape. Two reply shapes
 * are read: result/msg/data/errorMsg and status/messages, and parseMissionTaskByType picks between
 * them by its type argument. createParameterizedType lets parseTData give Gson a generic TData
 * type.
 */
package app.course.live;

import com.elnoren.libhtmleditor.bean.EditorDataInfo;
import com.elnoren.mobile.fanya.GroupActiveData;
import com.elnoren.mobile.fanya.MissionTask;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.base2.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; each method depends only on its argument and the Gson from GsonProvider.
 */
@NBSInstrumented
public class MissionResponseParser {
    /**
     * Parses a TData response whose data is a list of EditorDataInfo.
     */
    public Result parseTData(String data) {
        Result result = new Result<>();
        try {
            result.setRawData(data);
            result.setStatus(0);
            // Empty input returns with status 0 and no data.
            if (StringUtils2.isEmpty(data)) {
                return result;
            }
            // The TypeToken captures ArrayList<EditorDataInfo>, and createParameterizedType wraps
            // it so Gson sees TData<ArrayList<EditorDataInfo>> and builds typed list elements
            // rather than generic maps.
            Type type = new TypeToken<ArrayList<EditorDataInfo>>() {
            }.getType();
            Type type2 = createParameterizedType(TData.class, type);
            Gson gson1 = GsonProvider.getGson();
            TData data2 = (TData) (!(gson1 instanceof Gson) ? gson1.fromJson(data, type2)
                    : NBSGsonInstrumentation.fromJson(gson1, data, type2));
            // A null from Gson, as for a body of just null, keeps status 0; any exception is
            // caught and leaves status 0 with the raw data already set.
            if (data2 != null) {
                result.setData(data2);
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解析GroupActiveData相关内容
     */
    public Result parseGroupActive(String data) {
        Result result = new Result<MissionTask>();
        result.setRawData(data);
        result.setStatus(0);
        if (StringUtils2.isEmpty(data)) {
            return result;
        }
        try {
            // Only JSONException is caught, so a data object that Gson rejects escapes to the
            // caller instead of giving status 0.
            JSONObject jsonObject1 = new JSONObject(data);
            int resultStatus = jsonObject1.optInt("result");
            String msg = jsonObject1.optString("msg");
            JSONObject dataJsonObject = jsonObject1.optJSONObject("data");
            if (resultStatus == 1) {
                Gson gson = GsonProvider.getGson();
                // The data object is written back to JSON text so Gson can map it onto
                // GroupActiveData; a missing or non-object data gives null.
                String dataString = dataJsonObject == null ? null
                        : !(dataJsonObject instanceof JSONObject) ? dataJsonObject.toString()
                        : NBSJSONObjectInstrumentation.toString(dataJsonObject);
                GroupActiveData data1 = dataString == null ? null
                        : !(gson instanceof Gson) ? gson.fromJson(dataString, GroupActiveData.class)
                        : NBSGsonInstrumentation.fromJson(gson, dataString, GroupActiveData.class);
                // A success reply without data still returns status 1, with a placeholder
                // GroupActiveData carrying a fixed success message, so getData is not null on
                // success.
                if (data1 == null) {
                    data1 = new GroupActiveData();
                    data1.setMessage("保存成功");
                }
                result.setStatus(1);
                result.setMessage(msg);
                result.setData(data1);
            } else {
                // Failure text comes from errorMsg, not msg: {"result":0,"msg":"a","errorMsg":"b"}
                // gives status 0 with message b.
                String errorMsg = jsonObject1.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Result parseMissionTask(String data) {
        Result result = new Result<MissionTask>();
        result.setRawData(data);
        result.setStatus(0);
        if (StringUtils2.isEmpty(data)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int resultStatus = jsonObject.optInt("result");
            if (resultStatus == 1) {
                // data is taken as text, so a nested object arrives as its JSON string and a
                // string value arrives as is.
                String dataString = jsonObject.optString("data");
                // A success reply whose data is missing or empty keeps status 0 with no message.
                if (!StringUtils3.isEmpty(dataString)) {
                    Gson gson = GsonProvider.getGson();
                    MissionTask missionTask = !(gson instanceof Gson) ? gson.fromJson(dataString, MissionTask.class)
                            : NBSGsonInstrumentation.fromJson(gson, dataString, MissionTask.class);
                    result.setData(missionTask);
                    result.setStatus(1);
                }
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                // Falls back to a fixed error message when errorMsg is absent or empty, so this
                // failure branch always sets text.
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "获取任务出错";
                }
                result.setStatus(0);
                result.setMessage(errorMsg);
            }

        } catch (Exception ex) {
            // The broad catch also covers Gson failures, which leave status 0 and no data because
            // setData and setStatus come after fromJson.
            ex.printStackTrace();
        }
        return result;

    }

    /**
     * Reads the status/messages shape and, on status 1, maps the whole body, not a nested field,
     * onto MissionTask; the messages text is copied in both outcomes.
     */
    public Result parseMissionTaskWithStatus(String data) {
        Result result = new Result<MissionTask>();
        result.setRawData(data);
        result.setStatus(0);

        if (StringUtils2.isEmpty(data)) {
            return result;
        }

        try {
            JSONObject obj = new JSONObject(data);
            int status = obj.optInt("status");
            String message = obj.optString("messages");
            if (status == 1) {
                Gson gson = GsonProvider.getGson();
                MissionTask missionTask = !(gson instanceof Gson) ? gson.fromJson(data, MissionTask.class)
                        : NBSGsonInstrumentation.fromJson(gson, data, MissionTask.class);
                result.setStatus(1);
                result.setMessage(message);
                result.setData(missionTask);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 解析保存结果
     */
    public Result parseSaveResult(String data) {
        Result result = new Result<String>();
        result.setRawData(data);
        result.setStatus(0);
        if (StringUtils2.isEmpty(data)) {
            return result;
        }
        try {
            JSONObject jsonObject1 = new JSONObject(data);
            // status must be true, as a boolean or the string true, to succeed; a missing field
            // counts as false.
            boolean resultStatus = jsonObject1.optBoolean("status", false);
            String msg = jsonObject1.optString("msg");
            // The fallback covers only the failure message, since success always reports the fixed
            // success text and ignores msg; {"status":false} gives status 0 with the fallback
            // text.
            if (StringUtils3.isEmpty(msg)) {
                msg = "保存失败";
            }
            if (resultStatus) {
                result.setMessage("保存成功");
                result.setStatus(1);
            } else {
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the body onto SimpleData: result 1 gives status 1 with msg, any other result gives
     * status 0 with errorMsg, and a null SimpleData leaves status 0 with no message.
     */
    public Result parseSimpleData(String data) {
        Result result = new Result();
        result.setRawData(data);
        result.setStatus(0);
        if (StringUtils2.isEmpty(data)) {
            return result;
        }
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
            // Any exception, including a Gson syntax error, ends with status 0 and no message,
            // unlike ResultParser.applySimpleData, which copies the exception message.
            result.setStatus(0);
        }
        return result;
    }

    /**
     * 解析 status / messages 格式的结果
     */
    public Result parseStatusMessage(String data) {
        Result result = new Result();
        result.setRawData(data);
        result.setStatus(0);
        if (StringUtils2.isEmpty(data)) {
            return result;
        }
        try {
            JSONObject obj = new JSONObject(data);
            // optInt gives 0 for a missing or boolean status, so {"status":true,"messages":"m"}
            // gives status 0 with message m; only the number 1 or the string "1" succeeds.
            int status = obj.optInt("status");
            String message = obj.optString("messages");
            // messages is copied whatever the outcome, so success and failure differ only in
            // status.
            if (status == 1) {
                result.setStatus(1);
                result.setMessage(message);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a ParameterizedType from a raw class and argument types, with no owner type, so a
     * generic type can be put together at runtime; getActualTypeArguments returns the varargs
     * array itself without copying.
     */
    public static ParameterizedType createParameterizedType(final Class<?> clazz, final Type... types) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return types;
            }

            @Override
            public Type getRawType() {
                return clazz;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * 解析任务内容
     *
     * @param type 为1时按 result/msg/data 格式解析，否则按 status/messages 格式解析
     */
    public Result parseMissionTaskByType(int type, String data) {
        Result result = new Result<MissionTask>();
        result.setRawData(data);
        result.setStatus(0);
        if (StringUtils2.isEmpty(data)) {
            return result;
        }
        // Any type other than 1, such as 0 or 2, takes the status/messages branch below.
        if (type == 1) {
            try {
                JSONObject jsonObject1 = new JSONObject(data);
                int resultStatus = jsonObject1.optInt("result");
                String msg = jsonObject1.optString("msg");
                JSONObject dataJsonObject = jsonObject1.optJSONObject("data");
                // Unlike parseGroupActive, a success reply with no data object counts as failure:
                // {"result":1,"msg":"ok"} gives status 0 with message ok, and failures report msg
                // rather than errorMsg.
                if (resultStatus == 1 && dataJsonObject != null) {
                    Gson gson = GsonProvider.getGson();
                    String dataString = !(dataJsonObject instanceof JSONObject) ? dataJsonObject.toString()
                            : NBSJSONObjectInstrumentation.toString(dataJsonObject);
                    MissionTask missionTask = !(gson instanceof Gson) ? gson.fromJson(dataString, MissionTask.class)
                            : NBSGsonInstrumentation.fromJson(gson, dataString, MissionTask.class);
                    result.setStatus(1);
                    result.setMessage(msg);
                    result.setData(missionTask);
                } else {
                    result.setStatus(0);
                    result.setMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // This branch works the same as parseMissionTaskWithStatus: on status 1 the whole
                // body is mapped onto MissionTask.
                JSONObject obj = new JSONObject(data);
                int status = obj.optInt("status");
                String message = obj.optString("messages");
                if (status == 1) {
                    Gson gson = GsonProvider.getGson();
                    MissionTask missionTask = !(gson instanceof Gson) ? gson.fromJson(data, MissionTask.class)
                            : NBSGsonInstrumentation.fromJson(gson, data, MissionTask.class);
                    result.setStatus(1);
                    result.setMessage(message);
                    result.setData(missionTask);
                } else {
                    result.setStatus(0);
                    result.setMessage(message);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}
