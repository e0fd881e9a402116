/*
 * Backs teacher course screens by forwarding each load call's arguments unchanged to the
 * CourseRepository2 singleton and returning the LiveData it produces, so these methods add no
 * logic of their own. The one exception is observeCourseResult, which attaches a repository source
 * to this model's resultLiveData and forwards exactly one non-loading result from it. Screens
 * either observe the LiveData a method returns or observe resultLiveData. For resultLiveData, an
 * observer must be active before anything arrives, because a MediatorLiveData only listens to its
 * sources while it has active observers.
 */
package com.elnoren.mobile.fanya.viewmodel;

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
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.gartetor.loader.Result;

import app.course.repo.CourseRepository2;
import app.verify.VerifyListener;
import app.net.Resource2;

import java.util.List;

public class TeacherCourseModel extends AndroidViewModel {

    /**
     * Receives the data forwarded by observeCourseResult; since the setter can swap it, a source
     * added earlier stays attached to the old mediator, not the new one.
     */
    public MediatorLiveData<Result> resultLiveData = new MediatorLiveData<>();

    /**
     * Fetched once per model from getInstance(); every method below delegates to this same
     * instance.
     */
    public final CourseRepository2 courseRepository = CourseRepository2.getInstance();

    public TeacherCourseModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The owner and verification listener pass through untouched, so the lifecycle binding and any
     * verification handling are decided by the repository.
     */
    public LiveData<CourseAuthority> loadCourseAuthority(String accountId, LifecycleOwner owner, VerifyListener verifyListener) {
        return courseRepository.fetchAuthority(accountId, owner, verifyListener);
    }

    public LiveData<Result<Course>> loadCourse(Course course, LifecycleOwner owner) {
        return courseRepository.loadCourse(course, owner);
    }

    /**
     * Unlike loadCourse, this routes to loadCourseDetail and supplies a VerifyListener.
     */
    public LiveData<Result<Course>> loadCourseWithCallback(Course course, LifecycleOwner owner, VerifyListener l) {
        return courseRepository.loadCourseDetail(course, owner, l);
    }

    /**
     * The parameters arrive as listener then owner, but the repository call takes owner then
     * listener, so the two are swapped here on purpose.
     */
    public LiveData<Resource2<Result>> loadCourseById(String courseId, VerifyListener listener, LifecycleOwner lifecycleOwner) {
        return courseRepository.fetchResult(courseId, lifecycleOwner, listener);
    }

    /**
     * Hands the course to the repository's fetchNotices and returns its result wrapper as is.
     */
    public LiveData<Resource2<Result>> fetchCourse(Course course) {
        return courseRepository.fetchNotices(course);
    }

    /**
     * defaultClassId is passed along to filterClazzList together with the course.
     */
    public LiveData<List<Clazz>> loadClazzList(Course course, String defaultClassId) {
        return courseRepository.filterClazzList(course, defaultClassId);
    }

    public LiveData<CloudMediaResponse> loadCloudMedia(String uploadInfo) {
        return courseRepository.fetchCloudMedia(uploadInfo);
    }

    public LiveData<Resource2<Result>> loadCourseList(boolean isCreateBySelf, int roleType, LifecycleOwner owner, VerifyListener listener) {
        return courseRepository.fetchStatusList(isCreateBySelf, roleType, owner, listener);
    }

    public LiveData<Resource2<CourseBaseResponse>> loadCourseBase(Course course, String clazzId, int updateClass, LifecycleOwner owner, VerifyListener listener) {
        return courseRepository.fetchCourseBase(course, clazzId, updateClass, owner, listener);
    }

    /**
     * Returns nothing, so callers get no signal of whether reportVisit succeeded.
     */
    public void updateCourseInfo(String uid, int roleType, String siteId, String cpi) {
        courseRepository.reportVisit(uid, roleType, siteId, cpi);
    }

    public LiveData<Resource2<DataModel<CourseQrCode>>> loadClazzQrCode(Clazz clazz, String uid) {
        return courseRepository.fetchClazzQrCode(clazz, uid);
    }

    // Forwards the first finished result to resultLiveData, then stops observing.
    public void observeCourseResult(LifecycleOwner owner, Course course, String userId, String enc) {
        // A new repository source is requested on each call, keyed by the course id plus the user
        // id and enc value.
        LiveData<Resource2<Result>> source = courseRepository.fetchClazzResult(course.id, userId, enc);
        resultLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                // Loading states are ignored so that only a finished (non-loading) resource
                // reaches resultLiveData.
                if (resource.isLoading()) {
                    return;
                }
                // The source is detached before posting, so later emissions from it cannot
                // overwrite the first finished result.
                resultLiveData.removeSource(source);
                // postValue hands the value over to the main thread; if several posts happen
                // before dispatch, observers see only the last one.
                resultLiveData.postValue(resource.data);
            }
        });
    }

    public MediatorLiveData<Result> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Replacing the mediator does not move existing sources or observers onto the new one.
     */
    public void setResultLiveData(MediatorLiveData<Result> resultLiveData) {
        this.resultLiveData = resultLiveData;
    }
}
