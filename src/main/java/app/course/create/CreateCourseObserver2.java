/*
 * Mirrors the state of a create request onto CreateCourseActivity: the title bar's right action
 * and the loading view reflect whether the request is loading, failed or done, and for a failure
 * or success the payload is passed to deliverCreateResult.
 */
package app.course.create;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.gartetor.loader.Result;

import app.net.Resource2;

public class CreateCourseObserver2 implements Observer<Resource2<Result>> {
    public final CreateCourseActivity activity;

    public CreateCourseObserver2(CreateCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Resource2<Result> resource) {
        // The right action is disabled while loading so the request cannot be sent twice.
        if (resource.isLoading()) {
            CreateCourseActivity.getTitleBar(activity).getRightAction().setEnabled(false);
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.VISIBLE);
        } else if (resource.isError()) {
            CreateCourseActivity.getTitleBar(activity).getRightAction().setEnabled(false);
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.GONE);
            CreateCourseActivity.deliverCreateResult(activity, resource.data);
        } else if (resource.isSuccess()) {
            CreateCourseActivity.getTitleBar(activity).getRightAction().setEnabled(true);
            CreateCourseActivity.getLoadingView(activity).setVisibility(View.GONE);
            CreateCourseActivity.deliverCreateResult(activity, resource.data);
        }
    }
}
