/*
 * Reacts to the states of a course restart request. Loading shows the activity's loading view.
 * Success hides that view and passes the Result data to deliverRestartResult. Error re-enables the
 * title bar's right action and hides the loading view.
 */
package app.course.create;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.gartetor.loader.Result;

import app.net.Resource2;

public class CreateCourseStatusObserver implements Observer<Resource2<Result>> {

    private final CreateCourseActivity activity;

    public CreateCourseStatusObserver(CreateCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Resource2<Result> resource) {
        if (resource.isLoading()) {
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.VISIBLE);
        } else if (resource.isSuccess()) {
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.GONE);
            CreateCourseActivity.deliverRestartResult(activity, resource.data);
        } else if (resource.isError()) {
            // These two steps are the ones the result observer runs on error, in the reverse
            // order; both observers end in the same visible state.
            CreateCourseActivity.getTitleBar(activity).getRightAction().setEnabled(true);
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.GONE);
        }
    }
}
