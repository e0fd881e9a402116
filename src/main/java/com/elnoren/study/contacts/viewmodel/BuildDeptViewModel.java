/*
 * Wraps contact and department network requests for the UI and exposes each answer as LiveData for
 * callers to observe. It uses two request styles. Retrofit calls are enqueued asynchronously, and
 * a successful body is posted to a fresh MediatorLiveData made for that call. Other API methods
 * already return LiveData of Resource2; these are observed with the passed context as lifecycle
 * owner and filtered down to completed results. Several lookups use the current account's puid,
 * read from AccountManager at call time. submitRequest is the only method that writes to the
 * shared result field.
 */
package com.elnoren.study.contacts.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsgList;

import app.util2.ToastUtils2;
import app.net.ApiClient;
import app.net.Resource2;
import app.contacts.api.ContactApi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * description: BuildDept ViewModel
 *
 */
public class BuildDeptViewModel extends AndroidViewModel {

    public BuildDeptViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Shared across calls: every submitRequest posts into this one object and returns it, so an
     * observer attached after an earlier call also receives the results of later submissions.
     */
    public MediatorLiveData<TData<String>> result = new MediatorLiveData<>();

    public MediatorLiveData<TData<String>> getResult() {
        return result;
    }

    /**
     * Returns at once with an empty LiveData. A value arrives only after the enqueued call gets a
     * 2xx response, and the body is posted as is, which may be null. On a non-2xx status or a
     * transport failure no value is ever posted.
     */
    public LiveData<TMsgList<MultipleUnitsInfo>> loadMultipleUnits() {
        //加载用户多单位信息
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TMsgList<MultipleUnitsInfo>> liveData = new MediatorLiveData<>();
        final Call<TMsgList<MultipleUnitsInfo>> call = ApiClient.forUrl("https://user-center.example/", true).create(ContactApi.class)
                .getUserUnits(puid);
        call.enqueue(new Callback<TMsgList<MultipleUnitsInfo>>() {

            @Override
            public void onResponse(Call<TMsgList<MultipleUnitsInfo>> call, Response<TMsgList<MultipleUnitsInfo>> response) {
                if (response.isSuccessful()) {
                    // postValue may be called from any thread and delivers the value on the main
                    // thread, so it does not matter which thread runs this callback.
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<MultipleUnitsInfo>> call, Throwable t) {

            }
        });

        return liveData;
    }

    /**
     * The context must also be a LifecycleOwner, such as an Activity, because it is cast to one,
     * and the observer is bound to that owner's lifecycle. Only completed resources are handled:
     * non-null data is posted to result; otherwise a failed resource shows a retry toast and posts
     * nothing.
     */
    public LiveData submitRequest(Context context, String title, String reason, Map<String, String> params) {
        ApiClient.forUrl("https://study-portal.example/", true).create(ContactApi.class)
                .postDeptAction(title, reason, params)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> listResponse) {
                if (listResponse.isCompleted()) {
                    if (null != listResponse.data) {
                        result.postValue(listResponse.data);
                    } else if (listResponse.isFailed()) {
                        ToastUtils2.showToast(context, "操作失败,请稍后重试");
                    }
                }
            }
        });
        return result;
    }

    /**
     * 按页加载数据
     */
    public LiveData<TDataList<String>> loadPageList(String puid, int begin, int number,String tel) {
        AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TDataList<String>> liveData = new MediatorLiveData<>();
        // The puid argument is sent here, not the account's. begin and number go out as decimal
        // strings (begin 20 becomes "20"), and the API receives them in the order tel, puid,
        // begin, number.
        Call<TDataList<String>> call = ApiClient.forUrl("https://user-center.example/", true).create(ContactApi.class)
                .searchPhoneUsers(tel,puid,begin+"", number+"");
        call.enqueue(new Callback<TDataList<String>>() {
            @Override
            public void onResponse(Call<TDataList<String>> call, Response<TDataList<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TDataList<String>> call, Throwable t) {

            }
        });

        return liveData;
    }
    /**
     * Same flow as loadPageList: only 2xx bodies are posted and nothing is posted on failure. The
     * puid parameter is not passed on; getPhonePersons gets tel, begin and number as strings, plus
     * the extra params map.
     */
    public LiveData<TDataList<String>> loadPageListWithParams(String puid, int begin, int number, String tel, Map<String,String> params) {
        AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TDataList<String>> liveData = new MediatorLiveData<>();
        Call<TDataList<String>> call = ApiClient.forUrl("https://user-center.example/", true).create(ContactApi.class)
                .getPhonePersons(tel,begin+"", number+"",params);
        call.enqueue(new Callback<TDataList<String>>() {
            @Override
            public void onResponse(Call<TDataList<String>> call, Response<TDataList<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TDataList<String>> call, Throwable t) {

            }
        });

        return liveData;
    }

    /**
     * 获取输入标题后查询的部门列表结果
     */
    public LiveData<Resource2<String>> queryDeptResult(Context context, String unitid, String deptName) {
        // Although named uid, this holds the account's puid, which getUserDepts receives as its
        // second argument.
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        AccountManager.getInstance().getCurrentAccount().getUid();
        MediatorLiveData<Resource2<String>> liveData = new MediatorLiveData<>();

        ApiClient.forUrl("https://user-center.example/", true).create(ContactApi.class)
                .getUserDepts(unitid, uid, deptName)
                .observe((LifecycleOwner) context, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> result) {
                if (result. isCompleted()) {
                    if (null != result.data) {
                        // Posts the whole Resource2 rather than just its data, so observers can
                        // still read its status. A failure without data shows a toast and posts
                        // nothing.
                        liveData.postValue(result);
                    } else if (result.isFailed()) {
                        ToastUtils2.showToast(context, "操作失败,请稍后重试");
                    }
                }
            }
        });

        return liveData;
    }

    /**
     * Unlike the methods above, a completed failure without data posts null. Observers must
     * therefore treat a null value as the error case rather than waiting for one.
     */
    public LiveData<TDataListNew<MultipleUnitsInfo>> loadUnitStructure(Context context) {     //加载单位结构信息
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TDataListNew<MultipleUnitsInfo>> liveData = new MediatorLiveData<>();
        ApiClient.forUrl("https://org-structure.example/", true)
                .create(ContactApi.class).getUserUnitList(puid)
                .observe((LifecycleOwner) context, new Observer<Resource2<TDataListNew<MultipleUnitsInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataListNew<MultipleUnitsInfo>> listResponse) {
                if (listResponse.isCompleted()) {
                    if (null != listResponse.data) {
                        liveData.postValue(listResponse.data);
                    } else if (listResponse.isFailed()) {
                        liveData.postValue(null);
                    }
                }
            }
        });
        return liveData;
    }
    /**
     * Same flow as loadUnitStructure, including posting null on failure. The difference is that
     * getStructures is asked with the given uids string together with the account puid.
     */
    public LiveData<TDataListNew<MultipleUnitsInfo>> loadUnitStructureFor(Context context,String uids) {     //加载单位结构信息
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TDataListNew<MultipleUnitsInfo>> liveData = new MediatorLiveData<>();
        ApiClient.forUrl("https://org-structure.example/", true)
                .create(ContactApi.class).getStructures(uids,puid)
                .observe((LifecycleOwner) context, new Observer<Resource2<TDataListNew<MultipleUnitsInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataListNew<MultipleUnitsInfo>> listResponse) {
                if (listResponse.isCompleted()) {
                    if (null != listResponse.data) {
                        liveData.postValue(listResponse.data);
                    } else if (listResponse.isFailed()) {
                        liveData.postValue(null);
                    }
                }
            }
        });
        return liveData;
    }
}
