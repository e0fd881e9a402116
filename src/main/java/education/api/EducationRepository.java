/*
 * Gives one shared access point for the education endpoints. The instance is created lazily on
 * first use. Each method builds a client for the fixed base address, creates EducationApi and
 * returns the LiveData of the matching call unchanged. Nothing is cached between calls.
 */
package education.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.bean.EducationStage;
import com.gartetor.loader.Data1;

import app.net.ApiClient;
import app.net.Resource2;

import java.util.List;

public class EducationRepository {

    public volatile static EducationRepository instance;

    /**
     * Double-checked locking: the volatile field publishes a fully built instance to other
     * threads, and the second null check inside the lock stops two threads that both passed the
     * first check from creating two instances.
     */
    public static EducationRepository getInstance() {
        if (instance == null)
            synchronized (EducationRepository.class) {
                if (instance == null) {
                    instance = new EducationRepository();
                }
            }

        return instance;
    }

    public LiveData<Resource2<DataModel<Education>>> fetchEducation(String puid) {
        return ApiClient.forBaseUrl("https://appswh.vendor.example/")
                .create(EducationApi.class)
                .getEducation(puid);
    }

    public LiveData<Resource2<DataModel<Education>>> saveEducation(String puid, String educationId) {
        return ApiClient.forBaseUrl("https://appswh.vendor.example/")
                .create(EducationApi.class)
                .setEducation(puid, educationId);
    }

    public LiveData<Resource2<Data1<List<EducationStage>>>> fetchEducationKeyMap() {
        return ApiClient.forBaseUrl("https://appswh.vendor.example/")
                .create(EducationApi.class)
                .getEducationKeyMap();
    }
}
