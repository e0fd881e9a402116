package app.launch;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.Resource;

/**
 * Lets the user pick a shelf folder: opens {@link FolderChooserHubFragment} in its own screen and
 * hands the chosen folder to the callback given to {@link #launch}. One pick runs at a time; a new
 * launch replaces the waiting callback.
 */
public class ResourceFolderPicker {

    private static ResourceCallback pendingCallback;

    public static void launch(Activity activity, ResourceCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", FolderChooserHubFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Called by the chooser with the folder the user tapped; the waiting callback gets it once.
     */
    public static void deliverResult(Resource folder) {
        ResourceCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onResourceSelected(folder);
        }
    }

    public interface ResourceCallback {
        void onResourceSelected(Resource folder);
    }
}
