package lib.app.mobile.course.repository;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseChat;

import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;

/**
 * Requests about the group chats of course classes.
 */
public class ChatRepository {

    public static ChatRepository instance;

    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the group chat of the class classId for the teacher teacherPersonId; the answer holds
     * the new chat's id and name. targetId is the course the teacher's person id was looked up for.
     */
    public LiveData<Resource2<DataModel<CourseChat>>> fetchCourseChat(String classId, String courseId,
                                                                      String targetId, String teacherPersonId) {
        return ApiClient.forBaseUrl(ApiHosts.moocHost)
                .create(CourseChatApi.class)
                .createClazzChat(classId, courseId == null ? targetId : courseId, teacherPersonId, "t");
    }
}
