package lib.app.mobile.course.repository;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseChat;

import app.net.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The class group chat of a course.
 */
public interface CourseChatApi {

    // 一键建群：为班级创建群聊（路径见 CourseChat，参数名由调用处推断）
    @GET("teachingClassPhoneManage/phone/create-clazz-chat")
    LiveData<Resource2<DataModel<CourseChat>>> createClazzChat(@Query("classId") String classId,
                                                               @Query("courseId") String courseId,
                                                               @Query("cpi") String cpi,
                                                               @Query("ut") String ut);
}
