package app.course.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.TListData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.reflect.TypeToken;

import app.base.lifecycle.AppLifecycleManager;
import app.config.ApiHosts;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.assistant.CourseApiUrls;
import app.core.common.data.json.JsonParser;
import app.net.retrofit.ResponseParser;
import app.network.api.TeachingUrls;
import course.resource.store.CourseResourceDao;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests about the members of a class. A verification challenge in an answer goes to the
 * caller's VerifyListener before the content is parsed.
 */
public class ClazzRepository {

    public static ClazzRepository instance;

    public static ClazzRepository getInstance() {
        if (instance == null) {
            synchronized (ClazzRepository.class) {
                if (instance == null) {
                    instance = new ClazzRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Loads one page of class members from url, a full address such as the finished or
     * unfinished students of a job.
     */
    public LiveData<Resource2<TListData<ContactPersonInfo>>> fetchContacts(String url, LifecycleOwner owner,
                                                                          VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<TListData<ContactPersonInfo>>(
                        AppLifecycleManager.getInstance().getApplication(), owner, verifyListener) {
                    @Override
                    public TListData<ContactPersonInfo> parseContent(String contentText) throws IOException {
                        return GsonProvider.getGson().fromJson(contentText,
                                new TypeToken<TListData<ContactPersonInfo>>() {
                                }.getType());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .fetchContactList(url);
    }

    /**
     * Assigns the teachers teacherIds (comma separated) to the class clazzId; isBroadcast is 1 when
     * teachers are sent. Path inferred from the callers, on the class management host.
     */
    public LiveData<Resource2<Result>> fetchAssign(int type, String clazzId, int isBroadcast, String teacherIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("clazzId", clazzId);
        params.put("isBroadcast", String.valueOf(isBroadcast));
        params.put("teacherIds", teacherIds == null ? "" : teacherIds);
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody body) throws IOException {
                        return new CourseJsonParser().parseSimpleResult(body.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .postUrlForm(ApiHosts.moocHost + "teachingClassPhoneManage/phone/assign-clazz-teacher", params);
    }

    /**
     * Saves the timetable settings params of the course. Path inferred from the callers.
     */
    public LiveData<Resource2<Result>> fetchTimetable(String courseId, HashMap params, LifecycleOwner owner,
                                                      VerifyListener verifyListener) {
        HashMap<String, String> form = new HashMap<>();
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            form.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
        }
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(), owner, verifyListener) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        return new CourseJsonParser().parseSimpleResult(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .postUrlForm(ApiHosts.moocHost + "teachingClassPhoneManage/phone/timetable?courseId=" + courseId, form);
    }

    /**
     * The chapters of the course as the teacher sees them in the class; the result's data is the
     * Course with its chapters.
     */
    public LiveData<Resource2<Result>> fetchChapters(String courseId, String clazzId, LifecycleOwner owner,
                                                     VerifyListener verifyListener) {
        String personId = CourseResourceDao.getInstance(AppLifecycleManager.getInstance().getApplication())
                .getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), courseId);
        String url = CourseApiUrls.getCourseUrl(personId, courseId);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(), owner, verifyListener) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        Result result = new Result();
                        result.setRawData(contentText);
                        Course course = new app.course.live.ResponseParser().parseCourse(contentText);
                        result.setStatus(course == null ? 0 : 1);
                        result.setData(course);
                        return result;
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    /**
     * The course with its chapters, asked with the teacher's person id in the course. reload is
     * kept for the callers' retry after a change; every call goes to the server.
     */
    public LiveData<Resource2<Course>> fetchCourse(String courseId, String clazzId, LifecycleOwner owner,
                                                   boolean reload, VerifyListener verifyListener) {
        String personId = CourseResourceDao.getInstance(AppLifecycleManager.getInstance().getApplication())
                .getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), courseId);
        return CourseRepository.getInstance().fetchCourse(personId, courseId, owner, verifyListener);
    }

    /**
     * One chapter (knowledgeId) of the course with its cards.
     */
    public LiveData<Resource2<Knowledge>> fetchKnowledge(String courseId, String knowledgeId, LifecycleOwner owner,
                                                         VerifyListener verifyListener) {
        String url = TeachingUrls.knowledgeUrl(knowledgeId, courseId);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Knowledge>(
                        AppLifecycleManager.getInstance().getApplication(), owner, verifyListener) {
                    @Override
                    public Knowledge parseContent(String contentText) throws IOException {
                        try {
                            JSONArray data = new JSONObject(contentText).optJSONArray("data");
                            JSONObject first = data == null ? null : data.optJSONObject(0);
                            return first == null ? null : new JsonParser<>(Knowledge.class).parse(first);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .fetchKnowledge(url);
    }

    /**
     * Uploads a file form (courseId, knowledgeId, file) for the chapters.
     */
    public LiveData<Resource2<Result>> submitMultipart(MultipartBody body, LifecycleOwner owner,
                                                       VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(), owner, verifyListener) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        return new CourseJsonParser().parseSimpleResult(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .uploadFile(body);
    }

    /**
     * One page of the teacher's classes in the course. Path inferred from the callers.
     */
    public LiveData<Resource2<Result<List<TeacherAssignClazz>>>> getClazzList(String courseId, int page, int pageSize) {
        String url = ApiHosts.moocHost + "teachingClassPhoneManage/phone/clazz-list?courseId=" + courseId
                + "&page=" + page + "&pageSize=" + pageSize;
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result<List<TeacherAssignClazz>>>() {
                    @Override
                    public Result<List<TeacherAssignClazz>> parse(ResponseBody body) throws IOException {
                        return new CourseJsonParser().parseTeacherClazzList(body.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .fetchTeacherClazzList(url);
    }
}
