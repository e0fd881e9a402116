/*
 * Implements the voice manager as a process-wide singleton. Playback controls act on the one
 * attachment VoiceHelper currently holds: getPlayState reports VoiceHelper's state only for that
 * attachment, and togglePlay, stopPlaying and getPlayStatus build on it. Playback starts in one of
 * two ways. The view's play list is queued at the matching position, or, when the cast manager
 * reports cast type 1, the voice's media address is fetched from the cloud service and cast.
 * Upload and playback listeners are wrapped in adapters, kept in sets and registered with
 * VoiceUploadManager or VoiceHelper. Title edits are written back into the stored note.
 */
package attachment.impl;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import app.storage2.ToastUtil;
import app.json.GsonFactory;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.net.retrofit.ResponseParser;
import app.core.util.lang.StringUtil;
import attachment.manager.PlaybackListener;
import attachment.manager.UploadListener;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.attachment.videoupload.VoiceUploadManager;
import app.dalnetia.mirror.MirrorResolver;
import app.note.draft.NoteDao;
import app.study.mobile.voice.PageListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class VoicePlaybackManagerImpl implements IAttVoiceManager {

    public static volatile VoicePlaybackManagerImpl instance;
    /**
     * Both sets hold adapters compared by identity. They exist so the remove methods can find
     * every adapter wrapping a given listener.
     */
    public HashSet<UploadListenerAdapter> uploadListeners = new HashSet<>();
    public HashSet<PlayListenerAdapter> playListeners = new HashSet<>();
    public Context context;

    public VoicePlaybackManagerImpl() {
        context = AppLifecycleManager.getInstance().getApplication();
    }

    public static VoicePlaybackManagerImpl getInstance() {
        if (instance == null) {
            synchronized (VoicePlaybackManagerImpl.class) {
                if (instance == null) {
                    instance = new VoicePlaybackManagerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void saveVoiceTitle(String cid, Attachment attachment) {
        // The passed attachment must carry a voice, because its title is copied over. Only the
        // first attachment in the note that compareTo accepts is updated and flagged titleEdited
        // 1, then the list is written back and the note saved. A missing note or no match saves
        // nothing.
        Note note = NoteDao.getInstance(context).getNote(cid);
        if (note == null) {
            return;
        }
        ArrayList<Attachment> attachmentList = note.getAttachment();
        for (Attachment noteAttachment : attachmentList) {
            if (attachment.compareTo(noteAttachment)) {
                //找到对应的音频
                noteAttachment.getAtt_voice().setFileTitle(attachment.getAtt_voice().getFileTitle());
                noteAttachment.getAtt_voice().setTitleEdited(1);
                note.setAttachment(attachmentList);
                NoteDao.getInstance(context).saveNoteDefault(note);
                return;
            }
        }
    }


    @Override
    public void removeUploadListener(UploadListener listener) {
        // Removes every adapter wrapping this listener, matched by reference, from both the set
        // and VoiceUploadManager.
        Iterator<UploadListenerAdapter> iterator = uploadListeners.iterator();

        while (iterator.hasNext()) {

            UploadListenerAdapter next = iterator.next();
            if (next.getListener() == listener) {
                iterator.remove();
                VoiceUploadManager.getInstance(context).removeListener(next);
            }
        }


    }

    @Override
    public void addUploadListener(UploadListener listener) {
        UploadListenerAdapter adapter = new UploadListenerAdapter(listener);
        uploadListeners.add(adapter);
        VoiceUploadManager.getInstance(context).addListener(adapter);
    }

    @Override
    public void addPlayListener(PlaybackListener listener) {
        // Each call wraps and registers a new adapter, even for a listener already added.
        // removePlayListener later drops all of them.
        PlayListenerAdapter adapter = new PlayListenerAdapter(listener);
        playListeners.add(adapter);
        VoiceHelper.getInstance().addListener(adapter);
    }

    @Override
    public void removePlayListener(PlaybackListener listener) {
        Iterator<PlayListenerAdapter> iterator = playListeners.iterator();

        while (iterator.hasNext()) {

            PlayListenerAdapter listenerAdapter = iterator.next();
            if (listenerAdapter.getListener() == listener) {
                iterator.remove();
                VoiceHelper.getInstance().removeListener(listenerAdapter);
            }
        }
    }

    @Override
    public void addVoiceAttachment(Attachment attachment, String id, int playType) {
        VoiceUploadManager.getInstance(context).addVoiceAttachment(attachment, id, playType);
    }

    @Override
    public int getUploadState(Attachment attachment, int playType, String ctx) {
        return VoiceUploadManager.getInstance(context).getUploadState(attachment, playType, ctx);
    }

    /**
     * Returns VoiceHelper's state only when the attachment matches the one VoiceHelper holds on
     * both voice source id and cid. A null attachment, no current attachment, a missing voice on
     * either side, or any mismatch gives 0, which getPlayStatus reads as STOP.
     */
    private int getPlayState(Attachment attachment) {

        if (attachment == null) {
            return 0;
        }
        AttVoice att_voice = attachment.getAtt_voice();
        Attachment currentAttachemnt = VoiceHelper.getInstance().getCurrentAttachment();
        if (currentAttachemnt == null) {
            return 0;
        }
        AttVoice current_att_voice = currentAttachemnt.getAtt_voice();
        if (att_voice == null || current_att_voice == null) {
            return 0;
        }
        if (Objects.equals(current_att_voice.getSourceId(), att_voice.getSourceId()) &&
                Objects.equals(attachment.getCid(), currentAttachemnt.getCid())) {
            return VoiceHelper.getInstance().getPlayState();
        }
        return 0;
    }

    @Override
    public void stopPlaying(Attachment attachment) {
        // Acts only while this attachment is playing (state 1). A paused attachment stays paused.
        if (getPlayState(attachment) == 1) {
            VoiceHelper.getInstance().stop();
        }
    }

    @Override
    public VoicePlayStatus getPlayStatus(Attachment attachment) {
        // Maps 0 to STOP, 1 to PLAY, 2 to PAUSE and 3 to CLOSE. Any other value also yields STOP.
        int playState = getPlayState(attachment);
        if (playState == 0) {
            return VoicePlayStatus.STOP;
        } else if (playState == 1) {
            return VoicePlayStatus.PLAY;
        } else if (playState == 2) {
            return VoicePlayStatus.PAUSE;
        } else if (playState == 3) {
            return VoicePlayStatus.CLOSE;
        }
        return VoicePlayStatus.STOP;
    }

    /**
     * Chooses the start index for the tapped attachment. A null list becomes a one-item list, and
     * an empty list is passed on as is at position 0. Otherwise the first candidate with the same
     * voice source id wins if it has the same cid or the same file. The file is compared by
     * objectId2 if the target has one, else objectId, else local path. No match keeps position 0.
     * Example: the target has source s, cid 5 and objectId2 x, and the list is [source t, source s
     * with cid 3 and objectId2 x]. Index 0 is skipped and index 1 matches on x, so position is 1.
     */
    private void playAttachmentList(Attachment attachment, List<Attachment> attachmentList) {
        int position = 0;
        if (attachmentList == null) {
            attachmentList = new ArrayList<>();
            attachmentList.add(attachment);
        } else if (!attachmentList.isEmpty()) {
            AttVoice targetVoice = attachment.getAtt_voice();

            // The target and every candidate must carry a voice, because their source ids are read
            // directly.
            for (int i = 0; i < attachmentList.size(); i++) {

                Attachment candidate = attachmentList.get(i);
                AttVoice candidateVoice = candidate.getAtt_voice();

                if (!Objects.equals(targetVoice.getSourceId(), candidateVoice.getSourceId())) {
                    continue;
                }
                if (Objects.equals(attachment.getCid(), candidate.getCid())) {
                    position = i;
                    break;
                }
                // objectid2  同一语音文件取第一个播放
                if (!StringUtil.isEmpty(targetVoice.getObjectId2())) {
                    if (Objects.equals(targetVoice.getObjectId2(), candidateVoice.getObjectId2())) {
                        position = i;
                        break;
                    }
                } else if (!StringUtil.isEmpty(targetVoice.getObjectId())) {
                    if (Objects.equals(targetVoice.getObjectId(), candidateVoice.getObjectId())) {
                        position = i;
                        break;
                    }
                } else if (!StringUtil.isEmpty(targetVoice.getLocal_Path())) {
                    // 本地文件相同
                    if (Objects.equals(targetVoice.getLocal_Path(), candidateVoice.getLocal_Path())) {
                        position = i;
                        break;
                    }
                }
            }
        }

        List<Attachment> finalAttachmentList = attachmentList;
        int finalPosition = position;

         // Playback is attached to the foreground activity from AppLifecycleManager, not to the
         // calling view's context.
         VoiceHelper.getInstance().play(AppLifecycleManager.getInstance().getCurrentActivity(), finalAttachmentList, finalPosition);
    }

    /**
     * Fetches the voice's media info asynchronously. The token interceptor and base URL both come
     * from the voice's fid, mirror flag and mirror config, and the raw body is parsed as JSON into
     * CloudMediaResponse. The request carries the current account's puid, an empty second argument
     * and the voice's objectId2.
     */
    private void playCloudVoice(Attachment attachment) {
        final AttVoice voice = attachment.getAtt_voice();
        int isMirror = voice.getIsMirror();
        String mirrorConfig = voice.getMirrorConfig();
        String fid = voice.getFid();
        ApiClient.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor(fid, isMirror, mirrorConfig)})
                .parser(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return GsonFactory.fromJson(json, CloudMediaResponse.class);
                    }
                })
                .baseUrl(MirrorResolver.resolveYunPanUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getMediaInfoCall(AccountManager.getInstance().getCurrentAccount().getPuid(), "", voice.getObjectId2())
                .enqueue(new retrofit2.Callback<CloudMediaResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        // Unsuccessful HTTP responses end here, and transport failures reach the
                        // empty onFailure, both without any message to the user.
                        if (response.isSuccessful()) {
                            handleVoiceResponse(response, voice);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<CloudMediaResponse> call, Throwable th) {
                    }
                });
    }

    /**
     * Needs a result of 1 and non-null data. The HD address is used unless it is blank, then the
     * SD one. The same error toast is shown when the result differs, the data is missing or both
     * addresses are blank. A usable address is cast with the voice's file title.
     */
    private void handleVoiceResponse(Response<CloudMediaResponse> resp, AttVoice voice) {
        CloudMediaResponse response = resp.body();
        if (response != null && response.getResult() == 1) {
            if (response.getData() != null) {
                CloudVideoObject mediaInfoObj = response.getData();
                String url = mediaInfoObj.getHd();
                if (StringUtil.isBlank(url)) {
                    url = mediaInfoObj.getSd();
                }
                if (StringUtil.isBlank(url)) {
                    ToastUtil.showToast(context, "获取音频地址出错！");
                } else {
                    ClassCastScreenManager.getInstance().castMedia(context, url, voice.getFileTitle());
                }
            } else {
                ToastUtil.showToast(context, "获取音频地址出错！");
            }
        } else {
            ToastUtil.showToast(context, "获取音频地址出错！");
        }
    }

    @Override
    public void togglePlay(ViewAttachmentNewVoice view, Attachment attachment) {
        // State 1 pauses and state 2 resumes the voice VoiceHelper holds. Any other state starts
        // new playback.
        if (getPlayState(attachment) == 1) {
            VoiceHelper.getInstance().pause();

        } else if (getPlayState(attachment) == 2) {
            VoiceHelper.getInstance().resume();

        } else {
            //通过云盘投屏播放音频
            if (ClassCastScreenManager.getInstance().getCastType() == 1) {
                playCloudVoice(attachment);
                return;
            }

            // view must be non-null here, because its play list sets the queue.
            playAttachmentList(attachment, view.getPlayList());
        }
    }

    /**
     * Relays VoiceHelper page callbacks to a PlaybackListener: completion as is, and progress as
     * position then duration in that argument order. A null listener ignores both.
     */
    public static class PlayListenerAdapter implements PageListener {

        public PlaybackListener listener;

        public PlayListenerAdapter(PlaybackListener listener) {
            this.listener = listener;
        }

        @Override
        public void onComplete() {
            if (listener != null) {
                listener.onPlayComplete();
            }
        }

        @Override
        public void onProgress(int position, int duration) {
            if (listener != null) {
                listener.onPlayProgress(position, duration);
            }
        }

        public PlaybackListener getListener() {
            return listener;
        }
    }
}
