/*
 * Declares a second set of Retrofit endpoints for course data: students in a class, job node maps,
 * course details, task activity lists and course settings. Most methods take a full @Url built by
 * the caller and differ only in the type the body is converted to, from a raw Result to Clazz,
 * Course, String or Result<Integer>. The LiveData methods need a call adapter for Resource2 on the
 * creating Retrofit instance, and the Call methods run only when executed or enqueued.
 */
package app.assistant;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataListOld;

import app.net.Resource2;

import app.mooc.course.net.api.CheckResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CourseDataApi {

    @GET
    LiveData<Resource2<StudentInClazzResult>> fetchStudentsInClazz(@Url String url);

    /**
     * Each map entry becomes one form field; Retrofit throws when the request is built if the map
     * holds a null key or value.
     */
    @FormUrlEncoded
    @POST("job/myjobsnodesmap")
    LiveData<Resource2<List<Knowledge>>> getJobNodesMap(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<CheckResult>> fetchItem(@Url String url);

    /**
     * The courseId argument is sent under the key chartId.
     */
    @GET("ppt/beginsAPI/isupCrouse")
    LiveData<Resource2<Result>> checkCourseUp(@Query("tpid") String tpid, @Query("chartId") String courseId);

    @GET("phone/moocAnalysis/coursedetails-std-client")
    LiveData<Resource2<Result>> getCourseDetails(@Query("courseId") String courseId,
                                                 @Query("classId") String classId,
                                                 @Query("cpi") String cpi,
                                                 @Query("view") String view);

    /**
     * The map entries are appended after the four named values, and a key that repeats one of
     * them, such as courseId, is sent twice rather than replacing it.
     */
    @GET("ppt/activeAPI/taskactivelist")
    LiveData<Resource2<Result>> getTaskActiveList(@Query("courseId") String courseId,
                                                  @Query("classId") String classId,
                                                  @Query("uid") String uid,
                                                  @Query("cpi") String cpi,
                                                  @QueryMap HashMap<String, String> param);

    @GET("course/phone/get-course-setting")
    LiveData<Resource2<Result<CourseAuthority>>> getCourseSetting(@QueryMap HashMap<String, String> params);

    /**
     * Uses the same full-URL fetch as fetchCallText, but delivers the text through LiveData
     * instead of a Call.
     */
    @GET
    LiveData<Resource2<String>> fetchText(@Url String url);

    @FormUrlEncoded
    @POST("ppt/taskAPI/addIosUnintForStu")
    Call<String> addIosUnitForStudent(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<Result>> fetchResult(@Url String url);


    @GET
    LiveData<Resource2<Clazz>> fetchClazz(@Url String url);

    @GET
    LiveData<Resource2<Course>> fetchCourse(@Url String url);

    @GET
    Call<String> fetchCallText(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchSignal(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchStatus(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchSummary(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchPayload(@Url String url);



    @GET
    LiveData<Resource2<Result>> fetchDetail(@Url String url);

    @GET
    LiveData<Resource2<TDataListOld<HomeworkInfo>>> fetchHomeworkList(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchOutcome(@Url String url);

    /**
     * The body is read as a Result that carries an Integer, unlike the raw Result of the
     * neighbouring fetch methods.
     */
    @GET
    LiveData<Resource2<Result<Integer>>> fetchCount(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchNotice(@Url String url);
}
