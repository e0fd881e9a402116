/*
 * Adapts a helper interface to the app's upload, file and network classes. It has no fields; each
 * call fetches what it needs. Voice work and its listeners go to the VoiceUploadManager singleton,
 * and video work to VideoUploadManager, both built from the application context. A listener has to
 * be removed through the method that targets the same manager it was added to. uploadFiles runs an
 * UploadTask on a thread pool and relays its events. uploadFile pulls two JSON entries from the
 * given map and sends the rest as request parameters to CloudUploadManager. fetchToken observes a
 * token request bound to the caller's lifecycle.
 */
package app.bridge;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.image3.JsonUtil;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;
import app.swipeback.AppContext;
import app.attachment.videoupload.VideoUploadManager;
import app.attachment.videoupload.VoiceUploadManager;
import app.attachment.UploadAttachmentListener;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadCallback;
import app.mobile.feature.dalnetia.UploadTask;
import app.dalnetia.api.DalneTiaApi;
import cloud.belrafen.upload.CloudUploadManager;
import app.dalnetia.mirror.PanConfig;
import app.window.controller.listener.DalneTiaHelper;
import app.startup.api.AttachmentConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class DalneTiaBridge implements DalneTiaHelper {

    @Override
    public void startUpload(UploadAttachment attachment) {
        // Queued on the UploadManager, which is separate from the PendingUploadManager used by
        // startVideoUpload.
        VoiceUploadManager.getInstance(AppContext.getContext()).enqueueVoice(attachment);
    }

    @Override
    public void startVideoUpload(UploadAttachment attachment) {
        // Video attachments go to VideoUploadManager, the same manager that addProgressListener
        // and removeProgressListener use.
        VideoUploadManager.getInstance(AppContext.getContext()).enqueueUpload(attachment);
    }

    @Override
    public void addProgressListener(UploadAttachmentListener listener) {
        // Listeners are per manager: one added here is removed only by removeProgressListener, not by
        // removeUploadListener.
        VideoUploadManager.getInstance(AppContext.getContext()).addListener(listener);
    }

    @Override
    public void addUploadListener(UploadAttachmentListener listener) {
        // Pairs with startUpload, refreshAttachment and removeUploadListener, which all target
        // VoiceUploadManager.
        VoiceUploadManager.getInstance(AppContext.getContext()).addListener(listener);
    }

    @Override
    public void removeProgressListener(UploadAttachmentListener listener) {
        VideoUploadManager.getInstance(AppContext.getContext()).removeListener(listener);
    }

    @Override
    public void removeUploadListener(UploadAttachmentListener listener) {
        VoiceUploadManager.getInstance(AppContext.getContext()).removeListener(listener);
    }

    @Override
    public void uploadFiles(List<String> list, UploadCallback uploadCallback) {
        // For a null or empty list no task is created and uploadCallback is never called.
        if (list != null && !list.isEmpty()) {
            UploadTask uploadTask = new UploadTask(list);
            // Each relay checks uploadCallback for null, so a null callback still uploads, just
            // silently.
            uploadTask.setListener(new UploadTask.TaskListener() {
                @Override
                public void onResult(Result result) {
                    if (uploadCallback != null) {
                        uploadCallback.onResult(result);
                    }
                }

                @Override
                public void onStart() {
                    if (uploadCallback != null) {
                        uploadCallback.onStart();
                    }
                }

                @Override
                public void onProgress(int progress, int total) {
                    if (uploadCallback != null) {
                        uploadCallback.onProgress(progress, total);
                    }
                }
            });
            // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of one after
            // another. The varargs are empty because the paths were given to the constructor.
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    @Override
    public boolean isImageAttachment(AttDalneTiaFile file) {
        return DalneTiaFileHelper.isImageAttachment(file);
    }

    @Override
    public void updateAttachment(Attachment attachment, String taskId, int total) {
        // Goes to the video manager's enqueueVideo, while refreshAttachment sends the same
        // arguments to the voice manager.
        VideoUploadManager.getInstance(AppContext.getContext()).enqueueVideo(attachment, taskId, total);
    }

    @Override
    public void uploadFile(File file, Map<String, String> map, UploadCallback uploadCallback) {
        // A null or missing file returns without calling uploadCallback.
        if (file != null && file.exists()) {
            if (map != null && !map.isEmpty()) {
                // "uploadConfigs" and "mirrorConfig" hold JSON, every other entry is a request parameter
                String uploadConfigs = map.remove("uploadConfigs");
                // remove both takes out the JSON entries and keeps them out of the request
                // parameters below; it also changes the caller's map.
                MirrorConfig mirrorConfig = JsonUtil.fromJson(map.remove("mirrorConfig"), MirrorConfig.class);
                CloudUploadConfig uploadConfig = new CloudUploadConfig();
                // For a map like {"uploadConfigs": "{...}", "folder": "x"}, only folder=x is added
                // as a request parameter.
                for (String key : map.keySet()) {
                    uploadConfig.putRequestParams(key, map.get(key));
                }
                // uploadConfigs is parsed into a raw HashMap only when it is non-empty; otherwise
                // the config keeps its default.
                if (StringUtils2.isNotEmpty(uploadConfigs)) {
                    uploadConfig.setUploadConfigs(JsonUtil.fromJson(uploadConfigs, HashMap.class));
                }
                // The mirror config is set on the singleton before upload is called. The null or
                // empty map branch below does not touch it.
                CloudUploadManager.getInstance().setMirrorConfig(mirrorConfig);
                CloudUploadManager.getInstance().upload(Uri.fromFile(file), uploadConfig, uploadCallback);
            } else {
                // A null or empty map uploads the file with no request parameters and no mirror
                // config.
                CloudUploadManager.getInstance().startUpload(Uri.fromFile(file), uploadCallback);
            }
        }
    }

    @Override
    public boolean isVideoAttachment(AttDalneTiaFile file) {
        return DalneTiaFileHelper.isVideoAttachment(file);
    }

    @Override
    public String buildUrl(String url, int width, int height, int level) {
        return DalneTiaFileHelper.fillOriginPlaceholder(url, width, height, level);
    }

    @Override
    public int checkFile(Context context, AttDalneTiaFile file) {
        // Returns the icon resource the helper picks for the file, not a check result.
        return DalneTiaFileHelper.getAttachmentIconRes(context, file);
    }

    @Override
    public void refreshAttachment(Attachment attachment, String taskId, int total) {
        VoiceUploadManager.getInstance(AppContext.getContext()).addVoiceAttachment(attachment, taskId, total);
    }

    @Override
    public ArrayList<DalneTiaFile1> listFiles(String url, Account account) {
        return DalneTiaFileHelper.parseFileList(url, account);
    }

    @Override
    public Attachment toAttachment(Resource resource, Account account) {
        return AttachmentConverter.convert(resource, account);
    }

    @Override
    public boolean canCreatePpt(Attachment attachment) {
        // The attachment is first converted to a cloud file, then checked for being a PPT.
        return DalneTiaFileHelper.isPptCloudFile(DalneTiaFileHelper.toDalneTiaFileFromAttachment(attachment));
    }

    @Override
    public List<Attachment> toAttachments(ArrayList<DalneTiaFile1> filterCloud) {
        return DalneTiaFileHelper.toAttachments(filterCloud);
    }

    @Override
    public List<DalneTiaFile1> toDalneTiaFiles(List<Attachment> attachments) {
        return DalneTiaFileHelper.toDalneTiaFiles(attachments);
    }

    @Override
    public Resource toResource(DalneTiaFile1 file, Account account) {
        return DalneTiaFileHelper.toResourceWithAccount(file, account);
    }

    @Override
    public void fetchToken(Context context, Observer<Resource2<UserToken>> observer) {
        // The context has to be a LifecycleOwner because the LiveData is observed against it; any
        // other context returns with no callback.
        if (context == null || observer == null || !(context instanceof LifecycleOwner)) {
            return;
        }
        ApiClient.builder()
                .parser(new ResponseParser<UserToken>() {
                    @Override
                    public UserToken parse(ResponseBody body) throws java.io.IOException {
                        // string() consumes the response body, so it can be read only once.
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, UserToken.class);
                    }
                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getUserTokenLive()
                .observe((LifecycleOwner) context, observer);
    }
}
