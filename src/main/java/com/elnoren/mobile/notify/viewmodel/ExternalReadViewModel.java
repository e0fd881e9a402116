/*
 * Loads paged external read records for a notice and the details behind one record from NoticeApi.
 * Each call builds its own ApiClient for the fixed base URL and returns a new MediatorLiveData
 * that gets the response data once a request succeeds. Nothing is cached, so every call issues a
 * new request. The context argument must be a LifecycleOwner such as an activity or fragment: it
 * is cast and used to observe the API's LiveData, and that observation ends with the owner's
 * lifecycle.
 */
package com.elnoren.mobile.notify.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.TListNewData;

import app.notice.api.NoticeApi;
import app.util2.ToastUtils2;
import app.net.Resource2;
import app.net.ApiClient;

public class ExternalReadViewModel extends AndroidViewModel {

    public ExternalReadViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TListNewData<ExternalReadListInfo>> loadExternalReads(Context context, String
            noticeId, String currentPage, String pageSize) {
        // No sources are added to this mediator; it is filled only through postValue from the
        // observer below.
        MediatorLiveData<TListNewData<ExternalReadListInfo>> result = new MediatorLiveData<>();
        ApiClient.of("https://api.example/", true).create(NoticeApi.class)
                .getReadLogTong(noticeId, currentPage, pageSize)
                .observe((LifecycleOwner) context, new Observer<Resource2<TListNewData<ExternalReadListInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TListNewData<ExternalReadListInfo>> response) {
                        // Only a successful response with non-null data produces a value; any
                        // other response posts nothing, and the returned LiveData stays empty.
                        if (response.isSuccess()) {
                            TListNewData<ExternalReadListInfo> data = response.data;
                            if (data != null) {
                                // postValue hands the value to the main thread, so observers of
                                // the returned LiveData see it there.
                                result.postValue(data);
                            } else if (response.isError()) {
                                ToastUtils2.showText(context, "获取失败,请稍后重试");
                            }
                        }
                    }
                });
        return result;
    }

    public LiveData<TListNewData<ExternalReadDetailsInfo>> loadExternalReadDetails(Context
                                                                                           context, String studyLogId, String noticeId, String receiptType, String pageIndex, String pageSize) {
        // Built the same way as loadExternalReads; the five string arguments go to
        // getExternalReadDetails in the order given.
        MediatorLiveData<TListNewData<ExternalReadDetailsInfo>> result = new MediatorLiveData<>();
        ApiClient.of("https://api.example/", true).create(NoticeApi.class)
                .getExternalReadDetails(studyLogId, noticeId, receiptType, pageIndex, pageSize)
                .observe((LifecycleOwner) context, new Observer<Resource2<TListNewData<ExternalReadDetailsInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TListNewData<ExternalReadDetailsInfo>> response) {
                        // As above, a response that is not successful leaves the returned LiveData
                        // without a value.
                        if (response.isSuccess()) {
                            TListNewData<ExternalReadDetailsInfo> data = response.data;
                            if (data != null) {
                                result.postValue(data);
                            } else if (response.isError()) {
                                ToastUtils2.showText(context, "获取失败,请稍后重试");
                            }
                        }
                    }
                });
        return result;
    }
}
