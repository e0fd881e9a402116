/*
 * Loads course-management data and publishes each outcome on its own MediatorLiveData for the
 * screen to observe. Each load method asks a repository singleton for a LiveData of Resource2 and
 * adds it as a source of one mediator. The observer skips loading emissions. A success detaches
 * the source and posts the payload. An error posts a fallback: null for the course, or a Result
 * that carries only the error message. Callers must observe the mediators through the getters. The
 * setters swap whole instances, so observers and sources attached to an old instance keep using
 * that old instance.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.authority.data.CourseAuthorityRepository;
import app.course.live.CourseManageRepository;
import app.course.live.CourseRepository2;
import app.verify.VerifyListener;

/**
 * 描述：管理的视图模型
 *
 */
public class CourseManageViewModel extends AndroidViewModel {
    /**
     * 课程数据
     */
    public MediatorLiveData<Course> courseData = new MediatorLiveData<>();
    /**
     * Receives each CourseAuthority from loadCourseAuthority unchanged, null included.
     */
    public MediatorLiveData<CourseAuthority> authorityData = new MediatorLiveData<>();
    /**
     * 获取班级数据
     */
    public MediatorLiveData<Result> resultA = new MediatorLiveData<>();
    /**
     * 获取flag
     */
    public MediatorLiveData<Result> resultB = new MediatorLiveData<>();
    /**
     * Fed by loadOperationFlagged through the repository's fetchCourseState.
     */
    public MediatorLiveData<Result> resultC = new MediatorLiveData<>();
    /**
     * 更改课程状态
     */
    public MediatorLiveData<Result> resultD = new MediatorLiveData<>();
    /**
     * 课程元数据加载
     */
    public MediatorLiveData<Result> resultE = new MediatorLiveData<>();
    /**
     * Holds only a teacher-manage response whose result code is 1; every other outcome leaves it
     * unchanged.
     */
    public MediatorLiveData<TeacherCourseManageResponse> manageData = new MediatorLiveData<>();

    public CourseManageViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * Passes every emitted value straight through and never detaches the source, so each call
     * leaves one more live source forwarding into authorityData.
     */
    public void loadCourseAuthority(LifecycleOwner owner, Course course, VerifyListener verifyListener) {
        LiveData<CourseAuthority> liveData = CourseAuthorityRepository.getInstance()
                .fetchAuthority(course.id, owner, verifyListener);
        authorityData.addSource(liveData, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority response) {
                // postValue works from any thread and delivers on the main thread; if several
                // posts come before delivery, observers get only the last.
                authorityData.postValue(response);
            }
        });
    }

    /**
     * 获取课程详情
     *
     * @param lifecycleOwner 页面生命周期
     * @param course         课程对象
     */
    public void loadCourse(final LifecycleOwner lifecycleOwner, final Course course) {
        // Fetches with the current account's puid; the verify callback re-runs loadCourse with the
        // same arguments, which starts a new fetch and attaches another source.
        LiveData<Resource2<Data<Course>>> liveData = CourseRepository2.getInstance()
                .fetchCourseData(getApplication(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                        course.id, lifecycleOwner, new VerifyListener() {
                            @Override
                            public void onVerifyFinished() {
                                loadCourse(lifecycleOwner, course);
                            }
                        });
        courseData.addSource(liveData, new Observer<Resource2<Data<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<Course>> response) {
                // Loading emissions carry no final data, so only terminal states are handled.
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        // Detaching before posting keeps later emissions from that repository
                        // LiveData from overwriting the published course.
                        courseData.removeSource(liveData);
                        // A result code of 1 with data counts as success. Null data or any other
                        // code posts null, the same as a network error, so observers cannot tell
                        // the two apart.
                        if (response.data != null && response.data.getResult() == 1) {
                            Course temp = response.data.getData();
                            // The fetched course takes isMirror and fid from the caller's course
                            // object, so these two values survive the reload.
                            temp.isMirror = course.isMirror;
                            temp.fid = course.fid;
                            courseData.postValue(temp);
                        } else {
                            courseData.postValue(null);
                        }
                    } else if (response.isError()) {
                        courseData.postValue(null);
                    }
                }
            }
        });
    }

    /**
     * 加载老师管理数据
     */
    public void loadTeacherManage(final LifecycleOwner lifecycleOwner, final Course course) {
        LiveData<Resource2<TeacherCourseManageResponse>> liveData;
        liveData = CourseManageRepository.getInstance()
                .fetchTeacherManage(course);
        manageData.addSource(liveData, new Observer<Resource2<TeacherCourseManageResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<TeacherCourseManageResponse> response) {
                // Only a success with result code 1 reaches manageData. A null payload, any other
                // code and errors post nothing, though success still detaches the source.
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        manageData.removeSource(liveData);
                        if (response.data != null && response.data.getResult() == 1) {
                            manageData.postValue(response.data);
                        }
                    } else if (response.isError()) {
                    }
                }
            }
        });
    }


    /**
     * Replaces the mediator; observers registered on the previous instance no longer receive
     * results from loadSecondOperation.
     */
    public void setResultB(MediatorLiveData<Result> resultB) {
        this.resultB = resultB;
    }

    public MediatorLiveData<Result> getResultE() {
        return resultE;
    }

    public MediatorLiveData<Result> getResultA() {
        return resultA;
    }

    public MediatorLiveData<Result> getResultB() {
        return resultB;
    }

    public MediatorLiveData<TeacherCourseManageResponse> getManageData() {
        return manageData;
    }

    public MediatorLiveData<Course> getCourseData() {
        return courseData;
    }

    /**
     * The activity is cast to LifecycleOwner, so it must implement that interface or the cast
     * throws ClassCastException. Results land in resultA, which loadOperationByMode also fills, so
     * observers see whichever request posts last.
     */
    public void loadCourseOperation(final Activity activity, final Course course) {
        LiveData<Resource2<Result>> liveData = CourseManageRepository.getInstance()
                .fetchClassInfo((LifecycleOwner) activity, course);
        resultA.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        resultA.removeSource(liveData);
                        // A success with null data posts nothing; the source is still detached.
                        if (response.data != null) {
                            resultA.postValue(response.data);
                        }
                    } else if (response.isError()) {
                        // The error is wrapped in a fresh Result carrying only its message, so
                        // observers must read the message rather than expect a payload.
                        Result result = new Result();
                        result.setMessage(response.error.getMessage());
                        resultA.postValue(result);
                    }
                }
            }
        });

    }

    /**
     * Same flow as loadCourseOperation, but it uses the repository's fetchCourseFlags and
     * publishes to resultB.
     */
    public void loadSecondOperation(final Activity activity, final Course course) {
        LiveData<Resource2<Result>> liveData = CourseManageRepository.getInstance()
                .fetchCourseFlags((LifecycleOwner) activity, course);
        resultB.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        resultB.removeSource(liveData);
                        if (response.data != null) {
                            resultB.postValue(response.data);
                        }
                    } else if (response.isError()) {
                        Result result = new Result();
                        result.setMessage(response.error.getMessage());
                        resultB.postValue(result);
                    }
                }
            }
        });
    }

    public MediatorLiveData<Result> getResultC() {
        return resultC;
    }

    /**
     * Swapping this instance cuts off observers of the old one from both loadCourseOperation and
     * loadOperationByMode.
     */
    public void setResultA(MediatorLiveData<Result> resultA) {
        this.resultA = resultA;
    }

    /**
     * The condition flag is passed unchanged to fetchCourseState; outcomes go to resultC in the
     * same success and error shape as the other Result loaders.
     */
    public void loadOperationFlagged(final LifecycleOwner lifecycleOwner, final Course course, boolean condition) {
        LiveData<Resource2<Result>> liveData = CourseManageRepository.getInstance()
                .fetchCourseState(lifecycleOwner, course, condition);

        resultC.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        resultC.removeSource(liveData);
                        if (response.data != null) {
                            resultC.postValue(response.data);
                        }
                    } else if (response.isError()) {
                        Result result = new Result();
                        result.setMessage(response.error.getMessage());
                        resultC.postValue(result);
                    }
                }
            }
        });
    }

    /**
     * Calls the repository's updateCourseState with the condition flag and publishes the outcome
     * to resultD.
     */
    public void loadAlternateFlagged(final LifecycleOwner lifecycleOwner, final Course course, boolean condition) {
        LiveData<Resource2<Result>> liveData = CourseManageRepository.getInstance()
                .updateCourseState(lifecycleOwner, course, condition);

        resultD.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        resultD.removeSource(liveData);
                        if (response.data != null) {
                            resultD.postValue(response.data);
                        }
                    } else if (response.isError()) {
                        Result result = new Result();
                        result.setMessage(response.error.getMessage());
                        resultD.postValue(result);
                    }
                }
            }
        });
    }

    /**
     * Calls fetchCourseMeta and publishes to resultE, which is exposed through getResultE.
     */
    public void loadCourseMeta(final LifecycleOwner lifecycleOwner, final Course course) {
        LiveData<Resource2<Result>> liveData = CourseManageRepository.getInstance()
                .fetchCourseMeta(lifecycleOwner, course);

        resultE.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        resultE.removeSource(liveData);
                        if (response.data != null) {
                            resultE.postValue(response.data);
                        }
                    } else if (response.isError()) {
                        Result result = new Result();
                        result.setMessage(response.error.getMessage());
                        resultE.postValue(result);
                    }
                }
            }
        });
    }

    public MediatorLiveData<Result> getResultD() {
        return resultD;
    }

    /**
     * Replacing courseData leaves sources that loadCourse added earlier attached to the old
     * instance.
     */
    public void setCourseData(MediatorLiveData<Course> courseData) {
        this.courseData = courseData;
    }

    /**
     * The mode value goes straight to fetchCourseByType. Results share resultA with
     * loadCourseOperation, so an observer of resultA cannot tell which request produced a value.
     */
    public void loadOperationByMode(final LifecycleOwner lifecycleOwner, final Course course, int mode) {
        LiveData<Resource2<Result>> liveData = CourseManageRepository.getInstance()
                .fetchCourseByType(lifecycleOwner, course, mode);
        resultA.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        resultA.removeSource(liveData);
                        if (response.data != null) {
                            resultA.postValue(response.data);
                        }
                    } else if (response.isError()) {
                        Result result = new Result();
                        result.setMessage(response.error.getMessage());
                        resultA.postValue(result);
                    }
                }
            }
        });

    }


    public MediatorLiveData<CourseAuthority> getAuthorityData() {
        return authorityData;
    }

    /**
     * Sources already added by loadCourseAuthority keep posting to the replaced instance, not this
     * one.
     */
    public void setAuthorityData(MediatorLiveData<CourseAuthority> authorityData) {
        this.authorityData = authorityData;
    }
}
