package app.mobile.main.resource;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.resource.SubjectActivity;

import app.net.Resource2;
import app.util2.ToastUtils2;
import errors.ErrorMessages;

/**
 * Handles the answer of a subject cover upload: the JSON answer goes to the subject screen,
 * which shows the new cover; a failure hides the loading view and says why.
 */
public class UploadResultObserver implements Observer<Resource2<String>> {

    private final SubjectActivity activity;

    public UploadResultObserver(SubjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Resource2<String> resource) {
        if (resource == null) {
            return;
        }
        if (resource.isLoading()) {
            activity.loadingView.setVisibility(View.VISIBLE);
        } else if (resource.isSuccess()) {
            SubjectActivity.applyUploadResult(activity, resource.data);
        } else if (resource.isError()) {
            activity.loadingView.setVisibility(View.GONE);
            ToastUtils2.showToast(activity, ErrorMessages.toUserMessage(resource.error));
        }
    }
}
