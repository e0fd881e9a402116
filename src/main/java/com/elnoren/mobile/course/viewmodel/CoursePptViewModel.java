/*
 * Exposes course PPT loading by passing courseId, cpi and tag straight to the PptRepository
 * singleton, which it caches in the constructor.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.fanya.ClassPPT;

import app.net.Resource2;
import app.ppt.PptRepository;

public class CoursePptViewModel extends AndroidViewModel {
    public PptRepository pptRepository;

    public CoursePptViewModel(@NonNull Application application) {
        super(application);
        pptRepository = PptRepository.getInstance();
    }

    /**
     * Returns the repository LiveData itself, so the caller observes it directly and owns its
     * lifecycle binding.
     */
    public LiveData<Resource2<DataModel<ClassPPT>>> loadPpt(String courseId, String cpi, String tag) {
        return pptRepository.fetchPpt(courseId, cpi, tag);
    }
}
