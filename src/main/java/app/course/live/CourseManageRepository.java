/*
 * Builds and sends course-management requests to the school API host and turns each reply into a
 * Result or a typed response. Most methods derive a URL from the course id. They then give
 * NetworkBuilder a VerifiedResponseParser bound to the LifecycleOwner and to a lambda that issues
 * the same call again, and return the LiveData produced by CourseApi. Inside each parser the raw
 * body is stored on a fresh Result before one ResultParser apply method reads it back, so
 * setRawData must come first. Every call shares the one ResultParser held here, which has no
 * fields of its own.
 */
package app.course.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;

import java.io.IOException;

import okhttp3.ResponseBody;

public class CourseManageRepository {
    /**
     * Filled lazily by getInstance; the field and the constructor are both public, so callers can
     * also create or replace instances directly.
     */
    public static CourseManageRepository instance;

    /**
     * Shared by every anonymous parser built in this class; each apply call only changes the
     * Result passed to it.
     */
    private final ResultParser parser;

    public CourseManageRepository() {
        parser = new ResultParser();
    }


    /**
     * Creates the instance on first use, checking the field again inside a lock on the class
     * object before constructing.
     */
    public static CourseManageRepository getInstance() {
        if (instance == null) {
            synchronized (CourseManageRepository.class) {
                if (instance == null) {
                    instance = new CourseManageRepository();
                }
            }
        }
        return instance;
    }


    /**
     * Asks the server to change the course's hidden-cover setting and reads the reply's boolean
     * status and msg into the Result.
     */
    public LiveData<Resource2<Result>> updateCourseState(LifecycleOwner owner, Course course, boolean set) {
        // The flag is inverted for the URL: set true sends 0 and set false sends 1, the opposite
        // of the mapping in fetchCourseState.
        String url = ApiUrls.updateHiddenCoverUrl(course.id, set ? 0 : 1);
        // The lambda given to VerifiedResponseParser calls this same method with the same
        // arguments, so whatever the verifier does with it repeats the identical request.
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(owner, () -> updateCourseState(owner, course, set)) {
                    @Override
                    public Result parseContent(String responseBody) throws IOException {
                        Result result = new Result();
                        result.setRawData(responseBody);
                        // applySaveStatus reads back the body stored on the line above;
                        // {"status":true,"msg":"ok"} gives status 1 with message ok, and a blank
                        // body leaves the new Result as built.
                        parser.applySaveStatus(result);
                        return result;
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    /**
     * Calls the sync-active endpoint with set true as 1 and set false as 0.
     */
    public LiveData<Resource2<Result>> fetchCourseState(LifecycleOwner owner, Course course, boolean set) {
        String url = ApiUrls.synActiveUrl(course.id, set ? 1 : 0);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(owner, () -> fetchCourseState(owner, course, set)) {
                    @Override
                    public Result parseContent(String responseBody) throws IOException {
                        Result result = new Result();
                        result.setRawData(responseBody);
                        // The reply is read as SimpleData: result 1 gives status 1 with msg, any
                        // other result gives status 0 with errorMsg, and a parse error gives
                        // status 0 with the exception message.
                        parser.applySimpleData(result);
                        return result;
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }


    /**
     * Fetches the course-offered settings for the course; on result 1 the Result data becomes the
     * integer activityTranMode from the data object.
     */
    public LiveData<Resource2<Result>> fetchClassInfo(LifecycleOwner owner, Course course) {
        String url = ApiUrls.courseOfferedUrl(course.id);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(owner, () -> fetchClassInfo(owner, course)) {
                    @Override
                    public Result parseContent(String responseBody) throws IOException {
                        Result result = new Result();
                        result.setRawData(responseBody);
                        parser.applyActivityMode(result);
                        return result;
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }


    public LiveData<Resource2<Result>> fetchCourseFlags(LifecycleOwner owner, Course course) {
        // Uses the same sync-active endpoint as fetchCourseState, but with -1 in place of the 0 or
        // 1 flag.
        String url = ApiUrls.synActiveUrl(course.id, -1);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(owner, () -> fetchCourseFlags(owner, course)) {
                    @Override
                    public Result parseContent(String responseBody) throws IOException {
                        Result result = new Result();
                        result.setRawData(responseBody);
                        // applyTaskStatus copies the raw result number into the status, so
                        // {"result":1,"data":3} gives status 1 with data 3, and
                        // {"result":0,"errorMsg":"x"} gives status 0 with message x.
                        parser.applyTaskStatus(result);
                        return result;
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    /**
     * Unlike the other calls here, this one has no LifecycleOwner and no re-issue lambda, and the
     * whole body is mapped onto TeacherCourseManageResponse with the shared Gson from
     * GsonProvider.
     */
    public LiveData<Resource2<TeacherCourseManageResponse>> fetchTeacherManage(Course course) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<TeacherCourseManageResponse>() {
                    @Override
                    public TeacherCourseManageResponse parse(ResponseBody responseBody) throws IOException {
                        final Gson gson = GsonProvider.getGson();
                        // string() reads the entire body into memory, and an OkHttp body can be
                        // read this way only once.
                        String content = responseBody.string();
                        return !(gson instanceof Gson) ? gson.fromJson(content, TeacherCourseManageResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, content, TeacherCourseManageResponse.class);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .getTeacherManage(course.id);
    }

    public LiveData<Resource2<Result>> fetchCourseMeta(LifecycleOwner owner, Course course) {
        // The URL comes from the ApiUrls class in app.api, not the imported one, with empty
        // strings and zeros for all four arguments after the course id.
        String url = app.api.ApiUrls.leftSlipUrl(course.id, "", 0L, 0, "");
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(owner, () -> fetchCourseMeta(owner, course)) {
                    @Override
                    public Result parseContent(String responseBody) throws IOException {
                        Result result = new Result();
                        result.setRawData(responseBody);
                        parser.applySimpleData(result);
                        return result;
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    /**
     * 修改课程活动模式
     */
    public LiveData<Resource2<Result>> fetchCourseByType(LifecycleOwner owner, Course course, int type) {
        // Sends the chosen activity mode in the URL; the reply is read as in fetchClassInfo, so on
        // result 1 the Result data holds the activityTranMode returned by the server.
        String url = ApiUrls.updateCourseOfferedUrl(course.id, type);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(owner, () -> fetchCourseByType(owner, course, type)) {
                    @Override
                    public Result parseContent(String responseBody) throws IOException {
                        Result result = new Result();
                        result.setRawData(responseBody);
                        parser.applyActivityMode(result);
                        return result;
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }
}
