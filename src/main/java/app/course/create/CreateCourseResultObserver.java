/*
 * Reacts to the states of a course-creation request. Loading shows the activity's loading view.
 * Success hides that view and hands the Result data to deliverCreateResult. Error hides the view
 * and re-enables the title bar's right action so the user can submit again.
 */
package app.course.create;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.gartetor.loader.Result;

import app.net.Resource2;

public class CreateCourseResultObserver implements Observer<Resource2<Result>> {

    private final CreateCourseActivity activity;

    public CreateCourseResultObserver(CreateCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Resource2<Result> resource) {
        // The checks run in the order loading, success, error, and a resource that matches none of
        // them changes nothing.
        if (resource.isLoading()) {
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.VISIBLE);
        } else if (resource.isSuccess()) {
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.GONE);
            CreateCourseActivity.deliverCreateResult(activity, resource.data);
        } else if (resource.isError()) {
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.GONE);
            CreateCourseActivity.getTitleBar(activity).getRightAction().setEnabled(true);
        }
    }
}
