/*
 * Backs subject editing with a SubjectRepository created in the constructor. getSubjectList
 * fetches subjects for the given fid, and updateSubject sends a multipart body. Each returns the
 * repository's LiveData as is, so the observing screen handles loading and error states.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;

import app.net.Resource2;
import app.main.mobile.resource.repository.SubjectRepository;

import okhttp3.MultipartBody;

public class EditSubjectViewModel extends AndroidViewModel {

    public SubjectRepository repository;

    public EditSubjectViewModel(@NonNull Application application) {
        super(application);
        repository = new SubjectRepository();
    }

    public LiveData<Resource2<SubjectList>> getSubjectList(String fid) {
        return repository.getSubjectList(fid);
    }

    public LiveData<Resource2<SubjectResponse>> updateSubject(MultipartBody multipartBody) {
        return repository.updateSubject(multipartBody);
    }

}
