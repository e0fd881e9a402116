/*
 * Sends a new unit name for the current course through the shared CourseUnitRepository and
 * republishes the outcome as a CourseUnit on unitLive. The caller sets the course first, then
 * calls saveUnitName and observes getUnitLive(). The repository stream is bridged into unitLive
 * and detached once a final answer arrives. The unit returned by the server gets the requested
 * name written back onto it before it is posted.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.gartetor.to.TData;
import com.elnoren.mobile.course.ui.AddUnitActivity;
import com.elnoren.mobile.study.model.Data;

import app.net.Resource2;
import app.course.live.CourseUnitRepository;

public class AddUnitViewModel extends AndroidViewModel {

    /**
     * Must be set through setCourse before saveUnitName runs, since that method reads course.id
     * without a null check.
     */
    public Course course;
    public CourseUnit courseUnit;
    public MediatorLiveData<CourseUnit> unitLive = new MediatorLiveData<>();
    public MediatorLiveData<Data> dataLive = new MediatorLiveData<>();
    public CourseUnitRepository unitRepository = CourseUnitRepository.getInstance();

    public AddUnitViewModel(@NonNull Application application) {
        super(application);
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }

    public MediatorLiveData<Data> getDataLive() {
        return dataLive;
    }

    public CourseUnit getCourseUnit() {
        return courseUnit;
    }

    /**
     * The result comes back only through unitLive. A result code of 1 with a unit posts that unit,
     * renamed to unitName. Any other code, or an error, posts null, and loading states post
     * nothing. postValue is used, so the value is delivered on the main thread.
     */
    public void saveUnitName(AddUnitActivity fromActivity, String unitName) {

        LiveData<Resource2<TData<CourseUnit>>> source = unitRepository.fetchCourseUnits(
                course.id,
                unitName);

        unitLive.addSource(source, new Observer<Resource2<TData<CourseUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<CourseUnit>> response) {

                if (response.isLoading()) {
                    return;
                }

                if (response.isSuccess()) {
                    // When the result is 1 but getData() is null, no branch runs: the source stays
                    // attached and nothing is posted, so observers keep waiting for a later
                    // emission.
                    if (response.data != null && response.data.getResult() == 1) {
                        if (response.data.getData() != null) {
                            CourseUnit unit = response.data.getData();
                            unit.setUnitName(unitName);
                            unitLive.removeSource(source);
                            unitLive.postValue(unit);
                        }
                    } else {
                        unitLive.removeSource(source);
                        unitLive.postValue(null);
                    }
                } else if (response.isError()) {
                    unitLive.removeSource(source);
                    unitLive.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<CourseUnit> getUnitLive() {
        return unitLive;
    }

    public void setCourseUnit(CourseUnit unit) {
        this.courseUnit = unit;
    }
}
