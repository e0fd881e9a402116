package app.course;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.TeacherListData;

import app.net.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 班级成员的接口
 * The path is guessed from the caller (the teacher team of a class), in the style of the
 * teachingClassPhoneManage paths of the mooc host.
 */
public interface CourseApiService {

    /**
     * 班级的教师和助教
     */
    @GET("teachingClassPhoneManage/phone/getteamteacher?view=json")
    LiveData<Resource2<TeacherListData>> getTeachers(@Query("courseId") String courseId, @Query("classId") String classId);
}
