/*
 * Resolves a playable address for a note's video attachment and hands it to a PlaybackCallback, so
 * setCallback must run before playAttachment or results are dropped. For a plain video attachment
 * it finds or builds a FileRelation, plays a local copy directly when one exists and the cast
 * status is not 1, and otherwise asks the cloud media service for hd, sd and md addresses, saving
 * the chosen address back into the relation table. Cloud-drive attachments take a separate request
 * whose answer is played without being stored. Both network paths reject another account's mirror
 * file before any request is made.
 */
package app.attachment.player;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import app.net.Resource2;
import app.net.ApiClient;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.api.ApiUrls;
import app.dalnetia.mirror.MirrorResolver;
import app.note.draft.FileRelationDao;
import app.imaging.GsonProvider;
import app.common.file.PathUtils;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 播放附件视频
 */
public class AttachmentVideoPlayHelper {
    /**
     * Used by the DAO lookups and toasts, and cast to LifecycleOwner when observing the cloud
     * media request, so the instance passed to the constructor must be a lifecycle-aware activity.
     */
    public Activity activity;
    /**
     * While null, play and error results are silently discarded, and a local file is never played
     * directly.
     */
    public PlaybackCallback callback;

    public AttachmentVideoPlayHelper(Activity activity) {
        this.activity = activity;
    }

    // ====================== 公共接口 ======================
    public void playAttachment(FragmentActivity activity, Attachment attachment) {
        // The video attachment is checked before the cloud-drive one, so an attachment carrying
        // both is treated as a plain video.
        if (attachment.getAtt_video() != null) {
            AttVideo video = attachment.getAtt_video();
            FileRelation relation = findRelation(video);
            File localFile = getLocalFile(relation);
            // A cast status of 1 forces the network path even when a local copy exists.
            boolean inCasting = ClassCastScreenManager.getInstance().getCastStatus() == 1;
            if (!inCasting && localFile != null && localFile.exists() && callback != null) {
                callback.play("file://" + localFile.getAbsolutePath(), "file://" + localFile.getAbsolutePath(), "", "");
            } else {
                // objectId2 travels as objId1 and resid as objId2, and requestCloudMedia receives
                // them as objId and resId. The request uses the field activity, not the parameter.
                checkAndRequestMedia(this.activity, video.getObjectId2(), video.getResid(), video.getIsMirror(),
                        video.getFid(), video.getMirrorConfig(), relation);
            }
        } else if (attachment.getAtt_dalnetia() != null) {
            // Here the FragmentActivity parameter is used, both for toasts and as the lifecycle
            // owner of the request.
            playDalneTiaFile(activity, attachment);
        } else {
            attachment.getAtt_noteVideo();
        }
    }

    public void setCallback(PlaybackCallback callback) {
        // Replaces any earlier callback. Results already in flight go to whichever callback is set
        // when they arrive.
        this.callback = callback;
    }

    // ====================== 云盘附件播放 ======================
    private void playDalneTiaFile(FragmentActivity activity, Attachment attachment) {
        AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
        int isMirror = attDalneTiaFile.getIsMirror();
        String mirrortFid = attDalneTiaFile.getFid();
        // A file is refused only when all three hold: the mirror flag is 1, the fid passes
        // isMirrorFid, and it differs from the signed-in account's fid. The toast and onError both
        // depend on a callback being set, but the method returns either way.
        if (isMirror == 1 && StringUtils2.isMirrorFid(mirrortFid) &&
                !Objects.equals(AccountManager.getInstance().getAccount().getFid(), mirrortFid)) {
            if (callback != null) {
                ToastUtils2.show(activity, "暂时无法播放，请稍后再试!");
                callback.onError();
            }
            return;
        }
        // The base URL and the TokenInterceptor below are built from the same fid, mirror flag and
        // mirror config, so the request and its interceptor share one host setting.
        String resolveYunPanUrl = MirrorResolver.resolveYunPanUrl(attDalneTiaFile.getFid(), attDalneTiaFile.getIsMirror(), attDalneTiaFile.getMirrorConfig());
        ApiClient.getInstance().setInterceptors(new TokenInterceptor(attDalneTiaFile.getFid(), attDalneTiaFile.getIsMirror(), attDalneTiaFile.getMirrorConfig()))
                .setParser(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody body) throws IOException {
                        // Reads the whole body as text, then Gson maps it onto CloudMediaResponse.
                        // Malformed JSON makes Gson throw out of parse.
                        String string = body.string();
                        return GsonProvider.getGson().fromJson(string, CloudMediaResponse.class);
                    }
                })
             .setBaseUrl(resolveYunPanUrl)
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), attDalneTiaFile.getResid(), attDalneTiaFile.getFileId())
                .observe(activity, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> result) {
                        // Loading updates are ignored; only a success or error state leads to any
                        // action.
                        if (result.isLoading()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            handleDalneTiaResponse(activity, attDalneTiaFile, result);
                        } else if (result.isError()) {
                            ToastUtils2.show(activity, "暂时无法播放，请稍后再试!");
                        }
                    }
                });
    }

    private void handleDalneTiaResponse(FragmentActivity activity, AttDalneTiaFile video, Resource2<CloudMediaResponse> result) {
        // Any answer whose result code is not 1 ends here. The server's msg is shown when
        // non-empty, otherwise the generic retry toast.
        if (result == null || result.data == null || result.data.getResult() != 1) {
            if (result == null || result.data == null || StringUtils3.isEmpty(result.data.getMsg())) {
                ToastUtils2.show(activity, "暂时无法播放，请稍后再试!");
            } else {
                ToastUtils2.show(activity, result.data.getMsg());
            }
            return;
        }
        if (result == null) {
            return;
        }
        CloudVideoObject videoObject = result.data.getData();
        // Stops only when both hd and sd are empty. If just hd is empty, sd is passed as the main
        // URL.
        if (StringUtils3.isEmpty(videoObject.getHd()) &&
                StringUtils3.isEmpty(videoObject.getSd())) {
            ToastUtils2.show(activity, "视频播放地址为空！");
            return;
        }
        if (callback != null) {
            // hd is preferred as the main address; e.g. hd "" and sd "s" gives play("s", "", "s",
            // md).
            callback.play(StringUtils3.isEmpty(videoObject.getHd()) ? videoObject.getSd() : videoObject.getHd(),
                    videoObject.getHd(), videoObject.getSd(), videoObject.getMd());
        }
    }

    // ====================== 媒体请求逻辑 ======================
    private void checkAndRequestMedia(Activity activity,
                                      String objId1, String objId2,
                                      int isMirror, String fid, String mirrorConfig,
                                      FileRelation relation) {
        // With both ids empty the method returns with no toast and no onError, so the caller gets
        // no signal.
        if (StringUtils3.isEmpty(objId2) && StringUtils3.isEmpty(objId1)) {
            return;
        }
        // This is the same mirror-ownership check as in playDalneTiaFile, applied before any
        // request is made.
        if (isMirror == 1 && StringUtils2.isMirrorFid(fid) &&
                !Objects.equals(AccountManager.getInstance().getAccount().getFid(), fid)) {
            if (callback != null) {
                ToastUtils2.show(activity, "暂时无法播放，请稍后再试!");
                callback.onError();
            }
            return;
        }
        requestCloudMedia(activity, objId1, objId2, isMirror, fid, mirrorConfig, relation);
    }

    private void requestCloudMedia(Activity activity,
                                   String objId, String resId,
                                   int isMirror, String fid, String mirrorConfig,
                                   FileRelation relation) {
        // The request is configured like the cloud-drive one. Here resId is sent in the resource
        // slot and objId in the file-id slot.
        ApiClient.getInstance().setInterceptors(new TokenInterceptor(fid, isMirror, mirrorConfig))
                .setParser(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody body) throws IOException {
                        String string = body.string();
                        return GsonProvider.getGson().fromJson(string, CloudMediaResponse.class);
                    }
                })
                .setBaseUrl(MirrorResolver.resolveYunPanUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), resId, objId)
                .observe((LifecycleOwner) activity, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> result) {
                        if (result.isLoading()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            // A success state with no data is handled like an error: a toast plus
                            // onError.
                            if (result.data != null) {
                                handleMediaResponse(result.data, relation);
                            } else {
                                ToastUtils2.show(AttachmentVideoPlayHelper.this.activity, "暂时无法播放，请稍后再试!");
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        } else if (result.isError()) {
                            ToastUtils2.show(AttachmentVideoPlayHelper.this.activity, "暂时无法播放，请稍后再试!");
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                });
    }

    /**
     * The hd address is chosen, falling back to sd; md is never the main address. The chosen
     * address is stored on the relation and persisted before playback, so later lookups see it;
     * e.g. hd "" and sd "s" sets the relation url to "s", then calls play("s", "", "s", md).
     */
    private void handleMediaResponse(CloudMediaResponse responseData, FileRelation relation) {
        String playUrl = "";
        if (responseData != null) {
            CloudVideoObject cloudVideoObject = responseData.getData();
            if (cloudVideoObject != null) {
                playUrl = cloudVideoObject.getHd();
                if (StringUtils3.isEmpty(playUrl)) {
                    playUrl = cloudVideoObject.getSd();
                }
            }
            // A non-empty playUrl implies cloudVideoObject was non-null, so the getters on it
            // below are reached only in that case.
            if (!StringUtils3.isEmpty(playUrl)) {
                String str = playUrl;
                relation.setUrl(str);
                updateRelation(relation);
                dispatchPlayUrl(relation, cloudVideoObject.getHd(), cloudVideoObject.getSd(), cloudVideoObject.getMd());
            } else {
                // onError fires before the toast. The server's msg is preferred over the generic
                // text.
                if (callback != null) {
                    callback.onError();
                }
                if (StringUtils3.isEmpty(responseData.getMsg())) {
                    ToastUtils2.show(activity, "暂时无法播放，请稍后再试!");
                } else {
                    ToastUtils2.show(activity, responseData.getMsg());
                }
            }
        }
    }

    // ====================== 工具方法 ======================

    private void requestFileByCrc(FileRelation relation) {
        // The media URL is built from the relation's crc. The call is enqueued asynchronously, and
        // non-2xx replies and transport failures both end in onError.
        String url = ApiUrls.getMediaUrl(relation.getCrc());
        ApiClient.getClient("http://group.yd.example/", true)
                .create(DalneTiaApi.class)
                .getStringByUrl(url)
                .enqueue(new Callback<Resource2<String>>() {
                    @Override
                    public void onResponse(Call<Resource2<String>> call, Response<Resource2<String>> response) {
                        if (response.isSuccessful()) {
                            handleRelationResponse(response, relation);
                        } else if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onFailure(Call<Resource2<String>> call, Throwable t) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * A null body returns with no callback at all. Otherwise body.data must be JSON text; a result
     * of 1 means the msg field holds the file address.
     */
    private void handleRelationResponse(Response<Resource2<String>> response, FileRelation relation) {
        Resource2<String> body = response.body();
        if (body == null) {
            return;
        }
        try {
            // Text that cannot be parsed throws, which the catch below turns into onError plus a
            // toast.
            JSONObject json = new JSONObject(body.data);
            int result = json.optInt("result");
            if (result == 1) {
                String fileUrl = json.optString("msg");
                if (!StringUtils3.isBlank(fileUrl)) {
                    relation.setUrl(fileUrl);
                    updateRelation(relation);
                    // Only the main address is known here, so hd, sd and md are passed empty.
                    dispatchPlayUrl(relation, "", "", "");
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                    ToastUtils2.show(activity, "暂时无法播放，请稍后再试!");
                }
            } else {
                if (callback != null) {
                    callback.onError();
                }
                // Any result other than 1 calls onError, but the generic toast appears only when
                // errorMsg is blank.
                if (StringUtils3.isBlank(json.optString("errorMsg"))) {
                    ToastUtils2.show(activity, "暂时无法播放，请稍后再试!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
            ToastUtils2.show(activity, "暂时无法播放，请稍后再试!");
        }
    }

    /**
     * The main address always comes from the relation's stored url, so setUrl must run first.
     */
    private void dispatchPlayUrl(FileRelation relation, String hd, String sd, String md) {
        if (callback != null) {
            callback.play(relation.getUrl(), hd, sd, md);
        }
    }

    /**
     * Asks for confirmation before playing. Cancel has no listener, so it just closes the dialog;
     * OK plays the relation's url with the given hd, sd and md.
     */
    private void showMobileNetworkDialog(FileRelation relation, AttVideo video, String hd, String sd, String md) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.play(relation.getUrl(), hd, sd, md);
                }
            }
        });
        dialog.show();
    }

    /**
     * Lookup order: objectId2 against the objectid column, then objectId against the crc column,
     * then url against the url column; the first hit wins. Each step is skipped when its key is
     * empty.
     */
    private FileRelation findRelation(AttVideo video) {
        FileRelationDao dao = FileRelationDao.getInstance(activity);

        if (!StringUtils3.isEmpty(video.getObjectId2())) {
            FileRelation oldRelation = dao.findByObjectId(video.getObjectId2());
            if (oldRelation != null) {
                return oldRelation;
            }
        }
        if (!StringUtils3.isEmpty(video.getObjectId())) {
            FileRelation oldRelation = dao.findByCrc(video.getObjectId());
            if (oldRelation != null) {
                return oldRelation;
            }
        }
        if (!StringUtils3.isEmpty(video.getUrl())) {
            FileRelation oldRelation = dao.findByUrl(video.getUrl());
            if (oldRelation != null) {
                return oldRelation;
            }
        }
        // 构建新关系
        FileRelation relation = new FileRelation();
        relation.setUrl(video.getUrl());
        // Without a url, file_path fills both url and localPath so getLocalFile can still find a
        // local copy.
        if (StringUtils3.isEmpty(relation.getUrl())) {
            relation.setUrl(video.getFile_path());
            relation.setLocalPath(video.getFile_path());
        }
        relation.setCrc(video.getObjectId());
        relation.setObjectid(video.getObjectId2());
        // The new relation is not saved here; only updateRelation, after a successful cloud
        // response, writes it.
        return relation;
    }

    /**
     * An existing localPath wins. Otherwise the path is derived from the url through PathUtils.
     * Null is returned when neither points at an existing file.
     */
    private File getLocalFile(FileRelation relation) {
        if (relation == null) {
            return null;
        }
        String localPath = relation.getLocalPath();
        if (!StringUtils3.isEmpty(localPath) && new File(localPath).exists()) {
            return new File(localPath);
        }
        if (StringUtils3.isEmpty(relation.getUrl())) {
            return null;
        }
        String filename = PathUtils.getLocalFilePath(relation.getUrl());
        File file = new File(filename);
        return file.exists() ? file : null;
    }

    /**
     * Uses the same key order as findRelation: the first key that is non-empty and already has a
     * row decides which update runs. A relation that matches nothing is inserted.
     */
    private void updateRelation(FileRelation relation) {
        FileRelationDao dao = FileRelationDao.getInstance(activity);
        if (!StringUtils3.isEmpty(relation.getObjectid()) && dao.findByObjectId(relation.getObjectid()) != null) {
            dao.updateByObjectId(relation);
        } else if (!StringUtils3.isEmpty(relation.getCrc()) && dao.findByCrc(relation.getCrc()) != null) {
            dao.updateByCrc(relation);
        } else if (!StringUtils3.isEmpty(relation.getUrl()) && dao.findByUrl(relation.getUrl()) != null) {
            dao.updateByUrl(relation);
        } else {
            dao.insert(relation);
        }
    }

    public interface PlaybackCallback {
        void play(String videoUrl, String hd, String sd, String md);
        void onError();
    }
}
