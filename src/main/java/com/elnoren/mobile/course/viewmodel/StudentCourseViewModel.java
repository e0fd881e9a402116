/*
 * Backs a student's course screen. Thin query methods pass straight through to
 * KnowledgeBaseRepository or CourseRepository. loadCurriculum and loadZhiBoStatus feed the
 * long-lived curriculumResult and liveStatus, while loadClazzByMode, loadCourseAuthority and
 * verifyStatus each return new LiveData per call. resolveLink sets classKey, which is passed to
 * the class, course, authority and membership fetches, so it should run before them; until then
 * classKey is null. For a class that has started, loading its details also sends a heartbeat ping
 * and loads chapters before the class is published.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;

import app.config.ApiDebugFlags;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.image3.PreferenceUtils;
import course.resource.store.CourseResourceDao;
import app.course.live.CourseRepository;
import app.course.repo.KnowledgeBaseRepository;
import app.util2.ToastUtils2;
import app.base.lifecycle.AppLifecycleManager;
import app.verify.VerifyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentCourseViewModel extends AndroidViewModel {

    /**
     * Fed by loadCurriculum. Only a successful response with result code 1 and a non-null message
     * ever reaches observers.
     */
    public MediatorLiveData<Curriculum> curriculumResult = new MediatorLiveData<>();
    /**
     * Fed by loadZhiBoStatus and read through getStatusLive.
     */
    public MediatorLiveData<ZhiBoStatus> liveStatus = new MediatorLiveData<>();
    public KnowledgeBaseRepository repository;
    /**
     * Passed as streamName to loadClazzCourse and as username to loadClazzDetail.
     */
    public String classKey;   // key looked up by class id, or else by course id
    /**
     * Local store that resolveLink queries for person ids keyed by account uid.
     */
    public CourseResourceDao linkBuilder;

    /**
     * Constructor with the context provided.
     */
    public StudentCourseViewModel(@NonNull Application application) {
        super(application);
        repository = new KnowledgeBaseRepository(application.getApplicationContext());
        linkBuilder = CourseResourceDao.getInstance(application);
    }


    /**
     * Always uses the current account's puid, not a caller-supplied one.
     */
    public LiveData<Resource2<String>> queryCourseData(String courseId, String clazzId, String fid) {
        return repository.fetchCourseInfoByIds(AccountManager.getInstance().getCurrentAccount().getPuid(),
                courseId, clazzId, fid);
    }

    public LiveData<Resource2<DataModel<ElnoRenClass>>> queryElnoRenClass(String puid, String cpi, String secret, String enc) {
        return repository.fetchElnoRenClasses(puid, cpi, secret, enc);
    }

    public LiveData<Resource2<DataModel<TecentMeeting>>> queryTecentMeeting(String puid, String enc) {
        return repository.fetchTecentMeetings(puid, enc);
    }

    public LiveData<Resource2<DataModel>> queryDataModels(HashMap<String, String> params) {
        return repository.fetchDataModels(params);
    }

    public void loadCurriculum(String cpi, String encode) {
        LiveData<Resource2<TMsg<Curriculum>>> source = repository.fetchCurriculum(AccountManager.getInstance().getCurrentAccount().getPuid(), cpi, encode);
        curriculumResult.addSource(source, new Observer<Resource2<TMsg<Curriculum>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<Curriculum>> response) {
                // The source is removed on any non-loading response, success or error. A failed
                // request therefore leaves curriculumResult unchanged, and nothing retries it.
                if (!response.isLoading()) {
                    StudentCourseViewModel.this.getCurriculumLiveOf(StudentCourseViewModel.this).removeSource(source);
                }

                if (response.isSuccess()) {
                    if (response.data != null) {
                        // Result code 1 marks success in the message body. Any other code is
                        // dropped silently.
                        if (response.data.getResult() == 1) {
                            Curriculum curriculum = response.data.getMsg();
                            if (curriculum != null) {
                                StudentCourseViewModel.this.getCurriculumLiveOf(StudentCourseViewModel.this).postValue(curriculum);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps the load result to a Boolean. Loading gives loading(null). Success with status 1 gives
     * success(true). Success with another status or with null data shows a toast and gives
     * success(false). An error shows a toast and gives error(input.error, false).
     */
    public LiveData<Resource2<Boolean>> verifyStatus(int mode, String url) {
        LiveData<Resource2<Result>> resourceLiveData =
                CourseRepository.getInstance().loadData(mode, url);
        return Transformations.map(resourceLiveData, new Function<Resource2<Result>, Resource2<Boolean>>() {
            @Override
            public Resource2<Boolean> apply(Resource2<Result> input) {
                if (input.isLoading()) {
                    return Resource2.loading(null);
                } else if (input.isSuccess()) {
                    if (input.data != null) {
                        if (input.data.getStatus() == 1) {
                            // cookieUpdated is a static flag, so only the first status-1 response
                            // in the process writes the current time under "last_update_cookie" in
                            // the "course" preferences.
                            if (!ApiDebugFlags.cookieUpdated) {
                                ApiDebugFlags.cookieUpdated = true;
                                PreferenceUtils.putLong(AppLifecycleManager.getInstance().getApplication(), "course", "last_update_cookie", System.currentTimeMillis());
                            }
                            return Resource2.success(true);
                        } else {
                            // Shows the server's own message and then falls through to
                            // success(false).
                            ToastUtils2.showToast(StudentCourseViewModel.this.getApplication(), input.data.getMessage());
                        }
                    } else {
                        ToastUtils2.showToast(StudentCourseViewModel.this.getApplication(), "连接服务器失败，请稍后重试!");
                    }
                    return Resource2.success(false);
                } else {
                    ToastUtils2.showToast(StudentCourseViewModel.this.getApplication(), "连接服务器失败，请稍后重试!");
                    return Resource2.error(input.error, false);
                }
            }
        });
    }

    public MediatorLiveData<ZhiBoStatus> getStatusLive(){
        return liveStatus;
    }

    /**
     * Unlike loadCurriculum, the source is removed only on success. After an error handleError
     * runs and the source stays attached, so a later emission from it is still handled.
     */
    public void loadZhiBoStatus(String streamName, String vdoId) {
        LiveData<Resource2<DataModel<ZhiBoStatus>>> source = repository.fetchZhiBoStatus(streamName, vdoId);
        liveStatus.addSource(source, new Observer<Resource2<DataModel<ZhiBoStatus>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<ZhiBoStatus>> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        StudentCourseViewModel.this.getStatusLiveOf(StudentCourseViewModel.this).removeSource(source);
                        if (response.data != null) {
                            ZhiBoStatus zhiBoStatus = response.data.getData();
                            if (zhiBoStatus != null) {
                                StudentCourseViewModel.this.getStatusLiveOf(StudentCourseViewModel.this).postValue(zhiBoStatus);
                            }
                        }
                    } else {
                        response.handleError();
                    }
                }
            }
        });
    }

    /**
     * Static accessors that return the raw mediators the anonymous observers use to reach their
     * fields.
     */
    public static MediatorLiveData getStatusLiveOf(StudentCourseViewModel studentCourseViewModel) {
        return studentCourseViewModel.liveStatus;
    }

    public static MediatorLiveData getCurriculumLiveOf(StudentCourseViewModel studentCourseViewModel) {
        return studentCourseViewModel.curriculumResult;
    }

    public LiveData<Curriculum> getCurriculumLive() {
        return curriculumResult;
    }

    /**
     * classKey is passed as is, so it is null if resolveLink has not run.
     */
    public LiveData<Resource2<StudentInClazzResult>> queryStudentInClazz(String courseId, String clazzId,
                                                                         LifecycleOwner lifecycleOwner,
                                                                         VerifyListener verifyListener) {
        return CourseRepository.getInstance().fetchStudentInClazz(courseId, clazzId, classKey, lifecycleOwner, verifyListener);
    }

    /**
     * Mode selects the path. Modes 0 and 2 refetch the course and need clazz and clazz.course to
     * be non-null. Mode 3 shows the connection-failure toast and yields null. With a non-null
     * clazz, mode 1 clears hasSign, any other mode (for example 4) sets it, and the class details
     * are then fetched. A null clazz yields null.
     */
    public LiveData<Clazz> loadClazzByMode(int mode, Clazz clazz, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        if (mode == 2 || mode == 0) {
            return loadClazzCourse(classKey, clazz, lifecycleOwner, verifyListener);
        } else if (mode == 3) {
            ToastUtils2.showToast(this.getApplication(), "连接服务器失败，请稍后重试!");
            MediatorLiveData<Clazz> clazzLive = new MediatorLiveData<>();
            // setValue must run on the main thread, so this branch assumes the caller is on it.
            // Observers immediately see a null class.
            clazzLive.setValue(null);
            return clazzLive;
        } else if (clazz != null) {
            if (mode == 1) {
                clazz.hasSign = false;
            } else {
                clazz.hasSign = true;
            }
            return loadClazzDetail(clazz, classKey, lifecycleOwner, verifyListener);
        } else {
            MediatorLiveData<Clazz> clazzLive = new MediatorLiveData<>();
            clazzLive.setValue(null);
            return clazzLive;
        }
    }

    /**
     * Emits exactly one CourseAuthority. Status 0 or null data gives an authority with all nine
     * phone flags set to 1. Any other status posts the server's data unchanged, which may itself
     * be null.
     */
    public LiveData<CourseAuthority> loadCourseAuthority(String puid, String courseCpi, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        MediatorLiveData<CourseAuthority> result = new MediatorLiveData<>();
        LiveData<Resource2<Result<CourseAuthority>>> source = CourseRepository.getInstance().fetchAuthority(classKey, puid, courseCpi, lifecycleOwner, verifyListener);
        result.addSource(source, new Observer<Resource2<Result<CourseAuthority>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<CourseAuthority>> response) {
                if (response.isLoading()) {
                    return;
                }
                // Removing the source after the first non-loading response keeps the result to a
                // single value.
                result.removeSource(source);
                CourseAuthority authority = new CourseAuthority();
                if (response.data != null) {
                    Result<CourseAuthority> data = response.data;
                    if (data.getStatus() == 0) {
                        authority.setPhoneCourseData(1);
                        authority.setPhoneChapter(1);
                        authority.setPhoneExam(1);
                        authority.setPhoneDiscuss(1);
                        authority.setPhoneLearningRecord(1);
                        authority.setPhoneMore(1);
                        authority.setPhoneTask(1);
                        authority.setPhoneWork(1);
                        authority.setPhoneWrongQuestion(1);
                        result.postValue(authority);
                    } else {
                        authority = response.data.getData();
                        result.postValue(authority);
                    }
                } else {
                    authority.setPhoneCourseData(1);
                    authority.setPhoneChapter(1);
                    authority.setPhoneExam(1);
                    authority.setPhoneDiscuss(1);
                    authority.setPhoneLearningRecord(1);
                    authority.setPhoneMore(1);
                    authority.setPhoneTask(1);
                    authority.setPhoneWork(1);
                    authority.setPhoneWrongQuestion(1);
                    result.postValue(authority);
                }
            }
        });
        return result;
    }

    /**
     * Here streamName is classKey. The fetched course replaces clazz.course but keeps the old
     * isMirror flag. It is marked not studyable and put in just-see status. A null course
     * publishes null and shows a toast.
     */
    private LiveData<Clazz> loadClazzCourse(final String streamName, final Clazz clazz,
                                            final LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        final MediatorLiveData<Clazz> mediatorLiveData = new MediatorLiveData<>();

        LiveData<Resource2<Course>> source = CourseRepository.getInstance().fetchCourse(streamName, clazz.course.id, lifecycleOwner, verifyListener);

        mediatorLiveData.addSource(source, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> courseResource2) {
                if (courseResource2.isLoading()) {
                    return;
                }

                Course course = courseResource2.data;
                if (course != null) {
                    course.isMirror = clazz.course.isMirror;
                    course.canStudy = false;
                    clazz.course = course;
                    clazz.course.justSeeStatus();
                    mediatorLiveData.setValue(clazz);
                } else {
                    mediatorLiveData.setValue(null);
                    ToastUtils2.showToast(StudentCourseViewModel.this.getApplication(), "连接服务器失败，请稍后重试!");
                }
            }
        });

        return mediatorLiveData;

    }

    /**
     * Here username is classKey. The fetched class replaces the input in what is published. Only
     * the mirror flag is carried over from the input's course, and only when both courses are
     * non-null.
     */
    private LiveData<Clazz> loadClazzDetail(final Clazz clazz, final String username,
                                            final LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        final MediatorLiveData<Clazz> mediatorLiveData = new MediatorLiveData<>();

        LiveData<Resource2<Clazz>> source = CourseRepository.getInstance().fetchClazz(clazz.id, username, lifecycleOwner, verifyListener);

        mediatorLiveData.addSource(source, new Observer<Resource2<Clazz>>() {
            @Override
            public void onChanged(@Nullable Resource2<Clazz> clazzResource2) {
                if (clazzResource2.isLoading()) {
                    return;
                }
                Clazz temp = clazzResource2.data;
                if (temp != null) {
                    if (temp.course != null && clazz.course != null) {
                        temp.course.isMirror = clazz.course.isMirror;
                        temp.course.canStudy = true;
                    }
                    // A class that has not started gets closeStatus on its course and is published
                    // at once, with no heartbeat and no chapter load.
                    if (!temp.isstart) {//未开课
                        if (temp.course != null) {
                            temp.course.closeStatus();
                        }
                        mediatorLiveData.setValue(temp);
                    } else {
                        if (temp != null && temp.state != 1 && temp.isfiled != 1) {// 结束班级，存档班级都不再需要发送在线心跳
                            startPing(StudentCourseViewModel.this, lifecycleOwner, temp, username);
                        }
                        // This publishes nothing itself. loadChapters sets the mediator's value
                        // once chapters resolve, or right away when the class has no course.
                        loadChaptersOf(StudentCourseViewModel.this, mediatorLiveData, temp, lifecycleOwner, username);
                    }
                } else {
                    mediatorLiveData.setValue(null);
                    ToastUtils2.showToast(StudentCourseViewModel.this.getApplication(), "连接服务器失败，请稍后重试!");
                }
            }
        });

        return mediatorLiveData;
    }

    /**
     * Static wrapper that sends one heartbeat through the given view model.
     */
    public static void startPing(final StudentCourseViewModel studentCourseViewModel, LifecycleOwner lifecycleOwner, Clazz temp, String username) {
        studentCourseViewModel.sendHeartbeat(lifecycleOwner, temp, username);
    }

    /**
     * 加载班级的chapters并添加到clazzLiveData，不论成功或者失败都会触发onChange
     */
    public static void loadChaptersOf(final StudentCourseViewModel studentCourseViewModel, final MediatorLiveData<Clazz> clazzLiveData, final Clazz clazz,
                                       final LifecycleOwner lifecycleOwner, final String username) {

        studentCourseViewModel.loadChapters(clazzLiveData, clazz, lifecycleOwner, username);
    }

    /**
     * Loads chapters into clazz.course and publishes clazz on the same mediator, whether the load
     * succeeds or fails.
     */
    private void loadChapters(final MediatorLiveData<Clazz> clazzLiveData, final Clazz clazz,
                              final LifecycleOwner lifecycleOwner, final String username) {
        if (clazz.course == null) {
            clazzLiveData.postValue(clazz);
            return;
        }

        LiveData<Resource2<List<Knowledge>>> chapterLive =
                CourseRepository.getInstance().fetchChapters(clazz.course.id, clazz.id, username, clazz.course.chapterList, lifecycleOwner, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadChaptersOf(StudentCourseViewModel.this, clazzLiveData, clazz, lifecycleOwner, username);
                    }
                });
        clazzLiveData.addSource(chapterLive, new Observer<Resource2<List<Knowledge>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Knowledge>> listResource2) {
                if (listResource2.isLoading()) {
                    return;
                }
                List<Knowledge> chapters = listResource2.data;
                if (chapters == null) {
                    // A failed or empty load leaves chapterList as it was and switches the course
                    // to just-see status.
                    clazz.course.justSeeStatus();
                } else {
                    // Assumes the repository returns an ArrayList. Any other List type would throw
                    // ClassCastException here.
                    clazz.course.chapterList = (ArrayList<Knowledge>) chapters;
                    clazz.course.calShowStatus(clazz);
                }

                // The chapter source is never removed, so every later non-loading emission
                // recalculates the status and publishes clazz again.
                clazzLiveData.setValue(clazz);
            }
        });
    }

    /**
     * Sends one ping for the class and its course. The response is ignored in both callbacks. A
     * null course skips the ping, and any exception is caught and printed.
     */
    private void sendHeartbeat(LifecycleOwner lifecycleOwner, Clazz clazz, String username) {
        try {
            if (clazz.course == null) {
                return;
            }

            CourseRepository.getInstance().sendPing(clazz.course.id, clazz.id, null, username, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call2, Response<String> response2) {

                }

                @Override
                public void onFailure(Call<String> call2, Throwable throwable) {

                }
            }, lifecycleOwner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fire-and-forget visit report. clazz and clazz.course must be non-null, and the response is
     * ignored.
     */
    public void reportVisit(final Clazz clazz) {
        CourseRepository.getInstance().reportVisitRecord(clazz.course.id, clazz.id, clazz.course.fid,
                clazz.course.isMirror, new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call2, Response<String> response2) {

                    }

                    @Override
                    public void onFailure(Call<String> call2, Throwable throwable) {

                    }
                });
    }

    /**
     * Looks up the class key of the current account by class id, or else by course id.
     */
    public void resolveLink(Clazz clazz) {
        // A null clazz or a null course gives an empty id instead of failing.
        String courseId = clazz == null || clazz.course == null ? "" : clazz.course.id;
        String clazzId = clazz == null ? "" : clazz.id;

        String encrpt;
        // The class id wins over the course id. A class with id "" and course id "c1" uses the
        // teacher lookup keyed by "c1". With neither id, classKey becomes an empty string.
        if (!StringUtils2.isEmpty(clazzId)) {
            encrpt = linkBuilder.getPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(),
                    clazzId);
        } else {
            if (!StringUtils2.isEmpty(courseId)) {
                encrpt = linkBuilder.getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(),
                        courseId);
            } else {
                encrpt = "";
            }
        }
        classKey = encrpt;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

}
