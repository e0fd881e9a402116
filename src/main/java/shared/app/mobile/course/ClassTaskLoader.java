package shared.app.mobile.course;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.course.live.CourseTaskRepository;
import app.net.Resource2;

/**
 * Loads the tasks (activities) of a class of a course, as the class task page lists them, and
 * hands them on as one flat list.
 */
public class ClassTaskLoader {

    public interface Callback {
        void onLoaded(List<ClassTask> tasks);
    }

    /**
     * The callback runs once, with the tasks of every group in their order; it is not called when
     * the load fails or the server answers with another status than 1.
     */
    public static void loadTasks(LifecycleOwner owner, String courseId, String clazzId, String childClassId,
                                 final Callback callback) {
        CourseTaskRepository.getInstance().submitWithPuid(courseId, clazzId, childClassId, "0,1,2")
                .observe(owner, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource == null || !resource.isSuccess() || resource.data == null
                                || resource.data.getStatus() != 1) {
                            return;
                        }
                        List<ClassTask> tasks = new ArrayList<>();
                        Object data = resource.data.getData();
                        if (data instanceof Map) {
                            for (Object group : ((Map<?, ?>) data).values()) {
                                if (!(group instanceof List)) {
                                    continue;
                                }
                                for (Object item : (List<?>) group) {
                                    if (item instanceof ClassTaskItem && ((ClassTaskItem) item).getClassTask() != null) {
                                        tasks.add(((ClassTaskItem) item).getClassTask());
                                    }
                                }
                            }
                        }
                        callback.onLoaded(tasks);
                    }
                });
    }
}
