/*
 * Declares Retrofit endpoints for courses, classes, course units, teaching plans, activity panels
 * and shared data. Relative paths resolve against the base URL of the Retrofit instance that
 * creates the proxy, while @Url methods take a full address that replaces it. Most methods return
 * LiveData of Resource2, which needs a matching call adapter on that Retrofit instance; fetchText
 * and getDiscussStatus return a plain Call that the caller must execute or enqueue. The interface
 * keeps no state, so each call builds one independent request.
 */
package app.assistant;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.ClassTopicStatusResponse;
import com.elnoren.mobile.course.bean.CourseInfo;
import com.elnoren.mobile.course.bean.CoursePrepareResponse;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;

import app.net.Resource2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CourseApi {

    @GET("phone/getgrouptask")
    LiveData<Resource2<Result<Course>>> getGroupTask();

    /**
     * Both ids go out as query values; Retrofit leaves a null argument out of the URL rather than
     * sending it empty.
     */
    @GET("course/phone/square-course-info")
    LiveData<Resource2<DataModel<CourseInfo>>> getSquareCourseInfo(@Query("courseId") String courseId, @Query("classId") String classId);

    /**
     * The url argument is the whole target, so the caller builds any query string itself; a null
     * url makes Retrofit throw when the request is built.
     */
    @GET
    LiveData<Resource2<Data<Course>>> fetchCourseData(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultByUrl(@Url String url);

    //班级管理
    @GET("teachingClassManage/updateClassAssigned")
    LiveData<Resource2<Result>> updateClassAssigned(
            @Query("type") int type,
            @Query("classId") String classId,
            @Query("isprivate") int isprivate,
            @Query("assigneds") String assigneds);

    @GET
    LiveData<Resource2<List<CourseAuthority>>> fetchCourseAuthorities(@Url String url);

    /**
     * Paging is left to the caller: page and pageSize are ints written as decimal text, so page 2
     * with pageSize 20 adds page=2&pageSize=20, and getFileClazz goes out the same way.
     */
    @GET("teachingClassPhoneManage/phone/getclazzmanage")
    LiveData<Resource2<Result<List<TeacherAssignClazz>>>> getClazzManage(@Query("courseId") String courseId,
                                                                              @Query("page") int page,
                                                                              @Query("pageSize") int pageSize,
                                                                              @Query("cpi") String cpi,
                                                                              @Query("getFileClazz") int getFileClazz);

    /**
     * The courseId argument is sent under the lowercase key courseid, and state goes out as a
     * number, for example state=1.
     */
    @GET("updatecoursestate")
    LiveData<Resource2<CourseBaseResponse>> updateCourseState(@Query("courseid") String courseId,
                                                              @Query("cpi") String cpi,
                                                              @Query("state") int state);

    @GET("widget/teachingPlan/cloneTeachPlan?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<DataModel<ClassPPT>>> cloneTeachPlan(@Query("courseId") String courseId,
                                          @Query("teachPlanId") String teachPlanId,
                                          @Query("paid") String paid);


    //获取所有单元/章节
    @GET("courseunit/units")
    LiveData<Resource2<TDataList<CourseUnit>>> getCourseUnits(@Query(value = "courseid") String courseId, @Query(value = "view") String view);

    //创建一个新的单元
    @FormUrlEncoded
    @POST("courseunit/new-unit")
    LiveData<Resource2<TData<CourseUnit>>> createUnit(@Field(value = "courseid") String courseId, @Field(value = "name") String name);

    //重命名单元
    @FormUrlEncoded
    @POST("courseunit/rename-units")
    LiveData<Resource2<Data>> renameUnits(@FieldMap HashMap<String, Object> params);

    //删除单元
    @FormUrlEncoded
    @POST("courseunit/delete-unit")
    LiveData<Resource2<Data>> deleteUnit(@Field(value = "courseid") String courseId, @Field(value = "unitid") String unitid);

    //新建资源文件夹
    @FormUrlEncoded
    @POST("phone/data/mkdir")
    LiveData<Resource2<Boolean>> makeDataDir(@FieldMap Map<String, Object> params);

    //资源重命名
    @FormUrlEncoded
    @POST("phone/data/dataReNameNew")
    LiveData<Resource2<Boolean>> renameData(@FieldMap Map<String, Object> params);

    /**
     * The single string is sent unchanged under the plural key courseIds; Retrofit does not split
     * or join it, so combining several ids is left to the caller.
     */
    @GET("courseapi/usetimes")
    LiveData<Resource2<CoursePrepareResponse>> getCourseUsage(@Query("courseIds") String courseId);

    /**
     * newVersion=1 is part of the path, so every request carries it ahead of courseId and classId.
     */
    @GET("v2/apis/active/activePanel?newVersion=1")
    LiveData<Resource2<DataModel<CourseBottomPanel>>> getActivePanel(@Query("courseId") String courseId, @Query("classId") String clazzId);

    /**
     * Works like getActivePanel, but with its own fixed DB_STRATEGY pair, and mappingCourse is
     * appended last.
     */
    @GET("v2/apis/active/activePanelForClassSpace?DB_STRATEGY=RANDOM")
    LiveData<Resource2<DataModel<CourseBottomPanel>>> getActivePanelForClassSpace(@Query("courseId") String courseId, @Query("classId") String classId, @Query("mappingCourse") String mappingCourse);

    /**
     * Nothing is sent until the caller runs the returned Call, and the body is converted to a
     * String.
     */
    @GET
    Call<String> fetchText(@Url String url);

    /**
     * The topicId argument is sent under the key activeId.
     */
    @GET("widget/apis/discuss/getDiscussStatus")
    Call<ClassTopicStatusResponse> getDiscussStatus(@Query("classId") String classId, @Query("activeId") String topicId);

    @GET("phone/data/get-share-class")
    LiveData<Resource2<List<Clazz>>> getShareClasses(@Query("dataId") String dataId);

    //课程 - 活动重命名
    @FormUrlEncoded
    @POST("v2/apis/active/reNameById?DB_STRATEGY=PRIMARY_KEY&STRATEGY_PARA=activeId")
    LiveData<Resource2<CourseBaseResponse>> renameActive(@Field("activeId") String activeId, @Field("newName") String name);

    @GET
    LiveData<Resource2<TListData<ContactPersonInfo>>> fetchContactPage(@Url String url);

    /**
     * Three ids are sent in the order courseId, classId, cpi, and the reply is read as a raw
     * Result.
     */
    @GET("api/workexam/redpoint")
    LiveData<Resource2<Result>> getRedPoint(@Query("courseId") String courseId, @Query("classId") String classId, @Query("cpi") String cpi);
}
