/*
 * Implements AudioBridge by forwarding to the VoiceHelper, VoicePlayManager and
 * AudioPlayerController singletons, so callers never touch them directly. Listener add and remove
 * calls are passed straight through to VoiceHelper. The two stop methods act only when the given
 * attachment matches the one VoiceHelper reports as current. getVideoUrl resolves a playable url
 * asynchronously from the cloud media service and reports it, or an error, through the
 * AudioCallback.
 */
package app.bridge;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import app.study.mobile.voice.PageListener;
import d.g.w.player.PlayStateListener;
import app.attachment.VoicePlayManager;
import app.net.ApiClient;
import app.base2.util.StringUtils2;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;
import app.json.GsonFactory;
import app.net.retrofit.ResponseParser;
import app.util2.StringUtils3;
import app.window.controller.listener.AudioBridge;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.study.account.AccountManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AudioAttachmentBridge implements AudioBridge {
    public void removePageListener(PageListener listener) {
        VoiceHelper.getInstance().removeListener(listener);
    }

    @Override
    public List<PlayVoiceAttachment> getPlaylist() {
        return VoicePlayManager.getInstance().getPlaylist();
    }

    @Override
    public void seekTo(long position) {
        // The position is multiplied by 1000 in long arithmetic and then narrowed to int, so 90
        // becomes 90000.
        AudioPlayerController.getInstance().seekTo((int) (position * 1000));
    }

    public void addPageListener(PageListener listener) {
        VoiceHelper.getInstance().addListener(listener);
    }

    @Override
    public Attachment getCurrentAttachment() {
        return VoiceHelper.getInstance().getCurrentAttachment();
    }

    public void addPlayStateListener(@NonNull LifecycleOwner owner, PlayStateListener listener) {
        VoiceHelper.getInstance().addPlayStateListener(owner, listener);
    }

    @Override
    public void stopVoice(Attachment attachment) {
        // A null attachment is ignored rather than compared.
        if (attachment == null) {
            return;
        }
        Attachment currentAttachment = VoiceHelper.getInstance().getCurrentAttachment();
        // Stopping only on a match keeps a request for one attachment from silencing a different
        // one that is now playing. Here compareTo serves as a yes/no equality test.
        if (currentAttachment != null && currentAttachment.compareTo(attachment)) {
            VoiceHelper.getInstance().stopPlay();
        }
    }

    public void removePlayStateListener(PlayStateListener listener) {
        VoiceHelper.getInstance().removePlayStateListener(listener);
    }

    @Override
    public int getPlayState() {
        return VoiceHelper.getInstance().getPlayState();
    }

    /**
     * Requires an attachment carrying a video part; its mirror flag, mirror config and fid drive
     * both the token interceptor and the base url, so the two always agree. A new client and API
     * instance are built for every call.
     */
    private void fetchVideoUrl(Attachment attachment, AudioCallback callback) {
        AttVideo videoAttachment = attachment.getAtt_video();
        int isMirror = videoAttachment.getIsMirror();
        String mirrorConfig = videoAttachment.getMirrorConfig();
        String fid = videoAttachment.getFid();
        // The request is queued with enqueue, and this method returns before any callback fires.
        ApiClient.getInstance()
                .interceptors(new Interceptor[]{new TokenInterceptor(fid, isMirror, mirrorConfig)})
                .responseParser(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody body) throws IOException {
                        return GsonFactory.fromJson(body.string(), CloudMediaResponse.class);
                    }
                })
                .baseUrl(MirrorResolver.resolveYunPanUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getMediaInfoCall(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        "", videoAttachment.getObjectId2())
                .enqueue(new Callback<CloudMediaResponse>() {
                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        // A non-2xx status is reported as an error without inspecting the body.
                        if (response.isSuccessful()) {
                            dispatchMediaUrl(response, callback);
                        } else {
                            // A null callback is allowed; the outcome is then silently dropped.
                            if (callback != null) {
                                callback.onError("获取音频地址出错！");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable throwable) {
                        // Network failures and exceptions thrown by the Gson parser above both end
                        // here.
                        if (callback != null) {
                            callback.onError("获取音频地址出错！");
                        }
                    }
                });
    }

    @Override
    public void stopAudio(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        Attachment currentAttachment = VoiceHelper.getInstance().getCurrentAttachment();
        if (currentAttachment != null && currentAttachment.compareTo(attachment)) {
            AudioPlayerController.getInstance().stop();
        }
    }

    /**
     * The result is delivered later, on whatever thread Retrofit uses for callbacks; the return
     * itself carries nothing.
     */
    @Override
    public void getVideoUrl(Attachment attachment, AudioCallback callback) {
        fetchVideoUrl(attachment, callback);
    }

    // Uses the HD url, falling back to the SD url when no HD url is present.
    private void dispatchMediaUrl(Response<CloudMediaResponse> result, AudioCallback callback) {
        String url = null;
        CloudMediaResponse body = result.body();
        if (body != null) {
            // The service signals success with result 1; any other code, or missing data, falls
            // through to the error path.
            if (body.getResult() == 1 && body.getData() != null) {
                CloudVideoObject video = body.getData();
                url = video.getHd();
                if (StringUtils2.isEmpty(url)) {
                    url = video.getSd();
                }
                // Success is reported only when the chosen url has text; every other outcome
                // reports an error.
                if (!StringUtils3.isEmptyUrl(url)) {
                    if (callback != null) {
                        callback.onSuccess(url);
                    }
                    return;
                }
            }
        }
        // Reached when the body is null, the result is not 1, the data is absent, or both HD and
        // SD urls are empty.
        if (callback != null) {
            callback.onError("获取音频地址出错！");
        }
    }
}
