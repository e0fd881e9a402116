/*
 * Holds a flat list of resources together with two filtered views of it, one for courses and one
 * for classes, plus the user's current selection and a display mode. It also relays the
 * base-course response from CourseRepository3 into resultLive. setResources is the entry point
 * that refills allResources and rebuilds both filtered lists. setSelectedResources should run
 * before it, because filterClazzes puts the selection at the head of the class list.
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
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.Resource;

import app.net.Resource2;
import app.course.live.CourseRepository3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class CourseListViewModel extends AndroidViewModel {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;


    /**
     * Starts as TYPE_SECOND and changes only through setDisplayMode; nothing in this class reads
     * it to alter filtering.
     */
    public int displayMode = TYPE_SECOND;

    /**
     * setResources refills this list in place, while setAllResources swaps the reference without
     * refiltering.
     */
    public List<Resource> allResources = new ArrayList<>();

    public List<Resource> courseResources = new ArrayList<>();
    public List<Resource> clazzResources = new ArrayList<>();
    public List<Resource> selectedResources = new ArrayList<>();

    public MediatorLiveData<CourseBaseResponse> resultLive = new MediatorLiveData<>();
    public CourseRepository3 repository;


    public CourseListViewModel(@NonNull Application application) {
        super(application);
        repository = CourseRepository3.getInstance();
    }

    public MediatorLiveData<CourseBaseResponse> getResultLive() {
        return resultLive;
    }

    /**
     * Rebuilds courseResources from allResources. A resource is kept if its cataid equals the
     * fixed id or its contents are a Course; the cataid test is checked first.
     */
    private void filterCourses() {
        Iterator<Resource> iterator = allResources.iterator();
        courseResources.clear();
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            if(Objects.equals(resource.getCataid(),"100000017")){
                courseResources.add(resource);
            }else if(resource.getContents() instanceof Course){
                courseResources.add(resource);
            }
        }
    }

    /**
     * The selected resources are copied in first, then every resource matching the fixed cataid or
     * holding Clazz contents is appended. A selected resource that also matches therefore appears
     * twice.
     */
    private void filterClazzes() {
        Iterator<Resource> iterator = allResources.iterator();
        clazzResources.clear();
        clazzResources.addAll(selectedResources);
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            if(Objects.equals(resource.getCataid(),"100000017")){
                clazzResources.add(resource);
            }else if(resource.getContents() instanceof Clazz){
                clazzResources.add(resource);
            }
        }
    }

    /**
     * Replaces the list reference, so the next filterCourses clears and refills the caller's list.
     */
    public void setCourseResources(List<Resource> courseResources) {
        this.courseResources = courseResources;
    }

    public List<Resource> getCourseResources() {
        return courseResources;
    }

    public List<Resource> getClazzResources() {
        return clazzResources;
    }

    /**
     * Only swaps the reference; courseResources and clazzResources stay as they were until
     * setResources runs.
     */
    public void setAllResources(List<Resource> resources) {
        this.allResources = resources;
    }

    /**
     * Copies the given list into the current allResources, then rebuilds both views. The course
     * list is filtered before the class list, and both read from the same refreshed allResources.
     */
    public void setResources(List<Resource> resources) {
        allResources.clear();
        allResources.addAll(resources);
        filterCourses();
        filterClazzes();
    }

    public List<Resource> getAllResources() {
        return allResources;
    }

    /**
     * Null or empty input just clears the selection. The stored order follows the iteration order
     * of the given Set.
     */
    public void setSelectedResources(Set<Resource> selectedResources){
        this.selectedResources.clear();
        if (selectedResources != null && !selectedResources.isEmpty()) {
            this.selectedResources.addAll(selectedResources);
        }
    }


    public void setClazzResources(List<Resource> clazzResources) {
        this.clazzResources = clazzResources;
    }


    public void loadCourses(LifecycleOwner owner, String uid,
                            String pathId, int resourceType) {
        // uid, pathId and resourceType are passed through unchanged; loading states are ignored.
        LiveData<Resource2<CourseBaseResponse>> source = repository.fetchCourseBase(owner,
                uid, pathId, resourceType);
        resultLive.addSource(source, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                // Success and error both detach the source and post the response data.
                if (response.isLoading()) {
                } else if (response.isSuccess()) {
                    resultLive.removeSource(source);
                    resultLive.postValue(response.data);
                } else if (response.isError()) {
                    resultLive.removeSource(source);
                    resultLive.postValue(response.data);
                }
            }
        });

    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
}
