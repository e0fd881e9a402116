/*
 * Creates a subject folder on the server and, when the response carries resource JSON, writes that
 * resource into the local ResourceDao before reporting the outcome. createFolder adds the
 * request's LiveData as a source of result. The request is therefore observed only while getResult
 * has an active observer. The first non-loading value ends the request, and the result is then
 * handed to saveResourceInBackground, which parses and stores it on a TaskExecutor thread.
 * Observers of getResult receive either the SubjectResponse or null, where null means no body
 * arrived or the background task failed.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.study.account.AccountManager;

import app.json.GsonFactory;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.main.mobile.resource.repository.SubjectRepository;
import course.resource.store.ResourceDao;

import okhttp3.MultipartBody;

public class SubjectFolderCreateViewModel extends AndroidViewModel {

    /**
     * Shared by every createFolder call. Each call adds its own source, and callers read the
     * outcome here through getResult.
     */
    public MediatorLiveData<SubjectResponse> result;
    public SubjectRepository repository = new SubjectRepository();

    public SubjectFolderCreateViewModel(@NonNull Application application) {
        super(application);
        result = new MediatorLiveData<>();
    }

    public void createFolder(Context context, MultipartBody multipartBody) {
        LiveData<Resource2<SubjectResponse>> liveData = repository.createFolder(multipartBody);
        result.addSource(liveData, new Observer<Resource2<SubjectResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                // The source is removed after the first non-loading value, so later emissions from
                // the same request are ignored and result holds no link to it.
                result.removeSource(liveData);

                SubjectResponse r = response.data;
                if (r != null) {
                    saveResourceInBackground(context, r);
                } else {
                    result.setValue(null);
                }

            }
        });
    }

    private void saveResourceInBackground(Context context, SubjectResponse subjectResponse) {
        String infor = subjectResponse.getInfor();
        // A result code of 0, or empty infor text, is reported at once without touching the
        // database.
        if (subjectResponse.getResult() == 0 || StringUtils2.isEmpty(infor)) {
            result.setValue(subjectResponse);
            return;
        }
        TaskExecutor.getInstance().
                execute(new BackgroundTask<Object>() {
                    @Override
                    public Object doInBackground() {
                        try {
                            Resource resource = GsonFactory.fromJson(infor, Resource.class);
                            resource.setOwner(AccountManager.getInstance()
                                    .getCurrentAccount().getUid());
                            ResourceDao resourceStore = ResourceDao.getInstance(context);
                            // Looks up an existing row by current uid, cataid and key. An existing
                            // resource keeps its order and is updated; a new one is given
                            // nextOrder() and saved.
                            Resource store = resourceStore.findResource(
                                    AccountManager.getInstance().getCurrentAccount().getUid(),
                                    resource.getCataid(),
                                    resource.getKey());
                            if (store != null) {
                                resource.setOrder(store.getOrder());
                                resourceStore.updateResource(resource);
                            } else {
                                resource.setOrder(resourceStore.nextOrder());
                                resourceStore.save(resource);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).addCallback(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object data) {
                result.setValue(subjectResponse);
            }

            @Override
            public void onError(Throwable error) {
                // Reached only when the task itself fails. Exceptions inside doInBackground are
                // caught above and never reach here.
                result.setValue(null);
            }
        });
    }

    public MediatorLiveData<SubjectResponse> getResult() {
        return result;
    }
}
