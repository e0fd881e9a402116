package app.mobile.study.forward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.forward.FormParams4Group;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.group.topic.GroupApi;
import app.image3.ImageUploadUtil;
import app.imaging.GsonProvider;
import app.net.http.HttpHelper;

/**
 * Sends a topic forwarded to groups: the images are uploaded first, then the form goes to the
 * group service, which creates the topic in every destination group. The callback hears the
 * start, the answer (status 1 is success) and the end, on the main thread.
 */
public class TopicSubmitter {

    public static final String FORWARD_URL = GroupApi.BASE_URL + "apis/topic/forwardTopic";

    public interface SubmitCallback {
        void onPrepare();

        void onComplete();

        void onSuccess(Result result);

        void onFailure(Result result);
    }

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public SubmitCallback callback;

    public TopicSubmitter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(SubmitCallback callback) {
        this.callback = callback;
    }

    public void submit(final FormParams4Group formParams) {
        if (callback != null) {
            callback.onPrepare();
        }
        List<AlbumItem> images = formParams.getImages();
        if (images == null || images.isEmpty()) {
            post(formParams, null);
            return;
        }
        ImageUploadUtil.uploadAlbumItems(context, images, new ImageUploadUtil.UploadListCallback() {
            @Override
            public void onSuccess(List<String> urls) {
                post(formParams, urls);
            }

            @Override
            public void onFailure(String error) {
                Result result = new Result();
                result.setStatus(0);
                result.setMessage(error);
                deliver(result);
            }
        });
    }

    /**
     * Posts the form in the background. The uploaded image addresses are joined with ";".
     */
    private void post(FormParams4Group formParams, List<String> imageUrls) {
        final Map<String, String> fields = new HashMap<>();
        fields.put("title", formParams.getTitle() == null ? "" : formParams.getTitle());
        fields.put("content", formParams.getContent() == null ? "" : formParams.getContent());
        fields.put("files_url", formParams.getFiles_url() == null ? "" : formParams.getFiles_url());
        fields.put("remind", String.valueOf(formParams.getRemind()));
        fields.put("img_urls", imageUrls == null ? "" : android.text.TextUtils.join(";", imageUrls));
        fields.put("sourceInfo", GsonProvider.getGson().toJson(formParams.getSourceInfo()));
        fields.put("destinationInfo", GsonProvider.getGson().toJson(formParams.getDestinationInfo()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = new Result();
                try {
                    result.setRawData(HttpHelper.postFields(FORWARD_URL, fields));
                    DataParser.parseResultStatus(context, result);
                } catch (Exception e) {
                    result.setStatus(0);
                    result.setMessage(e.getMessage());
                }
                deliver(result);
            }
        }).start();
    }

    private void deliver(final Result result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (result.getStatus() == 1) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
                callback.onComplete();
            }
        });
    }
}
