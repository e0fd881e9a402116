/*
 * Hands callers the LiveData from MeetApi calls for virtual backgrounds and recording, and reads a
 * contact record from the local database on a background task. Each network method builds a fresh
 * MeetApi proxy through ApiClient and returns the LiveData without observing it, so results reach
 * only the observers the caller attaches.
 */
package app.meet.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;

import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.VirtureBgBean;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.net.Resource2;
import app.contacts.dao.ContactPersonInfoDao;
import app.meet.api.MeetApi;

public class MeetRepository {
    /**
     * Eagerly created shared instance. The field is public and non-final, so code that reassigns
     * it changes what getInstance returns.
     */
    public static MeetRepository instance = new MeetRepository();

    public static MeetRepository getInstance() {
        return instance;
    }

    /**
     * 删除自定义背景
     */
    public LiveData<Resource2<TData<String>>> removeVirtualBg(String puid, String url) {
        // Returns the LiveData directly, so delivery depends on the caller observing it.
        return ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).delVirtualBg(puid, url);
    }

    /**
     * 屏幕录制相关接口
     */
    public LiveData<Resource2<TData<MeetRecordData>>> startRecord(String puid, String uuid, String shareUid, String openVideoPeople, int tag) {
        // Forwards all five arguments unchanged to MeetApi.startRecord, whose reply is decoded as
        // MeetRecordData.
        return ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).startRecord(puid, uuid, shareUid, openVideoPeople, tag);
    }

    public LiveData<Resource2<TData<String>>> endRecord(String puid, String uuid, String recodingId, String resourceId, String sid) {
        return ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).endRecord(puid, uuid, recodingId, resourceId, sid);
    }

    /**
     * Passes the recording ids together with the share and video details as form fields to
     * queryRecord.
     */
    public LiveData<Resource2<TData<String>>> queryRecord(String puid, String uuid, String recodingId, String resourceId, String sid, String shareUid, String openVideoPeople, int tag) {
        return ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).queryRecord(puid, uuid, recodingId, resourceId, sid, shareUid, openVideoPeople, tag);
    }

    public LiveData<Resource2<TData<String>>> updateRecordLayout(String puid, String uuid, String recodingId, String resourceId, String sid, String viewMaxUid, String viewMaxState, String openVideoPeople, int tag) {
        return ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).updateRecordLayout(puid, uuid, recodingId, resourceId, sid, viewMaxUid, viewMaxState, openVideoPeople, tag);
    }

    /**
     * Runs the DAO lookup as a TaskExecutor background task and returns the MediatorLiveData at
     * once, before the lookup finishes.
     */
    public LiveData<ContactPersonInfo> getContactPersonInfo(Context context, String puid) {
        MediatorLiveData<ContactPersonInfo> data = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<ContactPersonInfo>() {
            @Override
            public ContactPersonInfo doInBackground() {
                return ContactPersonInfoDao.getInstance(context).findByPuid(puid);
            }
        }).setCallback(new TaskCallback<ContactPersonInfo>() {
            @Override
            public void onComplete(ContactPersonInfo contactPersonInfo) {
                if (data != null) {
                    // postValue can be called from any thread and hands the value to the main
                    // thread; a null result from findByPuid is posted as null.
                    data.postValue(contactPersonInfo);
                }
            }

            // Failures are swallowed, so in that case the returned LiveData never receives a
            // value.
            @Override
            public void onError(Throwable e) {
            }
        });
        return data;
    }

    /**
     * Returns the TDataListNew list wrapper for the given puid's saved backgrounds.
     */
    public LiveData<Resource2<TDataListNew<VirtureBgBean>>> getVirtualBgs(String puid) {
        return ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).getVirtualBgs(puid);
    }

    public LiveData<Resource2<TData<String>>> addVirtualBg(String puid, String url) {
        return ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).addVirtualBg(puid, url);
    }
}
