/*
 * Wraps a BatchEditTagFolderActivity so that running this object calls the static update with that
 * activity wherever a Runnable is accepted.
 */
package group.topic.detail;

import com.elnoren.mobile.group.ui.BatchEditTagFolderActivity;

public class TagFolderRunnable implements Runnable {

    public final BatchEditTagFolderActivity activity;

    public TagFolderRunnable(BatchEditTagFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BatchEditTagFolderActivity.update(activity);
    }
}
