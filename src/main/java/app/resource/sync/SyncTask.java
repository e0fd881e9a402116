/*
 * Receives the local recent rows loaded by RecentRecordManager and picks the next upload step. An
 * empty list just clears the local records, with no server call. Otherwise UploadItemBuilder turns
 * the rows into JSON on TaskExecutor, and SyncCompleteCallback passes that JSON to the owner. The
 * owner and context fields are read by those two helpers.
 */
package app.resource.sync;

import android.content.Context;

import com.elnoren.mobile.recent.RecentResourceUploadItem;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.base2.task.TaskExecutor;
import app.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class SyncTask extends AsyncCallback {

    public final RecentResourceSync owner;
    public final Context context;

    public SyncTask(RecentResourceSync owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onPostExecute(Object data) {
        // data must be a non-null ArrayList of ResourceLog. Anything else fails here, on the cast
        // or on isEmpty.
        @SuppressWarnings("unchecked") ArrayList<ResourceLog> resources = (ArrayList<ResourceLog>) data;
        if (resources.isEmpty()) {
            RecentRecordManager.getInstance().clearRecords(context); // 如果为空，直接清空。
        } else {
            List<RecentResourceUploadItem> uploadItems = new ArrayList<>();
            TaskExecutor.getInstance().execute(new UploadItemBuilder(this, resources, uploadItems))
                    .addCallback(new SyncCompleteCallback(this));
        }
    }
}
