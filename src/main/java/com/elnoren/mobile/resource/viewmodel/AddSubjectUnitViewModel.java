/*
 * Exposes a single upload action: uploadFile gives the multipart body to this model's own
 * SubjectRepository and returns that repository's LiveData with a String payload, without changing
 * it.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import app.net.Resource2;
import app.main.mobile.resource.repository.SubjectRepository;

import okhttp3.MultipartBody;

public class AddSubjectUnitViewModel extends AndroidViewModel {

    public SubjectRepository repository = new SubjectRepository();

    public AddSubjectUnitViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<String>> uploadFile(MultipartBody multipartBody) {
        return repository.uploadFile(multipartBody);
    }

}
