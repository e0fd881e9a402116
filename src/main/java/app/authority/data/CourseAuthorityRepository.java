package app.authority.data;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.fanya.CourseAuthority;

import app.course.repo.CourseRepository2;
import app.verify.VerifyListener;

/**
 * The teacher's permissions in a course. Observers first see the default authority (every
 * permission set) and then the server's answer.
 */
public class CourseAuthorityRepository {

    public static CourseAuthorityRepository instance;

    public static CourseAuthorityRepository getInstance() {
        if (instance == null) {
            synchronized (CourseAuthorityRepository.class) {
                if (instance == null) {
                    instance = new CourseAuthorityRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<CourseAuthority> fetchAuthority(String courseId, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return CourseRepository2.getInstance().fetchAuthority(courseId, lifecycleOwner, verifyListener);
    }
}
