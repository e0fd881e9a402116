/*
 * Loads a course's class list so it can be reordered and saves the resulting order. loadClazzes
 * fetches the course and copies its class list into clazzes, the same list that clazzLive carries.
 * saveSort then joins the ids of clazzes, in whatever order they hold at that moment, into a
 * comma-separated string and sends it through CourseTaskRepository.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;

import app.net.Resource2;
import app.course.live.CourseTaskRepository;
import app.verify.VerifyListener;
import app.course.repo.CourseInfoRepository;

import java.util.ArrayList;
import java.util.List;

public class ClazzSortViewModel extends AndroidViewModel {

    public MediatorLiveData<List<Clazz>> clazzLive = new MediatorLiveData<>();
    public List<Clazz> clazzes = new ArrayList<>();

    public ClazzSortViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<Clazz>> getClazzLive() {
        return clazzLive;
    }

    public List<Clazz> getClazzes() {
        return clazzes;
    }

    /**
     * The VerifyListener calls loadClazzes again after verification, which adds a fresh source.
     * Loading states are skipped. The first non-loading emission detaches the source, then posts
     * the refilled clazzes list, or null when the course or its class list is missing.
     */
    public void loadClazzes(String courseId, LifecycleOwner owner) {
        LiveData<Resource2<Course>> source = CourseInfoRepository.getInstance(getApplication())
                .fetchCourse(courseId, owner, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadClazzes(courseId,owner);
                    }
                });
        clazzLive.addSource(source, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> resource2) {
                if (resource2.isLoading()) {
                    return;
                }

                // Detaching happens for success and error alike, so each call delivers exactly one
                // final value.
                clazzLive.removeSource(source);
                Course course = resource2.data;
                if (course != null && course.clazzList != null) {
                    clazzes.clear();
                    clazzes.addAll(course.clazzList);
                    clazzLive.setValue(clazzes);
                } else {
                    clazzLive.setValue(null);
                }
            }
        });
    }

    /**
     * The trailing comma is cut only when it is the last character and not at index 0. For ids 3
     * and 7, the string is "3,7,", the last comma is at 3, which equals length minus 1, and the
     * result is "3,7". An empty list gives "".
     */
    private String buildClazzIds() {
        StringBuilder siteBuilder = new StringBuilder();
        for (Clazz clazz : clazzes) {
            siteBuilder.append(clazz.id);
            siteBuilder.append(",");
        }
        String siteString = siteBuilder.toString();
        int lastIndex = siteString.lastIndexOf(",");
        if (lastIndex > 0 && lastIndex == siteString.length() - 1) {
            siteString = siteString.substring(0, lastIndex);
        }
        return siteString;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public LiveData<Resource2<DataModel>> saveSort(String courseId) {
        String clazzIds = buildClazzIds();
        return CourseTaskRepository.getInstance().fetchDataModel(courseId, "", clazzIds);
    }
}
