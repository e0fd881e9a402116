/*
 * Gives subject screens a pass-through to one SubjectRepository built in the constructor: listing
 * subjects for a class id, importing chapters, getting an upload URL, deleting a chapter and
 * fetching a subject response. Every method returns the repository's LiveData unchanged, so it
 * neither caches nor adds state.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;

import app.net.Resource2;
import app.main.mobile.resource.repository.SubjectRepository;

import okhttp3.MultipartBody;

public class SubjectViewModel extends AndroidViewModel {

    public SubjectRepository repository;

    public SubjectViewModel(@NonNull Application application) {
        super(application);
        repository = new SubjectRepository();
    }

    public LiveData<Resource2<SubjectList>> getSubjectList(String clazzId) {
        return repository.getSubjectList(clazzId);
    }

    public LiveData<Resource2<SubjectResponse2>> importChapters(MultipartBody multipartBody) {
        return repository.importChapters(multipartBody);
    }

    public LiveData<Resource2<String>> getUploadUrl(MultipartBody multipartBody) {
        return repository.getUploadUrl(multipartBody);
    }

    /**
     * subjectId and fid are passed to the repository in the same order they are received.
     */
    public LiveData<Resource2<SubjectResponse>> deleteChapter(String subjectId, String fid) {
        return repository.deleteChapter(subjectId, fid);
    }

    /**
     * Has the same parameter and return types as importChapters, but routes to a different
     * repository call.
     */
    public LiveData<Resource2<SubjectResponse2>> fetchSubjectResponse(MultipartBody multipartBody) {
        return repository.fetchSubjectResponse(multipartBody);
    }

}
