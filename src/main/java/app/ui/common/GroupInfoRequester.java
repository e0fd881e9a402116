package app.ui.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.attachment.convert.GroupResponseParser;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.net.http.HttpHelper;

/**
 * Uploads a picture for a group (its new avatar) and parses the server's answer into the changed
 * group. The answer reaches the callback on the main thread while the fragment is alive.
 */
public class GroupInfoRequester {

    public final Context context;
    public TaskHandle<Response<Group>> task;

    public GroupInfoRequester(Context context) {
        this.context = context;
    }

    /**
     * Posts the file at path to url as the form field "file".
     */
    public void request(Fragment fragment, final String url, final String path, TaskCallback<Response<Group>> callback) {
        task = TaskExecutor.getUploadInstance().submit(new BackgroundTask<Response<Group>>() {
            @Override
            public Response<Group> doInBackground() throws Exception {
                Map<String, File> files = new HashMap<>();
                files.put("file", new File(path));
                return GroupResponseParser.parseGroupResponse(HttpHelper.uploadFiles(url, new HashMap<String, String>(), files));
            }
        });
        task.observe(fragment, callback);
    }
}
