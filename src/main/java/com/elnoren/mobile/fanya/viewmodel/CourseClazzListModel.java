package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import app.course.repo.CourseInfoRepository;
import app.net.Resource2;
import app.verify.VerifyListener;

/**
 * ViewModel of the class management list: files (deletes), recovers and really deletes a
 * course's classes. Recover and real delete post their finished answer to one result.
 */
public class CourseClazzListModel extends AndroidViewModel {

    public MediatorLiveData<CourseBaseResponse> result = new MediatorLiveData<>();

    public CourseClazzListModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<CourseBaseResponse> getResult() {
        return result;
    }

    /**
     * Sets the class's filed flag (isfiled "1" moves it among the deleted classes).
     */
    public LiveData<Resource2<CourseBaseResponse>> deleteClazz(String courseId, String clazzId, String isFiled,
                                                               LifecycleOwner owner, VerifyListener verifyListener) {
        return CourseInfoRepository.getInstance(getApplication())
                .updateClassFiled(courseId, clazzId, isFiled, owner, verifyListener);
    }

    /**
     * Brings a deleted class back (isfiled "0").
     */
    public void recoverClazz(String courseId, TeacherAssignClazz clazz, LifecycleOwner owner, VerifyListener verifyListener) {
        postFinished(deleteClazz(courseId, clazz.getId(), "0", owner, verifyListener));
    }

    /**
     * Deletes a class for good.
     */
    public void realDeleteClazz(String courseId, TeacherAssignClazz clazz, LifecycleOwner owner, VerifyListener verifyListener) {
        postFinished(CourseInfoRepository.getInstance(getApplication())
                .deleteClass(courseId, clazz.getId(), owner, verifyListener));
    }

    // Forwards the first finished answer (null on error) to result, then stops observing.
    private void postFinished(final LiveData<Resource2<CourseBaseResponse>> source) {
        result.addSource(source, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                result.removeSource(source);
                result.setValue(resource.data);
            }
        });
    }
}
