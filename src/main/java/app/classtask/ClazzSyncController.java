/*
 * Acts as its own always-resumed lifecycle owner, so repository LiveData can be observed without
 * an activity or fragment. queryClazz observes a class lookup. When that returns status 1 with a
 * Clazz, it chains to submitClazz, which observes a second request and reports the class once that
 * request finishes. Any other outcome goes straight to the callback. Observers stay active until
 * destroy moves the lifecycle to DESTROYED.
 */
package app.classtask;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.gartetor.loader.Result;

import errors.ErrorMessages;
import app.net.Resource2;
import app.course.repo.CourseRepository2;

public class ClazzSyncController implements LifecycleOwner {

    public LifecycleRegistry registry;

    public ClazzSyncController() {
        registry = new LifecycleRegistry(this);
        // Marked RESUMED immediately so observers registered with this owner are active at once
        // and receive values.
        registry.markState(Lifecycle.State.RESUMED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    public void queryClazz(String courseId, String cpi, String classCode, ClazzResultCallback callback) {
        CourseRepository2.getInstance().fetchClazzResult(courseId, cpi, classCode).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                // Loading states match neither branch and report nothing. A success with null data
                // also reports nothing.
                if (resource.isSuccess()) {
                    if (resource.data!= null) {
                        if (resource.data.getStatus() == 1 && resource.data.getData() instanceof Clazz) {
                            // The caller gets the class only after the second request completes,
                            // not from this lookup.
                            submitClazz(courseId, cpi, (Clazz)resource.data.getData(), callback);
                        } else if (callback != null) {
                            callback.onResult(resource.data);
                        }
                    }
                } else if (resource.isError()){
                    // The error result carries only the user-facing message built from the error;
                    // no status or data is set.
                    Result result = new Result<>();
                    result.setMessage(ErrorMessages.toUserMessage(resource.error));
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    private void submitClazz(String courseId, String cpi, Clazz clazz, ClazzResultCallback callback) {
        // Once the response is no longer loading, a success Result with the class is reported, or
        // a Result carrying only a user-facing message when this request failed.
        CourseRepository2.getInstance().fetchRawResponse(courseId, cpi, clazz.getId()).observe(this, resource -> {
            if (resource.isLoading()) {
                return;
            }
            if (callback != null) {
                Result result = new Result<>();
                if (resource.isError()) {
                    result.setMessage(ErrorMessages.toUserMessage(resource.error));
                } else {
                    result.setStatus(1);
                    result.setData(clazz);
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * After DESTROYED, LiveData removes observers bound to this owner and ignores new observe
     * calls, so no further callbacks arrive.
     */
    public void destroy() {
        registry.markState(Lifecycle.State.DESTROYED);
    }

    public interface ClazzResultCallback {
        void onResult(Result result);
    }
}
