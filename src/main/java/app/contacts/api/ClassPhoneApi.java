/*
 * Declares Retrofit GET endpoints for the class contact list. Two of them return LiveData of
 * Resource2, which needs a matching call adapter on the Retrofit instance, and the IM user lookup
 * returns a plain Call.
 */
package app.contacts.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.TeacherListData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.gartetor.loader.Data2;

import app.net.Resource2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 班级通讯录相关接口
 */

public interface ClassPhoneApi {

    /**
     * Interface fields are implicitly public static final. The annotations hold only relative
     * paths, so requests go to the base URL of whichever Retrofit instance creates this service.
     */
    String baseUrl = "http://api.example/";

    /**班级名单老师数据
     */
    @GET("teachingClassPhoneManage/phone/getallteacher_stu")
    LiveData<Resource2<TeacherListData>> getTeacherStudents(@Query("courseId") String courseId, @Query("clazzId") String clazzid);

    /**班级成员
     * @param courseId 课程id
     */
    @GET("teachingClassPhoneManage/phone/getclassperson")
    LiveData<Resource2<Data2>> getClassPersons(@Query("classId")String classId
            , @Query("courseId") String courseId, @Query("innerGroupId") String innerGroupId, @Query("page") int page,
                                                   @Query("pageSize") int pageSize, @Query("order") int order);

      /**im用户数据*/
    @GET("apis/im/getImUserinfo")
    Call<ResponseResult> getImUserInfo(@Query("puid") String puid,@Query("onlyid") String onlyid);

}
