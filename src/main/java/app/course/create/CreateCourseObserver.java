/*
 * Reacts to each state of a course-creation request by toggling the activity's loading view: it is
 * shown while loading and hidden on success or error. On success the result data is also handed to
 * the activity through its static deliverEditResult.
 */
package app.course.create;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.gartetor.loader.Result;

import app.net.Resource2;

public class CreateCourseObserver implements Observer<Resource2<Result>> {

    public final CreateCourseActivity activity;

    public CreateCourseObserver(CreateCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Resource2<Result> resource) {
        if (resource.isLoading()) {
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.VISIBLE);
        } else if (resource.isSuccess()) {
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.GONE);
            // The loading view is hidden before delivery, so the activity handles the result with
            // it already gone.
            CreateCourseActivity.deliverEditResult(activity, resource.data);
        } else if (resource.isError()) {
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.GONE);
        }
    }
}
