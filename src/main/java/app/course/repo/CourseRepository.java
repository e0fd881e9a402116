/*
 * Two request methods send group-leader changes through CourseApi and return the LiveData that the
 * service gives back. Each builds a VerifiedResponseParser that maps the body to
 * CourseBaseResponse with GsonFactory. Each parser is also handed a lambda that calls the same
 * method again with the same arguments. The class holds no state, so any instance serves equally.
 */
package app.course.repo;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import app.json.GsonFactory;
import app.net.retrofit.NetworkBuilder;
import app.verify.VerifiedResponseParser;
import app.network.api.CourseApi;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;

import java.io.IOException;

public class CourseRepository {

    public LiveData<Resource2<CourseBaseResponse>> loadCourseBase(
            LifecycleOwner lifecycleOwner, String uid, String courseId, String personId, String clazzId) {
        // The lambda repeats the whole request with unchanged arguments, not just the parse.
        // Arguments reach removeGroupLeader in the order uid, clazzId, personId, courseId, which
        // differs from this method's parameter order.
        return new NetworkBuilder()
                .setResponseParser(
                        new VerifiedResponseParser<CourseBaseResponse>(lifecycleOwner,
                                () -> loadCourseBase(lifecycleOwner, uid, courseId, personId, clazzId)
                        ) {
                            @Override
                            public CourseBaseResponse parseContent(String content) throws IOException {
                                return GsonFactory.fromJson(content, CourseBaseResponse.class);
                            }
                        })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .createService(CourseApi.class)
                .removeGroupLeader(uid, clazzId, personId, courseId);
    }

    public LiveData<Resource2<CourseBaseResponse>> loadCourseDetail(
            LifecycleOwner lifecycleOwner, String uid, String courseId, String personId, String clazzId) {
        // Same shape as loadCourseBase, but it calls setGroupLeader, with the same reordering of
        // arguments.
        return new NetworkBuilder()
                .setResponseParser(
                        new VerifiedResponseParser<CourseBaseResponse>(lifecycleOwner,
                                () -> loadCourseDetail(lifecycleOwner, uid, courseId, personId, clazzId)) {
                            @Override
                            public CourseBaseResponse parseContent(String content) throws IOException {
                                return GsonFactory.fromJson(content, CourseBaseResponse.class);
                            }
                        })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .createService(CourseApi.class)
                .setGroupLeader(uid, clazzId, personId, courseId);
    }
}
