/*
 * Checks off the main thread whether a user has any videos and any published subjects, and
 * publishes both results together as one TabDataCounter through LiveData. The two checks call
 * Retrofit synchronously, one after the other, inside one background task, so the returned
 * LiveData stays empty until both finish. Subject requests carry an enc value built from the user
 * id and the current date. fetchSubjectPage builds the same value for a paged LiveData request.
 */
package app.group.dynamic;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.personalinfo.dynamic.TabDataCounter;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.net.Resource2;
import app.util.Md5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class TabDataLoader {
    public LiveData<TabDataCounter> loadTabCounters(final String myPuid, final String puid) {
        final MutableLiveData<TabDataCounter> data = new MutableLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<TabDataCounter>() {
            @Override
            public TabDataCounter doInBackground() {
                TabDataCounter counter = new TabDataCounter();
                int videoCount = fetchVideoCount(myPuid, puid);
                int subjectCount = fetchSubjectCount(puid);
                counter.setZhiVideoCount(videoCount);
                counter.setSubjectCount(subjectCount);
                return counter;
            }
        }).setCallback(new TaskCallback<TabDataCounter>() {
            @Override
            public void onComplete(TabDataCounter result) {
                // postValue can be called from the worker thread; observers receive the value on
                // the main thread.
                data.postValue(result);
            }

            @Override
            public void onError(Throwable t) {
                // On failure observers still get a value: a freshly constructed TabDataCounter
                // with its default fields.
                data.postValue(new TabDataCounter());
            }
        });
        return data;
    }

    private int fetchVideoCount(String myPuid, String puid) {
        // The result is a flag, not a total. It is -1 when the call throws, the HTTP status is not
        // successful, the body is null or its result is not 1. It is 0 when the list is missing or
        // empty, and 1 when it has at least one video.
        int count = -1;
        try {
            Call<DataModel<VideoListData>> call = ApiClient
                    .forBaseUrl("https://media.example/")
                    .create(SubjectApi.class)
                    .getVideoList(myPuid, puid);
            Response<DataModel<VideoListData>> response = call.execute();
            if (response.isSuccessful()) {
                DataModel<VideoListData> body = response.body();
                if (body != null && body.getResult() == 1) {
                    VideoListData videoListData = body.getData();
                    List<VideoItem> videoItems = null;
                    if (videoListData != null) {
                        videoItems = videoListData.getList();
                    }
                    if (videoItems != null && !videoItems.isEmpty()) {
                        count = 1;
                    } else {
                        count = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private int fetchSubjectCount(String puid) {
        int count = -1;
        try {
            // The date is formatted in the device's default time zone, so enc changes at local
            // midnight.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String today = format.format(new Date());
            // For puid 42 the hashed text is 42, then the ten-character date, then the fixed
            // suffix; the MD5 of that text is sent as enc.
            String rawData = puid + today + "ENC_SALT_PLACEHOLDER";
            String enc = Md5Util.md5(rawData);
            Call<DataModel<List<Subject>>> call = ApiClient
                    .forBaseUrl("https://subjects.example/")
                    .create(SubjectApi.class)
                    .getSubjectList(puid, enc, 1);
            Response<DataModel<List<Subject>>> response = call.execute();
            if (response.isSuccessful()) {
                DataModel<List<Subject>> body = response.body();
                if (body != null && body.getResult() == 1) {
                    List<Subject> data = body.getData();
                    if (data != null && !data.isEmpty()) {
                        // Same -1/0/1 flag as fetchVideoCount, here for subjects requested with
                        // published set to 1.
                        count = 1;
                    } else {
                        count = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * No request is executed here. The enc value is computed on the calling thread, and the
     * Retrofit LiveData is returned as is, with start and size passed through for paging.
     */
    public LiveData<Resource2<DataModel<List<Subject>>>> fetchSubjectPage(String puid, int start, int size) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = format.format(new Date());
        String rawData = puid + today + "ENC_SALT_PLACEHOLDER";
        String enc = Md5Util.md5(rawData);
        SubjectApi api = ApiClient
                .forBaseUrl("https://subjects.example/")
                .create(SubjectApi.class);
        return api.getSubjectsLive(puid, enc, 1, start, size);
    }
}
