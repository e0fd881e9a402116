/*
 * Joins the upload-payload task to the network step: when the worker finishes, the JSON string
 * goes to the owner's fetchRecentResources.
 */
package app.resource.sync;

import app.base2.task.TaskCallback;

public class SyncCompleteCallback implements TaskCallback<String> {

    public final SyncTask syncTask;

    public SyncCompleteCallback(SyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void onComplete(String data) {
        syncTask.owner.fetchRecentResources(syncTask.context, data);
    }

    @Override
    public void onError(Throwable t) {

    }
}
