/*
 * Finds a playable video address for an attachment and reports it through LiveData, either from a
 * file already on the device or by asking the cloud media API. loadVideo takes the ids from the
 * attachment's video or cloud-file part, and loadVideoByIds fills in account defaults. Both end in
 * requestVideo, which builds a one-off API client, observes its response and maps it to VideoData
 * through buildVideoData. Successful results are also appended to the singleton's cachedVideos
 * list until clearCache empties it.
 */
package app.attachment.video;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.webkit.layer.data.VideoData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

public class AttVideoLoader {
    public static volatile AttVideoLoader instance;
    /**
     * Appended to from the network observer and emptied by clearCache. It is a plain ArrayList
     * with no locking of its own.
     */
    public List<VideoData> cachedVideos = new ArrayList<>();

    public static AttVideoLoader getInstance() {
        if (instance == null) {
            synchronized (AttVideoLoader.class) {
                if (instance == null) {
                    instance = new AttVideoLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The LiveData created here is returned only on the local-file path. Every other case returns
     * the one from requestVideo, and an attachment with neither part reaches requestVideo with
     * empty ids, so it gets a LiveData that never receives a value.
     */
    public LiveData<VideoData> loadVideo(Attachment att) {
        MutableLiveData<VideoData> liveData = new MutableLiveData<>();
        String fileId = "";
        String resId = "";
        String mirrorConfig = "";
        String fid = "";
        int isMirror = 0;
        if (att.getAtt_video() != null) {
            AttVideo attVideo = att.getAtt_video();
            File localFile = localVideoFile(attVideo);
            // The local file is preferred only when getCastState() is not 1. In that state a cloud
            // address is fetched even when the file exists.
            if (ClassCastScreenManager.getInstance().getCastState() != 1 && (localFile != null && localFile.exists())) {
                // 播放本地视频
                String localVideo = "file://" + localFile.getAbsolutePath();
                VideoData videoData = new VideoData();
                videoData.setResult(1);
                videoData.setHd(localVideo);
                liveData.postValue(videoData);
                return liveData;
            } else {
                fileId = attVideo.getObjectId2();
                resId = attVideo.getResid();
                isMirror = attVideo.getIsMirror();
                mirrorConfig = attVideo.getMirrorConfig();
                fid = attVideo.getFid();
            }
        } else if (att.getAtt_dalnetia() != null) {
            AttDalneTiaFile attDalneTiaFile = att.getAtt_dalnetia();
            fileId = attDalneTiaFile.getFileId();
            resId = attDalneTiaFile.getResid();
            isMirror = attDalneTiaFile.getIsMirror();
            mirrorConfig = attDalneTiaFile.getMirrorConfig();
            fid = attDalneTiaFile.getFid();
        }

        return requestVideo(fileId, resId, isMirror, mirrorConfig, fid);
    }

    private VideoData findCachedVideo(String objectId, String resId) {
        if (StringUtils2.isEmpty(objectId) && StringUtils2.isEmpty(resId)) {
            return null;
        }
        VideoData videoData = null;
        Iterator<VideoData> iterator = cachedVideos.iterator();
        while (iterator.hasNext()) {
            VideoData tmp = iterator.next();
            if (StringUtils3.isEqual(objectId, tmp.getObjectid()) || StringUtils3.isEqual(resId, tmp.getResId())) {
                // 判断过期时间
                if (System.currentTimeMillis() - tmp.getTimeTag() < 3600000) {
                    videoData = tmp;
                } else {
                    iterator.remove();
                }
                break;
            }
        }
        return videoData;
    }

    public LiveData<VideoData> loadVideoByIds(String objectId, String resId) {
        // Uses no mirror, an empty mirror config and the current account's fid.
        return requestVideo(objectId, resId, 0, "", AccountManager.getInstance().getCurrentAccount().getFid());
    }

    public LiveData<VideoData> requestVideo(String objectId, String resId, int isMirror, String mirrorConfig, String fid) {
        MutableLiveData<VideoData> liveData = new MutableLiveData<>();
        // When both ids are blank no request is sent, and the returned LiveData never gets a
        // value.
        if (StringUtils2.isBlank(resId) && StringUtils2.isBlank(objectId)) {
            return liveData;
        }

        // Each call builds a new client whose TokenInterceptor and base URL both come from the fid
        // and mirror settings. It then queries media info by the account puid, the resId and the
        // objectId.
        ApiClient.newInstance()
                .interceptors(new Interceptor[]{new TokenInterceptor(fid, isMirror, mirrorConfig)})
                .parser(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        CloudMediaResponse cloudMedia;
                        if (gson instanceof Gson) {
                            cloudMedia = NBSGsonInstrumentation.fromJson(gson, json, CloudMediaResponse.class);
                        } else {
                            cloudMedia = gson.fromJson(json, CloudMediaResponse.class);
                        }

                        return cloudMedia;
                    }
                })
                .baseUrl(MirrorResolver.resolveYunPanUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getCurrentAccount().getPuid(), resId, objectId)
                .observeForever(new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> resource) {
                        // Only success and error states post a value; any other resource state
                        // posts nothing.
                        if (resource.isSuccessful()) {
                            final VideoData videoData = buildVideoData(resource.data, objectId, resId);
                            // Each successful result is appended, so repeated requests for the
                            // same ids leave several entries.
                            if (videoData.getResult() == 1) {
                                // 缓存结果
                                cachedVideos.add(videoData);
                            }
                            liveData.postValue(videoData);
                        } else if (resource.isError()) {
                            // Error states are reported with the fallback message rather than any
                            // server text.
                            liveData.postValue(createErrorVideo(""));
                        }
                    }
                });

        return liveData;
    }

    /**
     * A response counts as playable when any of hd, sd or md is non-empty. The hd field gets
     * video.getHd() when it is non-empty and video.getSd() otherwise, so hd "" with sd "a.mp4"
     * gives hd "a.mp4".
     */
    private VideoData buildVideoData(CloudMediaResponse cloudMediaResponse, String objectId, String resId) {
        if (cloudMediaResponse == null) {
            return createErrorVideo("");
        }
        CloudVideoObject video = cloudMediaResponse.getData();
        if (video != null && (!StringUtils2.isEmpty(video.getHd())
                || !StringUtils2.isEmpty(video.getSd())
                || !StringUtils2.isEmpty(video.getMd()))) {
            VideoData videoData = new VideoData();
            String path = !StringUtils2.isEmpty(video.getHd()) ? video.getHd() : video.getSd();
            videoData.setResult(1);
            videoData.setObjectid(objectId);
            videoData.setResId(resId);
            videoData.setHd(path);
            videoData.setMd(video.getMd());
            videoData.setSd(video.getSd());
            // 缓存tag
            videoData.setTimeTag(System.currentTimeMillis());
            return videoData;
        }

        // A response without a playable address becomes an error carrying the server message, or
        // the fallback message when that is empty.
        return createErrorVideo(cloudMediaResponse.getMsg());
    }

    /**
     * setResult is never called here, so requestVideo's result == 1 check keeps errors out of
     * cachedVideos.
     */
    private VideoData createErrorVideo(String msg) {
        VideoData videoData = new VideoData();
        videoData.setMsg(StringUtils2.isEmpty(msg) ? "暂时无法播放，请稍后再试!" : msg);
        return videoData;
    }

    private File localVideoFile(AttVideo attVideo) {
        if (attVideo == null) {
            return null;
        }
        String videoPath = attVideo.getFile_path();
        if (!StringUtils3.isEmpty(videoPath)) {
            File localFile = new File(videoPath);
            if (localFile.exists()) {
                return localFile;
            }
        }
        return null;
    }

    /**
     * Dropping the singleton makes the next getInstance build a new loader. References already
     * held to the old loader keep working with its emptied list.
     */
    public void clearCache() {
        cachedVideos.clear();
        instance = null;
    }
}
