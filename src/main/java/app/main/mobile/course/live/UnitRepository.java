package app.main.mobile.course.live;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.study.model.Data;

import app.assistant.CourseApi;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;

import java.util.HashMap;

/**
 * Shared holder for the requests that delete and rename a course's units.
 */
public class UnitRepository {

    public static UnitRepository instance;

    public static UnitRepository getInstance() {
        if (instance == null) {
            synchronized (UnitRepository.class) {
                if (instance == null) {
                    instance = new UnitRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<Data>> deleteUnit(String courseId, String unitId) {
        return ApiClient.newBuilderFor(ApiHosts.UNIT_API_URL)
                .create(CourseApi.class)
                .deleteUnit(courseId, unitId);
    }

    /**
     * params holds "courseid" and "unitids", the units in order as JSON.
     */
    public LiveData<Resource2<Data>> updateUnits(HashMap<String, Object> params) {
        return ApiClient.newBuilderFor(ApiHosts.UNIT_API_URL)
                .create(CourseApi.class)
                .renameUnits(params);
    }
}
