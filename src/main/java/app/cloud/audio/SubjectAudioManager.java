/*
 * Plays a list of cloud files through the shared AudioPlayerController. It adds an
 * overlay-permission check, a mobile-data size prompt, saved positions per account and play-state
 * notifications. Entry runs from playFromActivity or playFromFragment to playWithDataWarning, then
 * to playList. playList copies the files and either initializes the controller, whose ready
 * callback runs attachAndPlay, or calls attachAndPlay directly. attachAndPlay registers four
 * listeners and hands over titles only; each track's URL is fetched later, when the controller
 * asks loadRequestListener for that index. playStartTime serves as the session id that position
 * callbacks must match.
 */
package app.cloud.audio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioExtField;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import errors.ErrorMessages;
import app.json.GsonFactory;
import app.net.http.HttpHelper;
import app.lib.base.util.PermissionHelper;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.dalnetia.api.CloudUrls;
import app.dalnetia.api.TokenManager;
import app.dalnetia.mirror.MirrorResolver;
import d.g.w.player.ControlListener;
import d.g.w.player.PlaybackEventDispatcher;
import d.g.w.player.PlayerCallback;
import d.g.w.player.PositionListener;
import d.g.w.player.SettingsListener;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SubjectAudioManager {
    /**
     * getPreferences appends "_" and the current account's uid, so uid 123 uses the file
     * subject_audio_123 and each account keeps its own saved position.
     */
    private static final String PREF_KEY_PREFIX = "subject_audio";
    private static final String PREF_KEY_PLAY_POSITION = "subject_audio_play_position";
    /**
     * Set only in playList, and getPreferences dereferences it, so saving and loading positions
     * work only after a list has been played.
     */
    private Context appContext;
    /**
     * Class name of the Activity that started playback, or null when it started from another kind
     * of context. The pause listener compares against it.
     */
    private String activityClassName;
    /**
     * Cleared after the first stop caused by that Activity pausing, so later pauses do nothing
     * until playList sets it again.
     */
    private boolean canResume = true;
    /**
     * Millisecond timestamp of the latest attachAndPlay, also passed to setPlaylist as the session
     * id; it stays -1 until the first playlist is attached.
     */
    private long playStartTime = -1;
    // 当前播放的文件
    private DalneTiaFile1 currentFile;
    /**
     * Same order as the Audio items given to the controller, so a controller index picks the
     * matching file here. playList replaces its contents in place.
     */
    private List<DalneTiaFile1> fileList = new ArrayList<>();
    private int startIndex;//开始播放的索引
    /**
     * Passed to the controller's init; once the controller reports ready, onReady attaches the
     * pending playlist.
     */
    private ControlListener playbackCallback = new ControlListener() {
        @Override
        public void onReady() {
            attachAndPlay();
        }
        @Override
        public void onRelease() {

        }
    };

    /**
     * Resolves one track's playable URL on demand. A new dispatch cancels any task still running,
     * so only the latest request runs, and a cancelled AsyncTask does not reach onPostExecute.
     */
    private PlaybackEventDispatcher loadRequestListener = new PlaybackEventDispatcher() {
        private AsyncTask<DalneTiaFile1, Integer, Result<AudioExtField>> task;

        @Override
        public void dispatchEvent(final long sessionId, final int audioIndex, final PlayerCallback callback) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
            task = new AsyncTask<DalneTiaFile1, Integer, Result<AudioExtField>>() {

                @Override
                protected Result<AudioExtField> doInBackground(DalneTiaFile1... params) {
                    Result<AudioExtField> result = new Result<>();
                    try {
                        DalneTiaFile1 videoObject = params[0];
                        // A file without an objectId skips the network step and can play only from
                        // a local path.
                        if (!StringUtils3.isEmpty(videoObject.getObjectId())) {
                            try {
                                // Token type and fid go to the shared TokenManager before getToken
                                // is read in the URL call below, so these lines must come first.
                                TokenManager.getInstance().setTokenType(videoObject.getIsMirror());
                                TokenManager.getInstance().setAccountFid(videoObject.getFid());
                                // Only mirrored files (isMirror 1) pass a base URL resolved from
                                // fid and mirror config; all others pass an empty string.
                                String mediaInfoUrl = CloudUrls.getMediaInfoUrl((videoObject.getIsMirror() == 1) ?
                                                MirrorResolver.resolveYunPanUrl(
                                                        videoObject.getFid(),
                                                        videoObject.getIsMirror(),
                                                        videoObject.getMirrorConfig()) : "",
                                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                                        videoObject.getResid(),
                                        videoObject.getObjectId(),
                                        TokenManager.getInstance().getToken());
                                String json = HttpHelper.getText(mediaInfoUrl);
                                if (StringUtils2.isNullOrEmpty(json)) {
                                    // An empty HTTP body is treated as an error. Without a local
                                    // path the outer catch turns it into a user message, and the
                                    // status stays unset.
                                    throw new ApiDataEmptyException();
                                }
                                result.setRawData(json);
                                parseMediaResponse(videoObject, result);
                            } catch (Exception e) {
                                if (StringUtils3.isEmpty(videoObject.getLocal_path())) {
                                    throw e;
                                }
                                e.printStackTrace();
                            }
                        }
                        // A local path wins over any fetched URL. It replaces the URL in the
                        // parsed data or in a fresh AudioExtField, and sets status 1 even when the
                        // fetch failed.
                        if (!StringUtils3.isEmpty(videoObject.getLocal_path())) {
                            AudioExtField audioExtField = result.getData();
                            if (audioExtField == null) {
                                audioExtField = new AudioExtField();
                            }
                            audioExtField.setUrl(videoObject.getLocal_path());
                            result.setData(audioExtField);

                            result.setStatus(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The status stays unset here, so onPostExecute reports this message
                        // through onError.
                        result.setMessage(ErrorMessages.toUserMessage(e));
                    }
                    return result;
                }

                // Runs on the main thread before the background work and tells the callback which
                // index of this session is being loaded.
                @Override
                protected void onPreExecute() {
                    if (callback != null) {
                        callback.onPlayed(sessionId, audioIndex);
                    }
                }

                @Override
                protected void onPostExecute(Result<AudioExtField> result) {
                    // Status 1 is the only success value. Anything else, including a parse that
                    // set a message but no status, goes to onError with that message.
                    if (result.getStatus() == 1) {
                        if (callback != null) {
                            AudioExtField audio = result.getData();
                            callback.onAudioChanged(sessionId, audioIndex, audio);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(sessionId, audioIndex, null, result.getMessage());
                        }
                    }
                }

            };
            // audioIndex is used as given; an index outside fileList throws here, on the calling
            // thread.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileList.get(audioIndex));
        }
    };
    /**
     * Bridges the controller's position callbacks to the saved-position store. Saves and clears
     * are checked against playStartTime, so callbacks carrying an older session id do nothing.
     */
    private PositionListener progressListener = new PositionListener() {

        /**
         * 播放位置找回
         */
        @Override
        public int indexOf(long sessionId, int index) {
            // Returns the saved position for the index, or -1 when no entry matches that file.
            return loadSavedPosition(index);
        }

        @Override
        public void onSeek(long sessionId, int index, int position) {
            // Only the latest session may save. Positions of 0 or less are ignored, so a zero
            // never overwrites a stored value.
            if (playStartTime != -1 && sessionId == playStartTime) {
                if (position > 0) {
                    savePosition(index, position);
                }
            }
        }

        @Override
        public void seekTo(long sessionId) {
            if (playStartTime != -1 && sessionId == playStartTime) {
                clearPlayPosition();
            }
        }
    };

    private AudioPlayerController.ActivityPausedListener activityLifecycleListener = new AudioPlayerController.ActivityPausedListener() {
        @Override
        public void onActivityPaused(Activity activity) {
            // Matches by class name, so a pause of any instance of the starting Activity's class
            // stops the player, and it happens only once.
            if (canResume && StringUtils3.isEqual(activity.getComponentName().getClassName(), activityClassName)) {
                AudioPlayerController.getInstance().stop();
                canResume = false;
            }
        }
    };

    private SettingsListener playerStateListener = new SettingsListener() {
        @Override
        public void onUpdate(int sessionId, int playMode) {

        }

        @Override
        public void onNotify(Context context, int which) {
            // currentPosition holds this which code, not a time offset; getCurrentPosition returns
            // the same code.
            currentPosition = which;
            // For codes 1 and 2 the current file follows the controller's index and is kept only
            // when that index is inside fileList. Every other code clears it.
            if (which == 1 || which == 2) {
                int currentIndex = AudioPlayerController.getInstance().getCurrentIndex();
                if (currentIndex >= 0 && fileList != null && currentIndex < fileList.size()) {
                    currentFile = fileList.get(currentIndex);
                }
            } else {
                currentFile = null;
            }
            // Listeners are called in HashSet order, which is unspecified, and a listener that was
            // added twice is called only once.
            for (PlayStateListener listener : stateListeners) {
                if (listener != null) {
                    listener.onPlayStateChanged();
                }
            }
        }
    };
    private int currentPosition = 0;
    private Set<PlayStateListener> stateListeners = new HashSet<>();
    private SubjectAudioManager() {
    }

    private static final SubjectAudioManager INSTANCE = new SubjectAudioManager();

    public static SubjectAudioManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(PREF_KEY_PREFIX + "_" + AccountManager.getInstance().getCurrentAccount().getUid(), Context.MODE_PRIVATE);
    }

    public void removeStateListener(PlayStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addStateListener(PlayStateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * 添加音频，并且播放
     */
    private void attachAndPlay() {
        // All four listeners are set on the shared controller before the playlist is handed over.
        AudioPlayerController.getInstance().setTheme(AudioPlayerFloatWindow.Theme.NORMAL);
        AudioPlayerController.getInstance().setPlayMode(1);
        AudioPlayerController.getInstance().setEventDispatcher(loadRequestListener);
        AudioPlayerController.getInstance().setPositionListener(progressListener);
        AudioPlayerController.getInstance().setSettingsListener(playerStateListener);
        AudioPlayerController.getInstance().setActivityPausedListener(activityLifecycleListener);
        List<Audio> audioList = new ArrayList<>();
        // Only titles are filled in; the URL for each index comes later from loadRequestListener.
        for (DalneTiaFile1 uploadFile : fileList) {
            Audio audio = new Audio();
            audio.setTitle(uploadFile.getName());
            audioList.add(audio);
        }
        // A new timestamp on each attach makes seek and clear callbacks from earlier sessions fail
        // the session check.
        playStartTime = System.currentTimeMillis();
        AudioPlayerController.getInstance().setPlaylist(playStartTime, null, audioList, startIndex);
    }

    /**
     * 播放或者暂停
     */
    public void togglePlayPause() {
        // 判断是否是快速点击
        if (CommonUtils.isFastClick()) {
            // A tap inside the fast-click window is dropped, so the play state does not flip
            // twice.
            return;
        }
        AudioPlayerController.getInstance().togglePlay();
    }


    public DalneTiaFile1 getCurrentFile() {
        return currentFile;
    }

    /**
     * 播放该列表
     */
    private void playList(Context context, List<DalneTiaFile1> uploadFiles, int position) {
        if (uploadFiles == null) {
            return;
        }
        // Copies the caller's list, so later changes to it do not alter the playing list. An empty
        // list returns without touching any state.
        List<DalneTiaFile1> targetFileList = new ArrayList<>();
        for (DalneTiaFile1 uploadFile : uploadFiles) {
            targetFileList.add(uploadFile);
        }
        if (!targetFileList.isEmpty()) {
            activityClassName = null;
            canResume = true;
            if (context instanceof Activity) {
                activityClassName = ((Activity) context).getComponentName().getClassName();
            }
            appContext = context.getApplicationContext();

            AudioPlayerController.getInstance().setPlayMode(AudioPlayerController.MODE_ORDER);
            this.fileList.clear();
            this.fileList.addAll(targetFileList);
            this.startIndex = position;
            // If the controller is not ready, init gets playbackCallback and the attach happens in
            // its onReady; otherwise the attach happens now.
            if (!AudioPlayerController.getInstance().isReady()) {
                AudioPlayerController.getInstance().init(context, AudioPlayerFloatWindow.Theme.NORMAL, playbackCallback);
            } else {
                attachAndPlay();
            }
        }
    }


    /**
     * 播放该列表
     */
    public void playFromActivity(Activity activity, List<DalneTiaFile1> files, int position) {
        if (PermissionHelper.canDrawOverlays(activity)) {
            playWithDataWarning(activity, files, position);
        } else {
            ToastUtils2.show(activity, R.string.public_permission_tip_allow_system_alert_window);
            // Without overlay permission this shows a toast, sends status 3 to the manager in
            // app.subject.audio, and requests ACTION_MANAGE_OVERLAY_PERMISSION. Playback does not
            // start.
            app.subject.audio.SubjectAudioManager.getInstance().sendPlayStatus(activity, 3);
            PermissionHelper.requestPermission(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }
    }

    /**
     * 播放该列表
     */
    public void playFromFragment(Fragment fragment, List<DalneTiaFile1> files, int position) {
        if (PermissionHelper.canDrawOverlays(fragment.getContext())) {
            playWithDataWarning(fragment.getContext(), files, position);
        } else {
            // Same flow as playFromActivity, but with no toast and with the request made through
            // requestOverlayPermission.
            app.subject.audio.SubjectAudioManager.getInstance().sendPlayStatus(fragment.getContext(), 3);
            PermissionHelper.requestOverlayPermission(fragment.getContext());
        }
    }

    /**
     * 检测网络状态确认是否继续播放
     */
    public void playWithDataWarning(Context context, List<DalneTiaFile1> fileList, int position) {
        // Uses a 500 ms fast-click window. The fileList parameter shadows the field; the field
        // changes only inside playList.
        if (CommonUtils.isFastClick(500L)) {
            return;
        }

        if (!fileList.isEmpty()) {
            if (StringUtils2.isMobileNetwork(context)) {
                //播放弹窗
                CustomerDialog customerDialog = new CustomerDialog(context);
                // Only the first file's size decides the prompt, whatever position is played.
                DalneTiaFile1 uploadFile = fileList.get(0);
                customerDialog.setTitle(context.getString(R.string.hint));
                double realSize = 0;
                try {
                    // The size arrives as a string. A value that is not a number leaves realSize
                    // at 0, so playback starts without a prompt.
                    realSize = Double.parseDouble(uploadFile.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The threshold is 5 * 1024 * 1024 = 5242880. A size of 10485760 exceeds it and
                // opens the dialog; 1048576 plays at once.
                double criticalSize = 5 * 1024 * 1024;
                if (realSize > criticalSize) {
                    customerDialog.setMessage(String.format(context.getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(realSize)));
                    customerDialog.setCancelable(false);
                    customerDialog.setCancelButton(R.string.downloadres_notAllow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Only this button starts playback; the cancel button just dismisses the
                    // dialog.
                    customerDialog.setOkButton(R.string.comment_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            playList(context, fileList, position);
                        }
                    });
                    customerDialog.show();
                } else {
                    playList(context, fileList, position);
                }
            } else {
                playList(context, fileList, position);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Fills the result from the raw JSON. On success it stores the URL, the duration and status 1;
     * otherwise it sets only a message. Empty raw data returns with neither.
     */
    private void parseMediaResponse(DalneTiaFile1 video, Result<AudioExtField> result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        CloudMediaResponse mediaResponse = GsonFactory.fromJson(result.getRawData(), CloudMediaResponse.class);
        if (mediaResponse != null) {
            if (mediaResponse.getResult() == 1) {
                if (mediaResponse.getData() != null) {
                    // Uses the hd URL and falls back to sd when hd is null or empty.
                    String playUrl = StringUtils2.isNullOrEmpty(mediaResponse.getData().getHd()) ? mediaResponse.getData().getSd() : mediaResponse.getData().getHd();
                    if (StringUtils3.isEmpty(playUrl)) {
                        result.setMessage("暂时无法播放，请稍后再试!");
                    } else {
                        if (StringUtils3.isEmpty(playUrl)) {
                            result.setMessage("音频播放地址错误!");
                        } else {
                            AudioExtField audioExtField = new AudioExtField();
                            audioExtField.setUrl(playUrl);
                            // The file's duration is multiplied by 1000, so 90 becomes 90000.
                            audioExtField.setDuration(video.getDuration() * 1000L);
                            result.setData(audioExtField);
                            result.setStatus(1);
                        }
                        result.setStatus(1);
                    }
                } else {
                    result.setMessage("暂时无法播放，请稍后再试!");
                }
            } else {
                // A result code other than 1 passes the server's msg through as the error text.
                result.setMessage(mediaResponse.getMsg());
            }
        } else {
            result.setMessage("暂时无法播放，请稍后再试!");
        }
    }

    /**
     * 保存播放位置
     *
     * @param audio
     * @param position
     */
    private void savePosition(int audio, int position) {

        // Indexes outside fileList are ignored, so nothing is written.
        if (audio < 0 || audio >= fileList.size()) {
            return;
        }
        SharedPreferences preferences = getPreferences();
        //清理不需要保存播放位置的情况。
        if (position <= 0) {
            // onSeek passes only positive values; a direct call with 0 or less removes the stored
            // entry.
            preferences.edit().remove(PREF_KEY_PLAY_POSITION).commit();
            return;
        }
        try {
            DalneTiaFile1 video = fileList.get(audio);
            String id = null;
            if (!StringUtils3.isEmpty(video.getObjectId())) {
                id = video.getObjectId();
            }
            // Each account holds one entry, so each save replaces the previous track's, e.g.
            // {"id":"abc","position":42000}. A file without an objectId stores a null id.
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("position", position);

            preferences.edit().putString(PREF_KEY_PLAY_POSITION, object.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理下保存的播放位置。
     */
    private void clearPlayPosition() {
        SharedPreferences preferences = getPreferences();
        preferences.edit().remove(PREF_KEY_PLAY_POSITION).commit();
    }

    private int loadSavedPosition(int audio) {
        // Only an index above 0 and past the end returns early. A negative index, or 0 on an empty
        // list, reaches fileList.get, and its exception is caught and also gives -1.
        if (audio > 0 && audio >= fileList.size()) {
            return -1;
        }
        SharedPreferences preferences = getPreferences();
        try {
            DalneTiaFile1 video = fileList.get(audio);
            String id = null;

            if (!StringUtils3.isEmpty(video.getObjectId())) {
                id = video.getObjectId();
            }
            String data = preferences.getString(PREF_KEY_PLAY_POSITION, null);
            if (!StringUtils3.isEmpty(data)) {
                JSONObject object = new JSONObject(data);
                String audioId = object.optString("id");
                int position = object.optInt("position");
                // The position is returned only when the stored id equals this file's objectId;
                // any other track gets -1.
                if (StringUtils3.isEqual(audioId, id)) {
                    return position;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Called after each onNotify; register with addStateListener and remove with
     * removeStateListener.
     */
    public static interface PlayStateListener {

        void onPlayStateChanged();
    }
}
