package app.course;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.annotation.Nullable;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.study.account.AccountManager;

import app.course.live.CourseRepository;
import course.resource.store.CourseResourceDao;
import app.net.Resource2;
import app.verify.VerifyListener;

import java.util.ArrayList;

/**
 * Hands courses and classes between course screens: wraps them into the params screens pass in
 * bundles and back, copies them, and loads a course by id from the server.
 */
public class CourseLoader {

    public static CourseParams toCourseParams(Course course) {
        return new CourseParams(course);
    }

    public static ClazzParams toClazzParams(Clazz clazz) {
        return new ClazzParams(clazz);
    }

    /**
     * The course the params carry, or null without params.
     */
    public static Course loadCourse(CourseParams params) {
        return params == null ? null : params.getCourse();
    }

    /**
     * The class the params carry, or null without params.
     */
    public static Clazz loadClazz(ClazzParams params) {
        return params == null ? null : params.getClazz();
    }

    /**
     * A separate copy of the course (through a parcel), so the receiver's changes stay its own.
     */
    public static Course copyCourse(Course course) {
        if (course == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(course, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(Course.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The course as it is put into an intent for another screen: a copy of it.
     */
    public static Course convertCourse(Course course) {
        return copyCourse(course);
    }

    public static Course convert(Course course) {
        return copyCourse(course);
    }

    /**
     * Loads the course with its classes and chapters; the observer gets the course, or null when
     * the load fails. A verification asked for by the server loads again once it is done.
     */
    public static void loadCourse(final Context context, final String courseId, final LifecycleOwner owner,
                                  final Observer<Course> observer) {
        final LiveData<Resource2<Course>> source = CourseRepository.getInstance().fetchCourse("", courseId, owner,
                new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadCourse(context, courseId, owner, observer);
                    }
                });
        source.observe(owner, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                source.removeObserver(this);
                observer.onChanged(resource.isSuccess() ? resource.data : null);
            }
        });
    }

    /**
     * Loads a class by its id; the observer gets the class, or null when the load fails. A
     * verification asked for by the server loads again once it is done.
     */
    public static void loadClazz(final Context context, final String clazzId, final LifecycleOwner owner,
                                 final Observer<Clazz> observer) {
        final LiveData<Resource2<Clazz>> source = CourseRepository.getInstance().fetchClazz("", clazzId, owner,
                new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadClazz(context, clazzId, owner, observer);
                    }
                });
        source.observe(owner, new Observer<Resource2<Clazz>>() {
            @Override
            public void onChanged(@Nullable Resource2<Clazz> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                source.removeObserver(this);
                observer.onChanged(resource.isSuccess() ? resource.data : null);
            }
        });
    }

    /**
     * Loads the course again from the server; with asTeacher the request carries the teacher's
     * person id in the course, so the classes the teacher manages come along. The observer gets
     * the course, or null when the load fails. A verification asked for by the server loads again
     * once it is done.
     */
    public static void refreshCourse(final Context context, final String courseId, final LifecycleOwner owner,
                                     final boolean asTeacher, final Observer<Course> observer) {
        String personId = asTeacher ? CourseResourceDao.getInstance(context).getTeacherPersonIdByKey(
                AccountManager.getInstance().getCurrentAccount().getUid(), courseId) : "";
        final LiveData<Resource2<Course>> source = CourseRepository.getInstance().fetchCourse(personId == null ? "" : personId,
                courseId, owner, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        refreshCourse(context, courseId, owner, asTeacher, observer);
                    }
                });
        source.observe(owner, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                source.removeObserver(this);
                observer.onChanged(resource.isSuccess() ? resource.data : null);
            }
        });
    }

    public static void load(Context context, String courseId, LifecycleOwner owner, Observer<Course> observer) {
        loadCourse(context, courseId, owner, observer);
    }

    public static void fetchCourse(Context context, String courseId, LifecycleOwner owner, Observer<Course> observer) {
        loadCourse(context, courseId, owner, observer);
    }

    /**
     * The classes of a course, as sent along with the course.
     */
    public static ArrayList<Clazz> toClazzList(Course course) {
        return course.clazzList;
    }

    /**
     * Opens the chapter knowledgeId of the course in the chapter detail screen, for the class
     * clazzId, with role as the viewer's role ("student" or "teacher").
     */
    public static void openCourse(Context context, String knowledgeId, String courseId, int isMirror, String role, String clazzId) {
        Intent intent = new Intent(context, ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledgeId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("comefrom", role);
        intent.putExtra("isMirror", isMirror);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
