package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.async.AsyncCallback;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.imaging.GsonProvider;
import app.mooc.course.net.api.ApiUrls;
import app.util2.HttpUtils2;

/**
 * Loads the welcome attachments of a course chat from the server: the "data" array of the answer,
 * each item an attachment as the chat sends it.
 */
public class AttachmentLoader {

    public final Context context;

    public AttachmentLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Hands the attachments of chatId to the callback on the main thread; null when the request
     * failed or the answer has no list.
     */
    public void load(final String chatId, final AsyncCallback callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<Attachment>>() {
            @Override
            public List<Attachment> doInBackground() throws Exception {
                String json = HttpUtils2.get(String.format(ApiUrls.chatWelcomeAttachmentsUrl(), chatId));
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                JSONArray array = new JSONObject(json).optJSONArray("data");
                if (array == null) {
                    return null;
                }
                List<Attachment> list = GsonProvider.getGson().fromJson(array.toString(),
                        new TypeToken<ArrayList<Attachment>>() {
                        }.getType());
                return list;
            }
        }).addCallback(new TaskCallback<List<Attachment>>() {
            @Override
            public void onComplete(List<Attachment> result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }
}
