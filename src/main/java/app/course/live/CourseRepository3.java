/*
 * Fetches course information and changes a course's state on the school API host, returning
 * LiveData of Resource2 for the caller to observe. fetchCourseInfo goes straight through
 * ApiClient.forUrl and sets no parser of its own. fetchCourseBase builds a NetworkBuilder with a
 * VerifiedResponseParser that maps the content to CourseBaseResponse with Gson. The CourseApi used
 * here is the one from app.assistant, not the one from the network api package used by the other
 * repositories.
 */
package app.course.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseInfo;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.config.ApiHosts;
import app.assistant.CourseApi;
import app.verify.VerifiedResponseParser;

import java.io.IOException;

public class CourseRepository3 {
    /**
     * Public and filled lazily; the class has no other fields, so any instance behaves the same.
     */
    public static CourseRepository3 instance;

    public CourseRepository3() {
    }

    /**
     * Creates the instance on first use, checking the field again inside a lock on the class
     * object before constructing.
     */
    public static CourseRepository3 getInstance() {
        if (instance == null) {
            synchronized (CourseRepository3.class) {
                if (instance == null) {
                    instance = new CourseRepository3();
                }
            }
        }
        return instance;
    }

    /**
     * courseId and cfi are forwarded unchanged to getSquareCourseInfo; no parser is set here, so
     * the body becomes DataModel<CourseInfo> through whatever CourseApi and ApiClient configure.
     */
    public LiveData<Resource2<DataModel<CourseInfo>>> fetchCourseInfo(String courseId, String cfi) {
        return ApiClient.forUrl(ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .getSquareCourseInfo(courseId, cfi);
    }

    /**
     * 修改课程状态
     */
    public LiveData<Resource2<CourseBaseResponse>> fetchCourseBase(LifecycleOwner owner, final String courseId, final String clazzId, int type) {
        // type 1 is sent to updateCourseState as 0 and any other type, such as 0 or 2, as 1; the
        // lambda calls fetchCourseBase again with the same owner, ids and type.
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(owner, () -> fetchCourseBase(owner, courseId, clazzId, type)) {
                    @Override
                    public CourseBaseResponse parseContent(String content) throws IOException {
                        final Gson gson = GsonProvider.getGson();
                        // Nothing here catches a Gson syntax error, so it leaves parseContent as
                        // an exception.
                        return !(gson instanceof Gson) ? gson.fromJson(content, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, content, CourseBaseResponse.class);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .updateCourseState(courseId, clazzId, (type == 1) ? 0 : 1);
    }

}
