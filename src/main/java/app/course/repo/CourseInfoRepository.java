/*
 * Builds network requests for one course and its classes, and returns each one as LiveData from a
 * CourseApi service. Every method chains a NetworkBuilder, and a VerifiedResponseParser subclass
 * turns the response text into a Course or a CourseBaseResponse before the request goes to the
 * base host. fetchCourse, deleteClass and fetchCourseBase first look up a person id in
 * CourseResourceDao, keyed by the current account's uid and the course id, and send that id with
 * the request. getInstance hands out one shared instance, and its context serves both the lookups
 * and the parsers.
 */
package app.course.repo;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.course.live.CourseJsonParser;
import app.net.retrofit.NetworkBuilder;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import app.network.api.CourseApi;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import com.google.gson.reflect.TypeToken;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;
import course.resource.store.CourseResourceDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级与课程编辑
 *
 * @see #fetchCourse(String, LifecycleOwner, VerifyListener) 返回单独的Course
 */
@NBSInstrumented
public class CourseInfoRepository {

    /**
     * Kept from construction; used for the CourseResourceDao lookups and handed to every
     * VerifiedResponseParser built here.
     */
    public Context context;
    /**
     * Set by getInstance; stays null until its first call.
     */
    public static CourseInfoRepository instance;
    public final CourseJsonParser client;

    public CourseInfoRepository(Context context) {
        this.context = context;
        this.client = new CourseJsonParser();
    }

    //请求Course，返回Course单对象
    public LiveData<Resource2<Course>> fetchCourse(String uid, LifecycleOwner lifecycleOwner, VerifyListener listener) {
        // The uid argument is the course key here: it keys this lookup and fills the id query
        // parameter below, while userid takes the current account's puid.
        String personId = CourseResourceDao.getInstance(context).getTeacherPersonIdByKey(
                AccountManager.getInstance().getCurrentAccount().getUid(), uid);
        // The query asks for course fields plus a nested clazz list with its own field set, and
        // parseCourse copies only part of them. The three %s slots are filled in order with uid,
        // puid and personId.
        String url = String.format(ApiHosts.BASE_URL + "gas/course?id=%s&userid=%s&personid=%s" +
                "&fields=id,role,name,charge,bbsid,imageurl,chatid,teacherfactor," +
                "clazz.fields(id,name,chatid,bbsid,studentcount,invitecode,indexorder).rankid(2)" +
                "&view=json", uid, AccountManager.getInstance().getCurrentAccount().getPuid(), personId);

        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Course>(context, lifecycleOwner, listener) {
                    @Override
                    public Course parseContent(String content) throws IOException {
                        // The body text goes to parseCourse, so the result is a null Course for
                        // empty text or for an empty or missing data array.
                        return parseCourse(content);
                    }
                })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .createService(CourseApi.class)
                .fetchCourseByUrlE(url);
    }

    /**
     * Reads only the first element of the data array. Example: {"data":[{"id":"7","role":1}]}
     * gives a Course with id "7" and role 1. Missing keys fall back to the opt defaults, "" for
     * strings and 0 for ints, and clazzList is not set because there is no clazz object.
     */
    private Course parseCourse(String content) {
        if (StringUtils3.isEmpty(content)) {
            return null;
        }

        Course course = null;
        try {
            JSONObject object = new JSONObject(content);
            JSONArray jsonArray = object.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return null;
            }

            JSONObject object1 = (JSONObject) jsonArray.get(0);
            course = new Course();
            course.id = object1.optString("id");
            course.role = object1.optInt("role");
            course.bbsid = object1.optString("bbsid");
            course.name = object1.optString("name");
            course.charge = object1.optInt("charge");
            course.imageurl = object1.optString("imageurl");
            course.teacherfactor = object1.optString("teacherfactor");

            // With a clazz object, its data entry is read as JSON text and mapped to a list of
            // Clazz with Gson.
            JSONObject clazzObject = object1.optJSONObject("clazz");
            if (clazzObject != null) {
                List<Clazz> clazzList = GsonProvider.get().fromJson(clazzObject.optString("data"), new TypeToken<List<Clazz>>() {
                }.getType());
                // A null parse result, as Gson gives for empty text, becomes an empty list, so
                // clazzList is never null once a clazz object was present.
                if (clazzList == null) {
                    clazzList = new ArrayList<>();
                }
                course.clazzList = new ArrayList<>();
                course.clazzList.addAll(clazzList);
            }

        } catch (JSONException e) {
            // A JSONException is only logged. If it comes after the Course was created, the partly
            // filled Course is still returned; if it comes earlier, the method returns null.
            e.printStackTrace();
        }

        return course;
    }


    /**
     * Calls deleteClass, and personId is looked up with courseId as the course key.
     */
    public LiveData<Resource2<CourseBaseResponse>> deleteClass(String courseId, String classId,
                                                               LifecycleOwner lifecycleOwner, VerifyListener listener) {
        String personId = CourseResourceDao.getInstance(context).getTeacherPersonIdByKey(
                AccountManager.getInstance().getCurrentAccount().getUid(), courseId);

        // The body is mapped straight to CourseBaseResponse with Gson, and the LiveData returned
        // is the one the deleteClass service call gives back.
        return new NetworkBuilder()
                .setResponseParser(
                        new VerifiedResponseParser<CourseBaseResponse>(context, lifecycleOwner, listener) {
                            @Override
                            public CourseBaseResponse parseContent(String content) throws IOException {
                                return GsonProvider.get().fromJson(content, CourseBaseResponse.class);
                            }
                        })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .createService(CourseApi.class)
                .deleteClass(courseId, classId, personId);
    }

    /**
     * Calls updateClassFiledPhone.
     */
    public LiveData<Resource2<CourseBaseResponse>> updateClassFiled(
            String courseId, String classId, String isFiled, LifecycleOwner lifecycleOwner, VerifyListener listener) {

        // No person id is looked up for this request, and isFiled is passed on unchanged as a
        // string.
        return new NetworkBuilder()
                .setResponseParser(
                        new VerifiedResponseParser<CourseBaseResponse>(context, lifecycleOwner, listener) {
                            @Override
                            public CourseBaseResponse parseContent(String content) throws IOException {
                                return GsonProvider.get().fromJson(content, CourseBaseResponse.class);
                            }
                        })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .createService(CourseApi.class)
                .updateClassFiledPhone(courseId, classId, isFiled);
    }

    /**
     * Double-checked creation. The context of the first call is kept, and the context passed on
     * any later call is ignored.
     */
    public static CourseInfoRepository getInstance(Context context) {
        if (null == instance) {
            synchronized (CourseInfoRepository.class) {
                if (null == instance) {
                    instance = new CourseInfoRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends courseId, userId, the looked-up personId and a fixed 0 to createTeachingPlanFolder,
     * and maps the reply to CourseBaseResponse.
     */
    public LiveData<Resource2<CourseBaseResponse>> fetchCourseBase(
            String courseId, String userId, LifecycleOwner lifecycleOwner, VerifyListener listener) {

        String personId = CourseResourceDao.getInstance(context).getTeacherPersonIdByKey(
                AccountManager.getInstance().getCurrentAccount().getUid(), courseId);

        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(context,lifecycleOwner, listener) {
                    @Override
                    public CourseBaseResponse parseContent(String content) throws IOException {
                        return GsonProvider.get().fromJson(content, CourseBaseResponse.class);
                    }
                })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .createService(CourseApi.class)
                .createTeachingPlanFolder(courseId, userId, personId, 0);
    }

}
