/*
 * Builds network calls that list course resources, post a delete-data request and fetch a
 * data-sort result, each returning LiveData that wraps a Resource2. Every method derives a URL
 * from ApiUrls and plugs a VerifiedResponseParser, bound to the caller's lifecycle owner and
 * verify listener, into a fresh NetworkBuilder. It then picks a host and calls one CourseApi
 * endpoint. The parseContent overrides differ only in the response type they produce, and the
 * third uses the plain Gson instance where the other two use GsonFactory with a type token. The
 * class keeps no state besides its shared instance.
 */
package app.course.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import app.net.Resource2;
import app.net.ApiClient;
import app.json.GsonFactory;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;
import app.imaging.GsonProvider;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CourseRepository4 {

    /**
     * Filled lazily by getInstance. The lock is taken only while the field is still null, and the
     * second check inside it stops two threads that both saw null from each creating an instance.
     */
    public static CourseRepository4 instance;

    public static CourseRepository4 getInstance() {
        if (instance == null) {
            synchronized (CourseRepository4.class) {
                if (instance == null) {
                    instance = new CourseRepository4();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<CourseResourceDataListResponse>> fetchCourseResources(
            LifecycleOwner lifecycleOwner,
            String classId,
            String keyword,
            String cpi,
            String courseId,
            int dataSource,
            boolean orderAsc,
            VerifyListener verifyListener) {
        // The third URL argument is always an empty string here, while dataSource and orderAsc are
        // passed on unchanged.
        String url = ApiUrls.teacherDataListUrl(classId, keyword, "", dataSource, cpi, courseId, orderAsc);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseResourceDataListResponse>(
                        AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner,
                        verifyListener) {
                    // The verified parser receives the body, and this override only maps it. The
                    // TypeToken carries the generic response type through to GsonFactory.
                    @Override
                    public CourseResourceDataListResponse parseContent(String content) throws IOException {
                        return GsonFactory.fromJson(content, new TypeToken<CourseResourceDataListResponse>() {}.getType());
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT, ApiHosts.courseHost)
                .create(CourseApi.class)
                .fetchCourseResources(url);
    }

    public LiveData<Resource2<CourseBaseResponse>> fetchCourseUnit(
            LifecycleOwner lifecycleOwner,
            String url,
            String classId,
            String courseId,
            VerifyListener verifyListener) {

        // Posts a form-style map to the delete-data URL on the data host, unlike the other two
        // methods, which use the course host.
        String deleteDataUrl = ApiUrls.deleteDataUrl();
        Map<String, Object> data = new HashMap<>();
        // The map takes "courseId" from url and "dataId" from classId. "unitId" is added from
        // courseId only when that value is non-empty, so an empty or null value leaves the key out
        // entirely.
        data.put("courseId", url);
        data.put("dataId", classId);
        if (!StringUtils2.isEmpty(courseId)) {
            data.put("unitId", courseId);
        }
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(
                        AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner,
                        verifyListener) {
                    @Override
                    public CourseBaseResponse parseContent(String content) throws IOException {
                        return GsonFactory.fromJson(content, new TypeToken<CourseBaseResponse>() {}.getType());
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT, ApiHosts.dataHost)
                .create(CourseApi.class)
                .postUrlObjectMap(deleteDataUrl, data);
    }

    public LiveData<Resource2<CourseBaseResponse>> fetchCourseInfo(LifecycleOwner lifecycleOwner, String classId, String courseId, VerifyListener verifyListener) {
        String dataSortUrl = ApiUrls.dataSortUrl(classId, courseId);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner,
                        verifyListener) {
                    // Maps with the shared Gson instance and the class literal, since
                    // CourseBaseResponse needs no generic type token.
                    @Override
                    public CourseBaseResponse parseContent(String content) throws IOException {
                        return GsonProvider.getGson().fromJson(content, CourseBaseResponse.class);
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT, ApiHosts.courseHost)
                .create(CourseApi.class)
                .fetchCourseBaseByUrl(dataSortUrl);
    }

}
