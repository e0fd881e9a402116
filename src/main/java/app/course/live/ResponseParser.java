/*
 * Turns JSON reply strings from course-related server calls into app model objects and status
 * results. Each public method stands alone: it reads one reply body with org.json, and for typed
 * payloads it hands a sub-tree to the Gson instance from GsonProvider or to a JsonParser. No state
 * is kept between calls, so the methods can be called in any order. Most methods report their
 * outcome as a Result status of 1 for success and 0 for failure, printing and swallowing
 * JSONException, while a few return null instead. newParameterizedType builds the generic types
 * Gson needs for list payloads.
 */
package app.course.live;

import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Content;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.fanya.common.model.StudentCourseDetail;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataListOld;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.base2.util.StringUtils2;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.mooc.course.net.api.CheckResult;
import app.core.common.data.json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ResponseParser {

    /**
     * Classifies class membership into codes: 0 for an empty reply with no clazzId, 1 for a
     * member, 2 when the reply has no "data" entries, and 3 when the reply has an "error" key or
     * fails to parse. With a clazzId it looks for the matching entry; otherwise the first entry
     * wins.
     */
    public StudentInClazzResult parseStudentInClazz(String response, String clazzId) {
        StudentInClazzResult result = new StudentInClazzResult();

        // On an empty reply the status depends only on the caller's clazzId; with clazzId "42" the
        // result is code 1 with clazzid "42" and no other fields set.
        if (StringUtils3.isEmpty(response)) {
            if (StringUtils3.isEmpty(clazzId)) {
                result.setWhetherStudentInClazz(0);
            } else {
                result.setWhetherStudentInClazz(1);
                result.setClazzid(clazzId);
            }
            return result;
        }

        try {
            JSONObject json = new JSONObject(response);
            if (json.has("error")) {
                result.setWhetherStudentInClazz(3);
                return result;
            }
            JSONArray jsonArray = json.optJSONArray("data");
            if (null != jsonArray && jsonArray.length() > 0) {
                String _clazzId = jsonArray.getJSONObject(0).optString("clazzid");
                int popupagreement = jsonArray.getJSONObject(0).optInt("popupagreement", 0);
                String personid = jsonArray.getJSONObject(0).optString("personid");
                String createtime = jsonArray.getJSONObject(0).optString("createtime");
                // createtime comes from the first entry here and is replaced only if the loop
                // below finds a matching entry.
                result.setCreatetime(createtime);
                // A blank clazzId or "0" means no particular class was asked for, so the first
                // entry is accepted as is.
                if (StringUtils3.isBlank(clazzId) || StringUtils3.isEqual("0", clazzId)) {
                    result.setPopupagreement(popupagreement);
                    result.setClazzid(_clazzId);
                    result.setWhetherStudentInClazz(1);
                    result.setPersonid(personid);
                    return result;
                }
                // Objects.equals keeps the comparison null-safe. For a requested "7" and entries
                // "5" then "7", the fields of the second entry are used and the loop stops there.
                boolean isOwn = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String itemClazzId = jsonArray.getJSONObject(i).optString("clazzid");
                    if (Objects.equals(clazzId, itemClazzId)) {
                        popupagreement = jsonArray.getJSONObject(i).optInt("popupagreement", 0);
                        personid = jsonArray.getJSONObject(i).optString("personid");
                        createtime = jsonArray.getJSONObject(i).optString("createtime");
                        result.setClazzid(clazzId);
                        result.setPopupagreement(popupagreement);
                        result.setPersonid(personid);
                        result.setCreatetime(createtime);
                        result.setWhetherStudentInClazz(1);
                        isOwn = true;
                        break;
                    }
                }

                // With no match the reply still counts as a member (code 1), but with the first
                // entry's class id, so the caller's clazzId is replaced by _clazzId.
                if (!isOwn) {
                    result.setPopupagreement(popupagreement);
                    result.setClazzid(_clazzId);
                    result.setWhetherStudentInClazz(1);
                    result.setPersonid(personid);
                }

            } else {
                result.setWhetherStudentInClazz(2);
            }

        } catch (JSONException e) {
            result.setWhetherStudentInClazz(3);
        }
        return result;
    }

    /**
     * Defaults are set first, so empty input or a parse failure returns status 0 with the failure
     * message. The status comes from the boolean "result" key, while the fallback message is
     * chosen from the "status" string, so the two are independent: "result" true with "status"
     * other than "0" gives status 1 with the server-error text.
     */
    public Result parseCookieCheck(String json) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证cookie失败");
        if (StringUtils3.isEmpty(json)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            boolean res = jsonObject.optBoolean("result");
            result.setStatus(res ? 1 : 0);
            String msg = jsonObject.optString("msg");
            if (StringUtils2.isEmpty(msg)) {
                if (Objects.equals("0", status)) {
                    msg = "验证镜像cookie成功";
                } else {
                    msg = "连接服务器异常，请稍后再试";
                }
            }
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null on empty or unparseable input; canStudy is forced to false whatever the reply
     * says.
     */
    public Course parseCourse(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            Course course = new JsonParser<>(Course.class).parse(jsonObject);
            course.canStudy = false;
            return course;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * isstart is taken from the first element of the "data" array and defaults to true when that
     * key is missing; an absent or empty array leaves whatever JsonParser set.
     */
    public Clazz parseClazz(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            Clazz clazz = new JsonParser<>(Clazz.class).parse(jsonObject);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (null != jsonArray && jsonArray.length() > 0) {
                JSONObject json2 = jsonArray.optJSONObject(0);
                if (null != json2) {
                    clazz.isstart = json2.optBoolean("isstart", true);
                }
            }
            return clazz;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike parseCookieCheck, both the status and the fallback message come from the "status"
     * string, so they agree: "0" gives status 1 and the success text.
     */
    public Result parseImageCookieCheck(String data) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie失败");
        if (StringUtils3.isEmpty(data)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.optString("status");
            String msg = jsonObject.optString("msg");
            if (StringUtils2.isEmpty(msg)) {
                if (Objects.equals("0", status)) {
                    msg = "验证镜像cookie成功";
                } else {
                    msg = "连接服务器异常，请稍后再试";
                }
            }
            result.setStatus("0".equals(status) ? 1 : 0);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * On a true "result", "data" is deserialised into a CloudVideoObject. It counts as playable
     * only when hd or sd is non-empty, with hd preferred when it is not blank; for hd "" and sd
     * "x" the status is 1. The Result carries the whole video object, not the chosen value.
     */
    @SuppressWarnings("unchecked")
    public Result parseVideo(String json) {
        Result resultObj = new Result();

        if (StringUtils3.isEmpty(json)) {
            resultObj.setStatus(0);
            return resultObj;
        }

        try {
            JSONObject dataObj = new JSONObject(json);
            if (dataObj.optBoolean("result")) {
                JSONObject rsObj = dataObj.optJSONObject("data");
                Gson gson = GsonProvider.get();
                // rsObj is null when "data" is missing or not an object; the body is then the
                // text "null", which parses to no video.
                String body = rsObj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(rsObj) : String.valueOf(rsObj);
                // Both branches pass the same body and class to Gson; the second routes the call
                // through the instrumentation helper.
                CloudVideoObject video = !(gson instanceof Gson)
                        ? gson.fromJson(body, CloudVideoObject.class)
                        : NBSGsonInstrumentation.fromJson(gson, body, CloudVideoObject.class);
                if (video != null) {
                    String val = StringUtils3.isBlank(video.getHd()) ? video.getSd() : video.getHd();
                    if (StringUtils3.isEmpty(val)) {
                        resultObj.setStatus(0);
                        resultObj.setMessage("暂时无法播放，请稍后再试…");
                    } else {
                        resultObj.setStatus(1);
                        resultObj.setData(video);
                    }
                } else {
                    resultObj.setStatus(0);
                    resultObj.setMessage("暂时无法播放，请稍后再试…");
                }
            } else {
                // A false "result" passes the server's msg through; org.json's optString gives an
                // empty string when "msg" is missing.
                String msg = dataObj.optString("msg");
                resultObj.setStatus(0);
                resultObj.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultObj.setStatus(0);
        }
        return resultObj;
    }

    @SuppressWarnings("unchecked")
    public Result parseStatus(String json) {
        Result resultObj = new Result();
        resultObj.setStatus(0);

        if (StringUtils3.isEmpty(json)) {
            return resultObj;
        }

        try {
            JSONObject dataObj = new JSONObject(json);
            resultObj.setStatus(dataObj.optBoolean("status") ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    @SuppressWarnings("unchecked")
    public Result parseCourseDetails(String json) {
        Result resultObj = new Result();
        resultObj.setRawData(json);

        if (StringUtils3.isEmpty(json)) {
            resultObj.setStatus(0);
            return resultObj;
        }

        try {
            List<Content> contents = new ArrayList<>();
            JSONObject dataObj = new JSONObject(json);
            boolean status = dataObj.optBoolean("status");
            if (status) {
                JSONArray jsonArray = dataObj.optJSONArray("data");
                // A true status with no "data" array still gives status 1 with an empty list.
                if (jsonArray != null) {
                    String body = jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString();
                    Gson gson = GsonProvider.get();
                    Type typeToken = new TypeToken<List<StudentCourseDetail>>() {
                    }.getType();
                    List<StudentCourseDetail> studentCourseDetails = !(gson instanceof Gson)
                            ? gson.fromJson(body, typeToken)
                            : NBSGsonInstrumentation.fromJson(gson, body, typeToken);
                    for (StudentCourseDetail detail : studentCourseDetails) {
                        Content content = new Content();
                        // The item type is stored as the enum ordinal, so reordering
                        // Content.ItemType changes what this value means.
                        content.setItemType(Content.ItemType.ITEM_LABEL.ordinal());
                        content.setLeft(detail.getTitle());
                        content.setRight(detail.getRight());
                        contents.add(content);
                        if (detail.getSubtitle() != null && !detail.getSubtitle().isEmpty()) {
                            contents.addAll(detail.getSubtitle());
                        }
                    }
                }
                resultObj.setStatus(1);
                resultObj.setData(contents);
            } else {
                resultObj.setMessage(dataObj.optString("msg"));
                resultObj.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultObj.setStatus(0);
        }

        return resultObj;
    }

    /**
     * Blank or unparseable input leaves CheckResult at its defaults; otherwise the three fields
     * take org.json's defaults of false, false and "" for missing keys.
     */
    public CheckResult parseCheck(String json) {
        CheckResult result = new CheckResult();
        if (!StringUtils3.isBlank(json)) {
            try {
                JSONObject dataObj = new JSONObject(json);
                result.status = dataObj.optBoolean("status");
                result.pass = dataObj.optBoolean("pass");
                result.msg = dataObj.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    public TDataListOld<HomeworkInfo> parseHomeworkList(String json) {
        TDataListOld<HomeworkInfo> homeworkInfoTDataListOld = new TDataListOld<>();
        if (!StringUtils3.isEmpty(json)) {
            Gson gson = GsonProvider.get();
            // The type is built at runtime because TDataListOld<HomeworkInfo> has no class
            // literal; without the type argument Gson would not know to fill the list with
            // HomeworkInfo objects.
            Type type = newParameterizedType(TDataListOld.class, HomeworkInfo.class);
            // Bad input or a null reply leaves the empty list as it is. The result is marked
            // successful once parsing returns a list.
            try {
                TDataListOld<HomeworkInfo> parsed = !(gson instanceof Gson)
                        ? gson.fromJson(json, type)
                        : NBSGsonInstrumentation.fromJson(gson, json, type);
                if (parsed != null) {
                    homeworkInfoTDataListOld = parsed;
                    homeworkInfoTDataListOld.setResult(true);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return homeworkInfoTDataListOld;
    }

    @SuppressWarnings("unchecked")
    public Result<Integer> parseStatusValue(String json) {
        Result<Integer> result = new Result();
        result.setStatus(0);
        if (!StringUtils3.isEmpty(json)) {
            try {
                JSONObject dataObj = new JSONObject(json);
                // A missing "data" array or an empty one leaves the result status at 0. A missing
                // "status" key gives 0.
                JSONArray dataArray = dataObj.optJSONArray("data");
                JSONObject first = dataArray == null ? null : dataArray.optJSONObject(0);
                if (first != null) {
                    int status = first.optInt("status");
                    result.setStatus(1);
                    result.setData(status);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Updates the passed Knowledge objects in place and returns the same list. It returns null for
     * empty input, a parse failure, or any reply carrying a "msg" key, which is treated as an
     * error reply.
     */
    public List<Knowledge> parseKnowledgeCounts(String data, List<Knowledge> knowledges) {
        if (StringUtils3.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject dataObj = new JSONObject(data);
            if (dataObj.optString("msg", null) != null) {
                return null;
            }

            // A knowledge id that does not appear as a key in the reply is skipped and keeps its
            // current counts.
            for (Knowledge knowledge : knowledges) {
                JSONObject itemObj = dataObj.optJSONObject(knowledge.id);
                if (itemObj == null) {
                    continue;
                }
                // Once an id's object is present, any sub-key missing from it resets that count to
                // 0 rather than keeping the old value.
                knowledge.jobUnfinishedCount = itemObj.optInt("unfinishcount", 0);
                knowledge.clickcount = itemObj.optInt("clickcount", 0);
                knowledge.openlock = itemObj.optInt("openlock", 0);
            }
            return knowledges;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public Result parseClassStudents(String data) {
        Result result = new Result();
        if (StringUtils3.isEmpty(data)) {
            result.setStatus(0);
            return result;
        }

        try {
            JSONObject dataObj = new JSONObject(data);
            int status = dataObj.optInt("result");
            result.setStatus(status);

            if (status == 1) {
                // optString turns a nested object into its JSON text, which Gson then parses with
                // the parameterized type.
                String json = dataObj.optString("data");
                ParameterizedType type = DataParser.type(ClassStudentListData.class, StudentClassMember.class);
                Gson gson = GsonProvider.get();
                result.setData(!(gson instanceof Gson)
                        ? gson.fromJson(json, type)
                        : NBSGsonInstrumentation.fromJson(gson, json, type));
                // A null parse result is replaced by an empty list-data object, so a status of 1
                // that reaches this point always comes with non-null data.
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<StudentClassMember>());
                }
            } else {
                result.setMessage(dataObj.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }

        return result;
    }

    /**
     * Returns an anonymous ParameterizedType with the given raw class, the given arguments and no
     * owner type; (TDataListOld.class, HomeworkInfo.class) describes TDataListOld<HomeworkInfo>.
     * The varargs array is returned directly by getActualTypeArguments, so changes the caller
     * makes to it show through.
     */
    public static ParameterizedType newParameterizedType(final Class clazz, final Type... types) {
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
}
