package app.course.detail.state;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;

import app.net.Resource2;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Requests of the chapter detail page. Each answer is turned into its type by the response parser
 * the repository sets, so the declared types are what those parsers return.
 */
public interface CourseApi {

    @GET
    LiveData<Resource2<Course2>> getCourseDetail(@Url String url);

    @GET
    LiveData<Resource2<Boolean>> checkKnowledgeLocked(@Url String url);

    @GET
    LiveData<Resource2<Boolean>> checkCourseLocked(@Url String url);

    @GET
    LiveData<Resource2<StudentInClazzResult>> getStudentInClazz(@Url String url);

    @GET
    LiveData<Resource2<String>> getTextValue(@Url String url);

    /**
     * Task statistics (unfinished count, clicks, lock) of the chapters named in "nodes".
     */
    @FormUrlEncoded
    @POST("job/myjobsnodesmap")
    LiveData<Resource2<List<Knowledge2>>> postJobNodesMap(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<Knowledge2>> getKnowledgeDetail(@Url String url);

    /**
     * Whether the chapter's tasks unlock it; the token names the task.
     */
    @GET("job/unlock")
    LiveData<Resource2<Boolean>> checkTaskAvailable(@Query("token") String token);

    @GET
    LiveData<Resource2<SimpleData>> getSimpleData(@Url String url);

    /**
     * The course settings (authority) of a class: courseId, clazzId and cpi.
     */
    @GET("coursesetting/getcoursesetting")
    LiveData<Resource2<Result<CourseAuthority>>> getCourseSetting(@QueryMap Map<String, String> params);
}
