/*
 * Turns raw server response strings for course screens into model objects or Result wrappers. It
 * reads status fields with org.json and maps nested lists and beans with Gson. The methods share
 * no state: each builds its own result, and where it sets a status it starts at 0 and raises it
 * only when the response flags success. Exceptions a method catches are printed and not rethrown,
 * so the caller gets the default result (status 0, null or empty data). createParameterizedType
 * supplies generic types to Gson at runtime.
 */
package app.course.live;

import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.core.common.data.json.JsonParser;
import app.base.lifecycle.AppLifecycleManager;
import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程JSON解析工具
 */
public class CourseJsonParser {
    /**
     * 返回章节详情
     */
    public Knowledge parseKnowledge(JsonParser<Knowledge> jsonParser, String json) {
        // Stays null when the string is not a JSON object or the given parser fails, because every
        // exception is caught below.
        Knowledge result = null;
        try {
            result = jsonParser.parse(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the teacher's class list and inserts one synthetic archived-classes entry just before
     * the first class whose isFiled is 1. Example: data [A filed, B open, C filed] gives
     * [archived, A, B, C], and the archived entry's studentCount becomes 2 when C, the last item,
     * is reached.
     */
    public Result<List<TeacherAssignClazz>> parseTeacherClazzList(String json) {
        Result<List<TeacherAssignClazz>> result = new Result<>();
        // Status stays 0 unless result is 1. For any other result only errorMsg is copied and no
        // data is set.
        result.setStatus(0);
        try {
            JSONObject rootJson = new JSONObject(json);
            int results = rootJson.optInt("result");
            if (results == 1) {
                result.setStatus(1);
                JSONArray dataArray = rootJson.optJSONArray("data");
                List<TeacherAssignClazz> list = new ArrayList<>();
                // Counts filed classes. The total is written to the archived entry only at the
                // last array index, so it is set only when the final class is itself filed.
                int extraCount = 0;
                // 生成已归档班级
                TeacherAssignClazz extraClazz = createFiledClazz();
                extraClazz.setIsFiled(1);
                // 解析老师负责班级列表
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObj = dataArray.optJSONObject(i);
                        TeacherAssignClazz clazz = new TeacherAssignClazz();
                        // Read once here to decide on the archived entry; the same field is also
                        // stored on the class object below.
                        int isFilled = dataObj.optInt("isFiled");

                        clazz.setId(dataObj.optString("id"));
                        clazz.setName(dataObj.optString("name"));
                        clazz.setIsFiled(dataObj.optInt("isFiled"));
                        clazz.setStudentCount(dataObj.optInt("studentCount"));
                        JSONArray clazzAssignArray = dataObj.optJSONArray("clazzAssign");
                        if (clazzAssignArray != null) {
                            // clazzAssign is serialized back to text so Gson can map each teacher
                            // entry onto TeacherDetail. A missing array becomes an empty list, so
                            // callers get a list rather than null.
                            Gson gson = GsonFactory.createGson();
                            List<TeacherAssignClazz.TeacherDetail> data = gson.fromJson(
                                    clazzAssignArray.toString(),
                                    new TypeToken<List<TeacherAssignClazz.TeacherDetail>>() {
                                    }.getType());
                            clazz.setClazzAssign(data);
                        } else {
                            clazz.setClazzAssign(new ArrayList<TeacherAssignClazz.TeacherDetail>());
                        }
                        if (isFilled == 1) {
                            extraCount++;
                            if (i == dataArray.length() - 1) {
                                extraClazz.setStudentCount(extraCount);
                            }
                            // The same extraClazz object is reused, so it is already in the list
                            // after the first filed class and is not added again. It therefore
                            // sits directly before that first filed class.
                            if (!list.contains(extraClazz)) {
                                list.add(extraClazz);
                            }
                        }
                        // Every class from data is added, filed or not, so filed classes appear in
                        // the list themselves and are also counted by the archived entry.
                        list.add(clazz);
                    }
                }
                result.setData(list);
            } else {
                String errorMsg = rootJson.optString("errorMsg");
                result.setMessage(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps a boolean status field to 1 or 0 and copies msg. An empty string or text that is not a
     * JSON object leaves status 0 with no message.
     */
    public Result parseSimpleStatus(String json) {
        Result result = new Result();
        result.setStatus(0);
        if (!StringUtils3.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                boolean status = jsonObject.optBoolean("status", false);
                String msg = jsonObject.optString("msg");
                result.setStatus(status ? 1 : 0);
                result.setMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike most methods here, this one sets no status. The Result carries the raw result flag,
     * and data is filled only when that flag is 1 and data holds an object whose list Gson reads
     * as CourseData items.
     */
    public Result<List<CourseData>> parseCourseDataList(String rawdata) {
        Result<List<CourseData>> result = new Result<>();
        if (StringUtils2.isEmpty(rawdata)) {
            return result;
        }
        try {
            JSONObject rootObj = new JSONObject(rawdata);
            int rootRestlt = rootObj.optInt("result");
            result.setResult(rootRestlt);
            if (rootRestlt == 1) {
                // optString returns a nested object as its JSON text, which is parsed again below.
                // An absent data field yields an empty string and skips parsing.
                String data = rootObj.optString("data");
                if (StringUtils2.isNotEmpty(data)) {
                    JSONObject dataObj = new JSONObject(data);
                    List<CourseData> courseDatas = GsonProvider.getGson().
                            fromJson(dataObj.optString("list"),
                                    new TypeToken<List<CourseData>>() {
                                    }.getType());
                    result.setData(courseDatas);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty list for empty input or a missing data array. Otherwise the list Gson
     * builds from the array replaces it.
     */
    public List<CourseAuthority> parseCourseAuthorities(String json) {
        List<CourseAuthority> list = new ArrayList<>();
        if (StringUtils3.isEmpty(json)) {
            return list;
        }
        try {
            JSONObject dataObject = new JSONObject(json);
            JSONArray dataArray = dataObject.optJSONArray("data");
            if (dataArray != null) {
                list = GsonProvider.getGson().fromJson(dataArray.toString(), new TypeToken<List<CourseAuthority>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Copies the integer status as is, so values other than 0 or 1 reach the caller unchanged.
     * parseSimpleStatus, by contrast, reads a boolean.
     */
    public Result parseStatusWithMsg(String json) {
        Result result = new Result();
        result.setStatus(0);
        if (!StringUtils3.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.optInt("status");
                String msg = jsonObject.optString("msg");
                result.setStatus(status);
                result.setMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Parses the whole string as a Course through the generic JsonParser and clears canStudy on
     * the parsed course. Empty input or a JSON error returns null.
     */
    public Course parseCourse(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject rawObj = new JSONObject(json);
            JsonParser<Course> parser = new JsonParser<>(Course.class);
            Course course = parser.parse(rawObj);
            course.canStudy = false;
            return course;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public CourseQrCode parseCourseQrCode(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }

        CourseQrCode courseQrCode = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Only the first element of data is used and later entries are ignored. An empty
                // or missing array returns null.
                courseQrCode = GsonProvider.getGson().fromJson(jsonArray.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courseQrCode;
    }

    /**
     * Reads result, msg and errorMsg through SimpleData. Result 1 gives status 1 with msg, and
     * anything else gives status 0 with errorMsg. Any exception, including malformed JSON from
     * Gson, resets status to 0.
     */
    public Result parseSimpleResult(String rawdata) {
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);
        // Input judged invalid returns before parsing, keeping status 0 and the raw text.
        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }
        try {
            SimpleData simpleData = GsonProvider.getGson().fromJson(result.getRawData(), SimpleData.class);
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
        }
        return result;
    }

    /**
     * Only status is read, defaulting to 0 when absent; msg and errorMsg are ignored.
     */
    public Result parseStatusOnly(String rawdata) {
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);
        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }
        try {
            JSONObject rootObj = new JSONObject(rawdata);
            int status = rootObj.optInt("status", 0);
            result.setStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * succ is read with getBoolean, so a missing or non-boolean field throws. That leaves status 0
     * without the failure message, which is set only for an explicit false.
     */
    public Result parseSortResult(String rawdata) {
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);
        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawdata);
            boolean isSuccess = jsonObject.getBoolean("succ");
            if (isSuccess) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
                result.setMessage("设置章节序号失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same steps and outcomes as parseSimpleResult.
     */
    public Result parseSimpleMessage(String rawdata) {
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);
        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }
        try {
            SimpleData simpleData = GsonProvider.getGson().fromJson(result.getRawData(), SimpleData.class);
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
        }
        return result;
    }

    /**
     * A result of 0, or a missing result field, marks failure and copies errorMsg. Any other value
     * has Gson replace the whole TListData with one built from data, so the returned object is a
     * new instance whose result flag is set afterwards.
     */
    public TListData<ContactPersonInfo> parseContactPersons(String json) {
        TListData<ContactPersonInfo> result = new TListData<>();
        if (StringUtils3.isEmpty(json)) {
            return result;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            int code = jsonObj.optInt("result", 0);
            if (code == 0) {
                result.setResult(false);
                result.setMsg(jsonObj.optString("errorMsg"));
            } else {
                // Gson needs the element type at runtime to build ContactPersonInfo items rather
                // than plain maps.
                ParameterizedType parameterizedType = createParameterizedType(TListData.class, ContactPersonInfo.class);
                result = GsonProvider.getGson().fromJson(jsonObj.optString("data"), parameterizedType);
                result.setResult(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a Course by hand from selected data fields, appends the Gson-parsed list as chapters
     * and sorts them with sortKnowledge. A result other than 1, or a JSON error, returns null.
     */
    public Course parseCourseWithChapters(String json) {
        try {
            JSONObject rootObj = new JSONObject(json);
            int result = rootObj.optInt("result");
            if (result == 1) {
                JSONObject dataObj = new JSONObject(rootObj.optString("data"));
                Course course = new Course();
                course.name = dataObj.optString("name");
                course.imageurl = dataObj.optString("imageurl");
                course.mappingcourseid = dataObj.optInt("mappingcourseid");
                course.id = dataObj.optString("id");
                course.jobcount = dataObj.optInt("jobcount");
                course.bulletformat = dataObj.optString("bulletformat");

                List<Knowledge> knowledgeList = GsonFactory.fromJson(dataObj.optString("list"), new TypeToken<List<Knowledge>>() {
                }.getType());
                course.chapterList.addAll(knowledgeList);
                course.sortKnowledge();
                return course;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 封面图加载url
     */
    public Result parseCoverImageUrl(String rawdata) {
        // Status becomes 1 only when imageUrl is non-empty, and the URL string itself is stored as
        // data.
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);
        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawdata);
            String imageUrl = jsonObject.optString("imageUrl");
            if (!StringUtils3.isEmpty(imageUrl)) {
                result.setStatus(1);
                result.setData(imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //region private methods
    private TeacherAssignClazz createFiledClazz() {
        // The synthetic archived entry has id "-1000". Its name is read from string resources
        // through the application held by AppLifecycleManager.
        TeacherAssignClazz teacherAssignClazz = new TeacherAssignClazz();
        teacherAssignClazz.setId("-1000");
        teacherAssignClazz.setName(AppLifecycleManager.getInstance().getApplication().getString(R.string.course_clazz_filed_clazzs));
        return teacherAssignClazz;
    }
    //endregion

    //region public methods
    public static ParameterizedType createParameterizedType(final Class rawType, final Type... typeArguments) {
        // Anonymous ParameterizedType made of rawType plus the given arguments, with a null owner,
        // the value for a type not nested in another. Gson uses it to deserialize, for example,
        // TListData of ContactPersonInfo.
        ParameterizedType parameterizedType = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
        return parameterizedType;
    }

    //endregion
    public Result parseClazzId(String json) {
        // Status copies result directly, and errorMsg is kept even on success. When result is 1, a
        // Clazz carrying only the clazzid from data becomes the data.
        Result result = new Result();
        if (StringUtils2.isEmpty(json)) {
            return result;
        }
        try {
            BaseGearBean clazz = new Clazz();
            JSONObject response = new JSONObject(json);
            int rawResult = response.optInt("result");
            String errorMsg = response.optString("errorMsg");
            result.setStatus(rawResult);
            result.setMessage(errorMsg);
            if (rawResult == 1) {
                String Data = response.optString("data");
                if (StringUtils2.isNotEmpty(Data)) {
                    JSONObject rootObj = new JSONObject(Data);
                    clazz.id = rootObj.optString("clazzid");
                    result.setData(clazz);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
