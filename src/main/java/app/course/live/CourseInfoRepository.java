/*
 * Provides one shared repository for loading a course's details over the network. getInstance
 * creates the instance lazily. loadCourseInfo builds the course API service for the configured
 * host and returns its LiveData of the wrapped response.
 */
package app.course.live;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseInfo;

import app.config.ApiHosts;
import app.assistant.CourseApi;
import app.net.ApiClient;
import app.net.Resource2;

public class CourseInfoRepository {
    public CourseJsonParser2 dataSource;
    public static CourseInfoRepository instance;

    public CourseInfoRepository() {
        this.dataSource = new CourseJsonParser2();
    }

    /**
     * Checks instance a second time inside the class lock, so threads that both pass the first
     * null test still create only one object.
     */
    public static CourseInfoRepository getInstance() {
        if (instance == null) {
            synchronized (CourseInfoRepository.class) {
                if (instance == null) {
                    instance = new CourseInfoRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 加载课程详情
     */
    public LiveData<Resource2<DataModel<CourseInfo>>> loadCourseInfo(String courseId, String clazzId) {
        return ApiClient.getService(ApiHosts.HOST).create(CourseApi.class).getSquareCourseInfo(courseId, clazzId);
    }
}
