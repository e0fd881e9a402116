/*
 * Lets a screen create or save a subject by sending a multipart body through one
 * SubjectRepository, which is built when the model is built. Both methods return the repository's
 * LiveData unchanged with the same payload type. The model keeps no other state.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectResponse;

import app.net.Resource2;
import app.main.mobile.resource.repository.SubjectRepository;

import okhttp3.MultipartBody;

public class CreateSubjectViewModel extends AndroidViewModel {

    public SubjectRepository repository = new SubjectRepository();

    public CreateSubjectViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<SubjectResponse<Resource>>> createSubject(MultipartBody multipartBody) {
        return repository.createSubject(multipartBody);
    }

    /**
     * Has the same signature as createSubject; the two differ only in which repository call
     * handles the body.
     */
    public LiveData<Resource2<SubjectResponse<Resource>>> saveSubject(MultipartBody multipartBody) {
        return repository.saveSubject(multipartBody);
    }

}
