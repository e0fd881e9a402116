/*
 * Resolves an attachment to a playable video address and hands it to a PlayListener. play first
 * looks for a local copy of video or note-video attachments through FileRelationDao and PathUtils.
 * Otherwise playAttachment gathers ids and mirror settings and calls requestVideoUrl, which asks
 * the cloud service for a file object and, if none comes back, falls back to requestMediaUrl for
 * an mp4 address chosen in handleMediaResponse. Both requests build an ApiClient with a
 * TokenInterceptor and a MirrorResolver base URL, and observe LiveData against the activity.
 * Results and failures reach the caller only through the listener set by setListener.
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
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.google.gson.Gson;

import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;
import app.note.draft.FileRelationDao;
import app.imaging.GsonProvider;
import app.core.util.lang.StringUtil;
import app.storage2.ToastUtil;

import app.common.file.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayHelper {

    /**
     * Constructor activity; backs the DAO lookups, toasts and dialog, and is the activity passed
     * to playAttachment for attachments that can have a local copy.
     */
    private Activity activity;

    /**
     * Receives every outcome; while it is null, successes and errors are dropped silently and play
     * never picks a local file.
     */
    private PlayListener listener;

    public VideoPlayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 1、本地已有视频文件时播放本地文件
     * 2、其它情况请求资源播放
     */
    public void play(FragmentActivity activity, Attachment attachment) {
        // Video and note-video attachments may have a local copy, and a video wins over a note
        // video when both are set. Cloud-drive attachments skip the local lookup and go straight
        // to the network.
        if (attachment.getAtt_video() != null || attachment.getAtt_noteVideo() != null) {
            FileRelation relation = findFileRelation(attachment.getAtt_video(), attachment.getAtt_noteVideo());
            File videoFile = resolveLocalFile(relation);
            // Local playback needs a ClassCastScreenManager status other than 1, an existing file
            // and a listener; the object argument is null here because no cloud metadata exists.
            if (ClassCastScreenManager.getInstance().getStatus() != 1 && videoFile != null && videoFile.exists()
                    && listener != null) {
                listener.onPlay("file://" + videoFile.getAbsolutePath(), null);
            } else {
                // Falls back to the network using the constructor's activity rather than the
                // method argument.
                playAttachment(this.activity, attachment);
            }
        } else if (attachment.getAtt_dalnetia() != null) {
            playAttachment(activity, attachment);
        }
    }

    /**
     * Upserts a relation: it updates by object id if a row with that id exists, else by crc, else
     * by url, checking each key only when it is non-blank; a relation matching none of them is
     * inserted as a new row.
     */
    private void updateFileRelation(FileRelation relation) {
        FileRelationDao dao = FileRelationDao.getInstance(activity);
        if (!StringUtil.isBlank(relation.getObjectid()) && dao.findByObjectId(relation.getObjectid()) != null) {
            dao.updateByObjectId(relation);
        } else if (!StringUtil.isBlank(relation.getCrc()) && dao.findByCrc(relation.getCrc()) != null) {
            dao.updateByCrc(relation);
        } else if (!StringUtil.isBlank(relation.getUrl()) && dao.findByUrl(relation.getUrl()) != null) {
            dao.updateByUrl(relation);
        } else {
            dao.insert(relation);
        }
    }

    /**
     * =========================播放附件================================
     */
    private void playAttachment(Activity activity, Attachment attachment) {
        String resid = "";
        String objectid = "";
        int isMirror = 0;
        String fid = "";
        String mirrorConfig = "";
        // Fields are taken in priority order video, cloud file, note video. A note video carries
        // no mirror data, so isMirror stays 0 and the mirror check below never blocks it.
        if (attachment.getAtt_video() != null) {
            AttVideo video = attachment.getAtt_video();
            objectid = video.getObjectId2();
            resid = video.getResid();
            isMirror = video.getIsMirror();
            fid = video.getFid();
            mirrorConfig = video.getMirrorConfig();
        } else if (attachment.getAtt_dalnetia() != null) {
            AttDalneTiaFile cloudFile = attachment.getAtt_dalnetia();
            objectid = cloudFile.getFileId();
            resid = cloudFile.getResid();
            isMirror = cloudFile.getIsMirror();
            fid = cloudFile.getFid();
            mirrorConfig = cloudFile.getMirrorConfig();
        } else if (attachment.getAtt_noteVideo() != null) {
            AttNoteVideo video = attachment.getAtt_noteVideo();
            objectid = video.getObjectId2();
            resid = video.getResid();
        }
        // A mirrored resource with a fid is playable only by an account with that same fid; for
        // example fid "a" on an account with fid "b" calls onError and shows a toast without any
        // request.
        if (isMirror == 1 && StringUtil.isNotEmpty(fid)) {
            if (!Objects.equals(AccountManager.getInstance().getCurrentAccount().getFid(), fid)) {
                if (listener != null) {
                    listener.onError();
                }
                ToastUtil.show(activity, "暂时无法播放，请稍后再试!");
                return;
            }
        }
        // With neither id there is nothing to request, and this return fires no listener callback.
        if (StringUtil.isEmpty(resid) && StringUtil.isEmpty(objectid)) {
            return;
        }
        // doRetry is false here, so a null file object from requestVideoUrl falls back to the mp4
        // request.
        requestVideoUrl(activity, resid, objectid, isMirror, fid, mirrorConfig, false);
    }

    /**
     * Asks before playing over mobile data; OK forwards url and object to onPlay, while cancel
     * does nothing and reports no error.
     */
    private void showMobileDataDialog(String url, CloudObject object) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPlay(url, object);
                }
            }
        });
        dialog.show();
    }


    /**
     * 解析CloudObject String
     */
    private CloudObject parseCloudObjectJson(String json) {
        // Returns null for empty input, a missing or empty "data" array, or any parse exception,
        // and only the first array element becomes the CloudObject; that null is what sends
        // requestVideoUrl to the mp4 fallback.
        CloudObject extFileObject = null;
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    Gson gson = GsonProvider.getGson();
                    String dataJson = array.get(0).toString();
                    extFileObject = gson.fromJson(dataJson, CloudObject.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extFileObject;
    }


    /**
     * Plays the httphd address only; a null object is ignored without calling onError.
     */
    private void playCloudObject(CloudObject object) {
        if (object != null) {
            playUrl(object.getHttphd(), object);
        }
    }

    /**
     * Skips the file-object request and asks for the mp4 address directly, using the current
     * account's fid with mirroring off and no mirror config.
     */
    public void playResource(Activity activity, String resid, String objectId) {
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        requestMediaUrl(activity, resid, objectId, 0, fid, "");
    }

    /**
     * 发起mp4地址请求
     */

    public void requestMediaUrl(Activity activity, String resid, String objectid, int isMirror, String fid, String mirrorConfig) {
        // The token interceptor and base URL both derive from fid, isMirror and mirrorConfig, so a
        // mirrored resource is fetched from the host MirrorResolver picks for it. The observe call
        // casts activity to LifecycleOwner, which ties the observer to that lifecycle.
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.getInstance()
                .setInterceptors(new Interceptor[]{new TokenInterceptor(fid, isMirror, mirrorConfig)})
                .setResponseParser(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody body) throws IOException {
                        // body.string() reads the whole body once; an IOException here propagates
                        // to the API client.
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        CloudMediaResponse response = gson.fromJson(json, CloudMediaResponse.class);
                        return response;
                    }
                })
                .setBaseUrl(MirrorResolver.resolveYunPanUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getMediaInfo(puid, resid, objectid)
                .observe((LifecycleOwner) activity, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> response) {
                        // The loading state is ignored. A success with a body goes to
                        // handleMediaResponse, while a success with no body and an error both show
                        // the same toast and call onError.
                        if (response.isLoading()) {
                            //loading start
                        } else {
                            //loading end
                            if (response.isSuccess()) {
                                //request success
                                CloudMediaResponse response1 = response.data;
                                if (null != response1) {
                                    handleMediaResponse(response1);
                                } else {
                                    ToastUtil.show(VideoPlayHelper.this.activity, "暂时无法播放，请稍后再试!");
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                }
                            } else if (response.isError()) {
                                //request error
                                ToastUtil.show(VideoPlayHelper.this.activity, "暂时无法播放，请稍后再试!");
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 发起视频url请求，无结果时改为请求mp4地址
     */
    private void requestVideoUrl(final Activity activity, final String resid, final String objectid,
                                 final int isMirror, final String fid, final String mirrorConfig, boolean doRetry) {
        // Same request setup as requestMediaUrl, but it calls getExtFileObject and parses the body
        // into a CloudObject.
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.getInstance()
                .setInterceptors(new Interceptor[]{new TokenInterceptor(fid, isMirror, mirrorConfig)})
                .setResponseParser(new ResponseParser<CloudObject>() {
                    @Override
                    public CloudObject parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        // parseCloudObjectJson catches JSON errors itself and returns null instead
                        // of throwing.
                        return parseCloudObjectJson(json);
                    }
                })
                .setBaseUrl(MirrorResolver.resolveYunPanUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getExtFileObject(resid, puid, objectid)
                .observe((LifecycleOwner) activity, new Observer<Resource2<CloudObject>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudObject> response) {
                        // Loading states are ignored. A success with a CloudObject plays its
                        // httphd address; a success without one tries the mp4 request unless
                        // doRetry is set, in which case nothing is reported; an error toasts and
                        // calls onError.
                        if (response.isLoading()) {
                            //loading start
                        } else {
                            //loading end
                            if (response.isSuccess()) {
                                //request success
                                CloudObject object = response.data;
                                if (null != object) {
                                    playCloudObject(object);
                                } else {
                                    if (doRetry) {
                                        return;
                                    }
                                    //播放mp4
                                    requestMediaUrl(activity, resid, objectid, isMirror, fid, mirrorConfig);
                                }
                            } else if (response.isError()) {
                                //request error
                                ToastUtil.show(VideoPlayHelper.this.activity, "暂时无法播放，请稍后再试!");
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        }
                    }
                });
    }


    private void handleMediaResponse(CloudMediaResponse response) {
        if (null != response) {

            // Prefers hd and falls back to sd; for example hd "" and sd "u" plays "u". md is never
            // chosen, only copied into the object.
            String url = "";
            CloudVideoObject data = response.getData();
            if (data != null) {
                url = data.getHd();
                if (StringUtil.isBlank(url)) {
                    url = data.getSd();
                }
            }
            // With no usable address onError fires first, then the server's msg is shown when
            // present, otherwise the generic toast.
            if (StringUtil.isBlank(url)) {
                if (listener != null) {
                    listener.onError();
                }
                if (StringUtil.isBlank(response.getMsg())) {
                    ToastUtil.show(activity, "暂时无法播放，请稍后再试!");
                } else {
                    ToastUtil.show(activity, response.getMsg());
                }
            } else {
                // Copies all three quality addresses into the object; data is non-null here
                // because a non-blank url can only have come from it.
                CloudObject object = new CloudObject();
                object.setHttp(data.getSd());
                object.setHttphd(data.getHd());
                object.setHttpmd(data.getMd());
                playUrl(url, object);
            }
        }
    }

    private void playUrl(String url, CloudObject object) {
        if (listener != null) {
            listener.onPlay(url, object);
        }
    }

    /**
     * 根据资源类型查找该资源对应的本地相关信息
     */
    private FileRelation findFileRelation(AttVideo video, AttNoteVideo noteVideo) {
        // Never returns null: a stored relation found by object id wins, otherwise a fresh unsaved
        // relation is built whose url and localPath are both the attachment's file_path.
        FileRelationDao dao = FileRelationDao.getInstance(activity);
        String objectId = "";
        if (video != null) {
            objectId = video.getObjectId2();
        } else if (noteVideo != null) {
            objectId = noteVideo.getObjectId2();
        }
        if (!StringUtil.isBlank(objectId)) {
            FileRelation relation = dao.findByObjectId(objectId);
            if (relation != null) {
                return relation;
            }
        }
        String url = "";
        if (video != null) {
            url = video.getFile_path();
        } else if (noteVideo != null) {
            url = noteVideo.getFile_path();
        }

        FileRelation relation = new FileRelation();
        if (!StringUtil.isBlank(url)) {
            relation.setUrl(url);
            relation.setLocalPath(url);
        }
        relation.setObjectid(objectId);

        return relation;
    }

    /**
     * Tries the stored localPath first, then maps the url through PathUtils.getLocalPath; a file
     * is returned only if it exists on disk, else null.
     */
    private File resolveLocalFile(FileRelation relation) {
        if (relation == null) return null;
        String localPath = relation.getLocalPath();
        if (!StringUtil.isBlank(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                return file;
            }
        }
        if (StringUtil.isBlank(relation.getUrl())) {
            return null;
        }
        String path = PathUtils.getLocalPath(relation.getUrl());
        File file = new File(path);
        if (file.exists()) {
            return file;
        }
        return null;
    }


    public void setListener(PlayListener listener) {
        this.listener = listener;
    }


    public interface PlayListener {

        void onPlay(String url, CloudObject object);

        void onError();
    }
}
