/*
 * Singleton that requests the course units of a user in a class from UNIT_API_URL through
 * ApiClient.newBuilderFor and the CourseApi interface.
 */
package app.course.live;

import android.arch.lifecycle.LiveData;

import app.assistant.CourseApi;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;

import com.elnoren.mobile.course.bean.CourseUnit;
import com.gartetor.to.TData;

public class CourseUnitRepository {
    public CourseJsonParser2 api;

    public static CourseUnitRepository instance;

    public CourseUnitRepository() {
        api = new CourseJsonParser2();
    }

    public static CourseUnitRepository getInstance() {
        if (instance == null) {
            synchronized (CourseUnitRepository.class) {
                if (instance == null) {
                    instance = new CourseUnitRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The LiveData comes straight from CourseApi.createUnit, and no lifecycle owner or verify
     * listener is involved.
     */
    public LiveData<Resource2<TData<CourseUnit>>> fetchCourseUnits(String userId, String clazzId) {
        return ApiClient.newBuilderFor(ApiHosts.UNIT_API_URL)
                .create(CourseApi.class)
                .createUnit(userId, clazzId);
    }
}
