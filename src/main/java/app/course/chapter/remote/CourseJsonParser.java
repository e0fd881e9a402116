/*
 * Turns JSON replies from the course service into course, class, knowledge and status objects.
 * Each method takes one raw reply string and checks it for emptiness first. Most methods read the
 * first element of a top-level "data" array. Nested "data" fields holding arrays are handed to
 * Gson as JSON text to build lists. Most methods report bad input by returning null or a status
 * code rather than throwing; parseSimpleData is the exception and lets Gson errors through.
 */
package app.course.chapter.remote;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Clazz2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.json.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseJsonParser {

    /**
     * 移动端获取knowledge节点信息
     *
     * @param json       服务器返回的json
     * @param knowledges 需要更新的知识点列表
     * @return 更新后的知识点列表
     */
    public List<Knowledge2> parseKnowledgeStats(String json, List<Knowledge2> knowledges) {
        // An empty reply gives null, not the untouched list, so callers can tell "no answer" apart
        // from "nothing changed".
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Passing null as the fallback makes a missing "msg" come back as null. Any "msg" key
            // at all is treated as a failure reply and falls through to the final null.
            String msg = jsonObject.optString("msg", null);
            if (msg == null) {
                // The passed-in Knowledge2 objects are updated in place and the same list is
                // returned. A node id missing from the reply leaves that knowledge unchanged.
                for (Knowledge2 knowledge : knowledges) {
                    // The reply is an object keyed by knowledge id, for example
                    // {"k1":{"unfinishcount":2,"clickcount":5,"openlock":0}}. The id string is
                    // used directly as the lookup key.
                    JSONObject nodeInfo = jsonObject.optJSONObject(knowledge.id);
                    if (nodeInfo == null) {
                        continue;
                    }
                    // Each counter that is missing inside a found node is written as 0,
                    // overwriting whatever value was there before.
                    knowledge.jobUnfinishedCount = nodeInfo.optInt("unfinishcount", 0);
                    knowledge.clickcount = nodeInfo.optInt("clickcount", 0);
                    knowledge.openlock = nodeInfo.optInt("openlock", 0);
                }
                return knowledges;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析学生在班级信息
     *
     * @param json    json
     * @param clazzId 班级id
     */
    public StudentInClazzResult parseStudentInClazz(String json, String clazzId) {
        // The result encodes membership in whetherStudentInClazz. 0 means no reply and no class
        // id, 1 means in the class, 2 means no rows, 3 means unparsable JSON and 4 means the
        // server sent an "error" key.
        StudentInClazzResult result = new StudentInClazzResult();
        if (StringUtils3.isEmpty(json)) {
            // With no reply, a non-empty clazzId is taken on trust as membership (1) and kept as
            // the class id.
            if (StringUtils3.isEmpty(clazzId)) {
                result.setWhetherStudentInClazz(0);
            } else {
                result.setWhetherStudentInClazz(1);
                result.setClazzid(clazzId);
            }
            return result;
        }
        try {
            JSONObject jObj = new JSONObject(json);
            if (jObj.has("error")) {
                result.setWhetherStudentInClazz(4);
                return result;
            }
            JSONArray jsonArr = jObj.optJSONArray("data");
            // Only the first row of "data" is read. Any further rows are ignored.
            if (jsonArr != null && jsonArr.length() > 0) {
                String newClazzid = jsonArr.getJSONObject(0).optString("clazzid");
                int popupagreement = jsonArr.getJSONObject(0).optInt("popupagreement", 0);
                String personid = jsonArr.getJSONObject(0).optString("personid");
                String createtime = jsonArr.getJSONObject(0).optString("createtime");
                result.setCreatetime(createtime);
                // The only thing the two branches change is which class id wins. A real clazzId
                // from the caller is kept, while a blank one or "0" is replaced by the server's.
                // For example, clazzId "0" with data[0].clazzid "123" yields clazzid "123".
                if (!StringUtils3.isBlank(clazzId) && !StringUtils3.equals("0", clazzId)) {
                    result.setClazzid(clazzId);
                    result.setPopupagreement(popupagreement);
                    result.setPersonid(personid);
                    result.setWhetherStudentInClazz(1);
                    return result;
                } else {
                    result.setPopupagreement(popupagreement);
                    result.setClazzid(newClazzid);
                    result.setWhetherStudentInClazz(1);
                    result.setPersonid(personid);
                    return result;
                }
            } else {
                result.setWhetherStudentInClazz(2);
                return result;
            }
        } catch (JSONException e) {
            // Both a malformed body and a first "data" element that is not an object land here as
            // code 3.
            result.setWhetherStudentInClazz(3);
            return result;
        }
    }


    /**
     * Expects data[0] to be a class object. The course sits nested at data[0].course.data[0], and
     * its chapters sit at knowledge.data inside that. If the course part is missing, a Course2
     * holding only the class is still returned.
     */
    public Course2 parseCourseWithClazz(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray jsonArr = jObj.optJSONArray("data");
            if (jsonArr != null && jsonArr.length() > 0) {
                JSONObject obj = jsonArr.getJSONObject(0);
                Course2 course = new Course2();
                Clazz2 clazz = new Clazz2();
                clazz.id = obj.optString("id");
                clazz.name = obj.optString("name");
                clazz.state = obj.optInt("state");
                clazz.isstart = obj.optBoolean("isstart");
                clazz.isfiled = obj.optInt("isfiled");
                clazz.chatid = obj.optString("chatid");
                clazz.bbsid = obj.optString("bbsid");
                clazz.studentcount = obj.optInt("studentcount");
                clazz.invitecode = obj.optString("invitecode");
                course.clazz = clazz;
                // optJSONObject returns null for a missing or non-object field, so each nesting
                // level is checked before it is entered.
                JSONObject courseJson = obj.optJSONObject("course");
                if (courseJson != null) {
                    JSONArray courseArray = courseJson.optJSONArray("data");
                    if (courseArray != null && courseArray.length() > 0) {
                        JSONObject childObj = courseArray.getJSONObject(0);
                        course.id = childObj.optString("id");
                        course.name = childObj.optString("name");
                        course.bbsid = childObj.optString("bbsid");
                        course.imageurl = childObj.optString("imageurl");
                        course.teacherfactor = childObj.optString("teacherfactor");
                        course.mappingcourseid = childObj.optInt("mappingcourseid");
                        course.bulletformat = childObj.optString("bulletformat");
                        JSONObject knowledgeJson = childObj.optJSONObject("knowledge");
                        if (knowledgeJson != null) {
                            // optString on a JSONArray value returns its JSON text, which Gson
                            // then parses into the typed list.
                            String data = knowledgeJson.optString("data");
                            if (!StringUtils3.isEmpty(data)) {
                                Gson gson = GsonProvider.getGson();
                                // The anonymous TypeToken subclass keeps the generic
                                // List<Knowledge2> type at runtime, so Gson builds Knowledge2
                                // elements.
                                Type knowledges = new TypeToken<List<Knowledge2>>() {
                                }
                                        .getType();
                                List<Knowledge2> maps = gson.fromJson(data, knowledges);
                                course.chapterList = maps;
                                course.sortKnowledge();
                            }
                        }
                    }
                }
                return course;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike parseCourseWithClazz, data[0] here is the course itself, with a list of classes under
     * clazz.data and chapters under knowledge.data. The role field is read only on this path.
     */
    public Course2 parseCourseDetail(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray jsonArr = jObj.optJSONArray("data");
            if (jsonArr == null || jsonArr.length() <= 0) {
                return null;
            }
            JSONObject obj = jsonArr.getJSONObject(0);
            Course2 course = new Course2();
            course.id = obj.optString("id");
            course.name = obj.optString("name");
            course.imageurl = obj.optString("imageurl");
            course.teacherfactor = obj.optString("teacherfactor");
            course.mappingcourseid = obj.optInt("mappingcourseid");
            course.bulletformat = obj.optString("bulletformat");
            course.role = obj.optInt("role");

            JSONObject clazzObj = obj.optJSONObject("clazz");
            if (clazzObj != null) {
                String data = clazzObj.optString("data");
                // This uses isBlank, while the knowledge check below uses isEmpty, so a
                // whitespace-only class payload is skipped here.
                if (!StringUtils3.isBlank(data)) {
                    Gson gson = GsonProvider.getGson();
                    Type clazzes = new TypeToken<ArrayList<Clazz2>>() {}.getType();
                    ArrayList<Clazz2> maps = gson.fromJson(data, clazzes);
                    course.clazzList = maps;
                }
            }

            JSONObject knowledgeObj = obj.optJSONObject("knowledge");
            if (knowledgeObj != null) {
                String data = knowledgeObj.optString("data");
                if (!StringUtils3.isEmpty(data)) {
                    Gson gson = GsonProvider.getGson();
                    Type knowledges = new TypeToken<List<Knowledge2>>() {
                    }
                            .getType();
                    List<Knowledge2> maps = gson.fromJson(data, knowledges);
                    course.chapterList = maps;
                    course.sortKnowledge();
                }
            }
            return course;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The whole reply is mapped to SimpleData with no try block. A Gson syntax error therefore
     * propagates to the caller instead of becoming null.
     */
    public SimpleData parseSimpleData(String json) {
        if (!StringUtils3.isEmpty(json)) {
            Gson gson = GsonProvider.getGson();
            Type simpleDataType = new TypeToken<SimpleData>(){}.getType();
            SimpleData simpleData = gson.fromJson(json, simpleDataType);
            return simpleData;
        }
        return null;
    }

    public Knowledge2 parseKnowledge(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray jsonArr = jObj.optJSONArray("data");
            if (jsonArr != null && jsonArr.length() > 0) {
                // Only the first element of "data" is read. The numeric fields default to 0 when
                // absent.
                JSONObject obj = jsonArr.getJSONObject(0);
                Knowledge2 knowledge = new Knowledge2();
                knowledge.id = obj.optString("id");
                knowledge.layer = obj.optInt("layer");
                knowledge.name = obj.optString("name");
                knowledge.label = obj.optString("label");
                knowledge.createtime = obj.optLong("createtime");
                knowledge.lastmodifytime = obj.optLong("lastmodifytime");
                JSONObject cardObj = obj.optJSONObject("card");
                Gson gson = GsonProvider.getGson();
                String data = cardObj.optString("data");
                // Cards come from card.data in the same first element and are decoded the same way
                // as the knowledge lists.
                Type cards = new TypeToken<List<KnowledgeCard>>() {}.getType();
                List<KnowledgeCard> maps = gson.fromJson(data, cards);
                knowledge.cardList = maps;
                return knowledge;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Looks up the node keyed by id and treats a nonzero "openlock" as unlocked. When openlock is
     * 0, the node counts as unlocked only if "unfinishcount" is exactly 0. A missing count
     * defaults to -1, which makes it locked.
     */
    public Boolean isUnlocked(String json, String id) {
        if (!StringUtils3.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                JSONObject info = root.optJSONObject(id);

                int openlock = (info == null) ? 0 : info.optInt("openlock");
                if (openlock == 0) {
                    return info.optInt("unfinishcount", -1) == 0;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty reply or any exception ends here as locked (false).
        return false;
    }


    /**
     * The returned Result keeps its default state unless the reply's "result" equals 1. A missing
     * "result" reads as 0. On success, the "data" text is decoded by GsonFactory into
     * CourseAuthority.
     */
    public Result<CourseAuthority> parseCourseAuthority(String data) {
        Result<CourseAuthority> result = new Result<>();
        if (StringUtils3.isEmpty(data)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int status = jsonObject.optInt("result");
            if (status == 1) {
                result.setStatus(1);
                String authority = jsonObject.optString("data");
                CourseAuthority courseAuthority = GsonFactory.fromJson(authority, CourseAuthority.class);
                result.setData(courseAuthority);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }




}
