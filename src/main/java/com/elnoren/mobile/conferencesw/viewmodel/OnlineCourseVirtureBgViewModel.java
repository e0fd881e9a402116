/*
 * Keeps the list of virtual backgrounds shown to the user, framed by a leading blank entry and a
 * trailing add entry, and publishes it through bgListLiveData. Each of loadBgList, deleteBg and
 * uploadBg wraps a MeetRepository request in a MediatorLiveData: loading states are skipped, the
 * source is detached at its first final state, virtureBgList is updated and reposted, and the
 * response body is posted to the returned LiveData. The same list instance is posted each time, so
 * observers see in-place changes. selectedUrl holds the chosen background and is cleared when that
 * background is deleted.
 */
package com.elnoren.mobile.conferencesw.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.conferencesw.bean.VirtureBgBean;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import app.net.Resource2;
import app.meet.repository.MeetRepository;
import app.common.file.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineCourseVirtureBgViewModel extends AndroidViewModel {

    /**
     * Ordered as blankItem, server backgrounds, then addItem while it is present; loadBgList
     * rebuilds it on each call.
     */
    public List<VirtureBgBean> virtureBgList = new ArrayList<>();

    /**
     * Fixed entries placed by loadBgList at the ends of the list and looked up by
     * addAddItem/removeAddItem.
     */
    public VirtureBgBean addItem = new VirtureBgBean(0, "", "添加");
    public VirtureBgBean blankItem = new VirtureBgBean(0, "", "空白");

    /**
     * deleteBg compares this with PathUtils.convertUrl of a background's url, so it is expected in
     * that converted form.
     */
    public String selectedUrl = "";


    public OnlineCourseVirtureBgViewModel(@NonNull Application application) {
        super(application);

    }

    /**
     * Carries virtureBgList itself; every post hands out the same mutable list.
     */
    public MediatorLiveData<List<VirtureBgBean>> bgListLiveData = new MediatorLiveData<>();

    public void removeBg(VirtureBgBean virtureBgBean) {
        // Changes only the local list and posts nothing; callers post bgListLiveData themselves.
        virtureBgList.remove(virtureBgBean);
    }


    /**
     * 获取虚拟背景列表
     */
    public LiveData<TDataListNew<VirtureBgBean>> loadBgList(String puid) {
        MediatorLiveData<TDataListNew<VirtureBgBean>> result = new MediatorLiveData<>();
        LiveData<Resource2<TDataListNew<VirtureBgBean>>> source = MeetRepository.getInstance().getVirtualBgs(puid);
        if (source != null) {
            result.addSource(source, new Observer<Resource2<TDataListNew<VirtureBgBean>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TDataListNew<VirtureBgBean>> resource) {
                    // Loading updates are ignored so only the final state is handled.
                    if (resource.isLoading()) {
                        return;
                    }
                    // Detaching after the first final state makes each call a one-shot request.
                    result.removeSource(source);
                    TDataListNew<VirtureBgBean> responseBody = resource.data;

                    if (resource.isSuccess()) {
                        // A result code of 1 with data counts as success; the list is then rebuilt
                        // with the server items between the blank and add entries.
                        if (responseBody != null && responseBody.getResult() == 1 && responseBody.getData() != null) {
                            virtureBgList.clear();
                            virtureBgList.add(blankItem);
                            virtureBgList.addAll(responseBody.getData());
                            virtureBgList.add(addItem);
                            bgListLiveData.postValue(virtureBgList);
                        } else {
                            // On any other outcome the list still holds the blank and add entries,
                            // so the picker is never empty.
                            virtureBgList.clear();
                            virtureBgList.add(blankItem);
                            virtureBgList.add(addItem);
                            bgListLiveData.postValue(virtureBgList);
                        }

                    } else {
                        virtureBgList.clear();
                        virtureBgList.add(blankItem);
                        virtureBgList.add(addItem);
                        bgListLiveData.postValue(virtureBgList);
                    }

                    // Callers always get a non-null body, an empty one when the response carried
                    // none.
                    if (responseBody == null) {
                        responseBody = new TDataListNew<>();
                    }
                    result.postValue(responseBody);
                }
            });
        }
        return result;
    }


    public String getSelectedUrl() {
        return selectedUrl;
    }

    public void setSelectedUrl(String selectedUrl) {
        this.selectedUrl = selectedUrl;
    }

    public LiveData<TData<String>> deleteBg(VirtureBgBean virtureBgBean) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        // Deletes for the current account's puid, using the background's url as the key.
        LiveData<Resource2<TData<String>>> source = MeetRepository.getInstance().removeVirtualBg(AccountManager.getInstance().getCurrentAccount().getPuid(),
                virtureBgBean.getUrl());
        if (source != null) {
            result.addSource(source, new Observer<Resource2<TData<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<String>> resource) {
                    if (resource.isLoading()) {
                        return;
                    }
                    result.removeSource(source);
                    TData<String> responseBody = resource.data;
                    // The local list and selection change only when the request succeeded and the
                    // result code is 1.
                    if (resource.isSuccess() && responseBody != null && responseBody.getResult() == 1) {
                        removeBg(virtureBgBean);
                        String path = PathUtils.convertUrl(virtureBgBean.getUrl());
                        // Clears the selection if it pointed at the deleted background.
                        if (TextUtils.equals(selectedUrl, path)) {
                            setSelectedUrl("");
                        }
                        bgListLiveData.postValue(virtureBgList);
                    }
                    if (responseBody == null) {
                        responseBody = new TData<>();
                    }
                    result.postValue(responseBody);
                }
            });
        }
        return result;
    }

    /**
     * Updates the given bean in place through setUploadStatus: 3 for result 1, 2 otherwise.
     */
    public LiveData<TData<String>> uploadBg(String localPath, VirtureBgBean virtureBgBean) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        LiveData<Resource2<TData<String>>> source =
                MeetRepository.getInstance().addVirtualBg(localPath, virtureBgBean.getUrl());

        if (source != null) {
            result.addSource(source, new Observer<Resource2<TData<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<String>> resource) {

                    if (resource.isLoading()) {
                        return;
                    }
                    result.removeSource(source);
                    TData<String> responseBody = resource.data;
                    if (responseBody == null) {
                        responseBody = new TData<>();
                    }

                    if (responseBody.getResult() == 1) {
                        virtureBgBean.setUploadStatus(3);
                        bgListLiveData.postValue(virtureBgList);
                        return;

                    } else if (responseBody.getResult() == -1) {
                        // Results -1 and -2 also drop the bean from the list; other failures keep
                        // it, marked with status 2.
                        virtureBgBean.setUploadStatus(2);
                        removeBg(virtureBgBean);
                        bgListLiveData.postValue(virtureBgList);

                    } else if (responseBody.getResult() == -2) {
                        virtureBgBean.setUploadStatus(2);
                        removeBg(virtureBgBean);
                        bgListLiveData.postValue(virtureBgList);
                    } else {
                        virtureBgBean.setUploadStatus(2);
                        bgListLiveData.postValue(virtureBgList);
                    }
                    result.postValue(responseBody);
                }
            });
        }

        return result;
    }

    public void addAddItem() {
        // Adds the add entry at the end only if absent, so repeated calls do not duplicate it.
        if (!virtureBgList.contains(addItem)) {
            virtureBgList.add(addItem);
            bgListLiveData.postValue(virtureBgList);
        }
    }

    public void removeAddItem() {
        // Removes without posting, so observers see the change only with the next post.
        if (virtureBgList.contains(addItem)) {
            virtureBgList.remove(addItem);
        }
    }

}
