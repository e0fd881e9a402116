package app.study.mobile.classroom;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.gartetor.loader.Result;

import app.course.live.CourseTaskRepository;
import app.net.Resource2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the activities (tasks) of a class in every state (not started, started, ended) and hands
 * them over as one flat list; a failed request hands over nothing.
 */
public class ClassTaskFetcher {

    public static void fetch(LifecycleOwner owner, String courseId, String clazzId, String extra,
                             final TaskListCallback callback) {
        CourseTaskRepository.getInstance().submitWithPuid(courseId, clazzId, extra, "0,1,2")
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
                            for (Object items : ((Map<?, ?>) data).values()) {
                                if (!(items instanceof List)) {
                                    continue;
                                }
                                for (Object item : (List<?>) items) {
                                    if (item instanceof ClassTaskItem && ((ClassTaskItem) item).getClassTask() != null) {
                                        tasks.add(((ClassTaskItem) item).getClassTask());
                                    }
                                }
                            }
                        }
                        callback.onTasks(tasks);
                    }
                });
    }

    public interface TaskListCallback {
        void onTasks(List<ClassTask> list);
    }
}
