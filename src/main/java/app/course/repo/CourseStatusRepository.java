/*
 * Wraps one call: renameActive on the app.assistant CourseApi, built against the study host, with
 * the service's LiveData returned as is; the class holds no state.
 */
package app.course.repo;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;
import app.assistant.CourseApi;

public class CourseStatusRepository {

    /**
     * Calls renameActive on the study host.
     */
    public LiveData<Resource2<CourseBaseResponse>> renameActive(String activeId, String newName) {
        return ApiClient.fromHost(ApiHosts.STUDY_HOST)
                .createService(CourseApi.class)
                .renameActive(activeId, newName);
    }
}
