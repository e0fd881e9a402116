/*
 * Drives the shared audio player for a list of subject audio items through one process-wide
 * instance. A play request checks permission, then either initializes the player, whose ready
 * callback starts playback, or starts playback directly. startPlayback converts each profile into
 * an Audio, stamps a new playStartTime session id and hands the list to the player. Background
 * tasks then fetch a fuller playlist from a URL and, for each item played, a media-info JSON whose
 * mp3 path is fed back to the player. A per-account preferences file stores one resume position,
 * and play state changes are sent out as a broadcast carrying a PlayStatus.
 */
package app.subject.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioExtField;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.subject.audioplayer.AudioContentResult;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.subject.audioplayer.ControlConfig;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.subject.audioplayer.SubjectAudioProfile;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.net.http.HttpHelper;
import app.download.storage.CacheDirs;
import app.imaging.GsonProvider;
import app.json.GsonFactory;
import app.util2.StringUtils3;
import app.util2.Logger2;
import app.base2.util.StringUtils2;
import app.lib.base.util.PermissionHelper;
import app.filepicker.bridge.config.FeatureFlags;
import d.g.w.player.ControlListener;
import d.g.w.player.PlaybackEventDispatcher;
import d.g.w.player.PlayerCallback;
import d.g.w.player.PositionListener;
import d.g.w.player.SettingsListener;
import errors.ErrorMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * State lives in public instance fields that the anonymous listeners and the async tasks share, so
 * all of them read the same audioList, audioProfiles and playStartTime.
 */
public class SubjectAudioManager {

    /**
     * Created eagerly; getInstance returns this same object, and the permission branches below
     * also go through it.
     */
    public static final SubjectAudioManager INSTANCE = new SubjectAudioManager();

    public static SubjectAudioManager getInstance() {
        return INSTANCE;
    }

    /**
     * Application context, set on each startPlaylist call; getPreferences reads through it, so
     * saving or reading a position needs startPlaylist to have run first.
     */
    public Context appContext;
    /**
     * The request last passed to startPlaylist; refreshPlaylist replaces its item list in place,
     * and the position and status methods index into that list.
     */
    public AudioList audioList;
    /**
     * Playlist items indexed by player position; the media-info callback reads profiles from it
     * and writes the resolved mp3 path back into them.
     */
    public List<SubjectAudioProfile> audioProfiles = new ArrayList<>();
    // Identifies the current playlist session; callbacks from older sessions are ignored.
    public long playStartTime = -1;

    /**
     * Pending playlist download; loadPlaylistFromUrl cancels it before starting a new one, so only
     * the latest request can deliver a result.
     */
    public AsyncTask<String, Integer, Result> contentTask;


    /**
     * Without permission, two status broadcasts go out in order, first with value 3 and then with
     * 0, and permission is requested; this method does not start playback in that case.
     */
    public void playFromActivity(Activity activity, AudioList audioList) {
        if (PermissionHelper.hasPermission(activity)) {
            startPlaylist(activity, audioList);
        } else {
            SubjectAudioManager.getInstance().sendPlayStatus(activity, 3);
            SubjectAudioManager.getInstance().sendPlayStatus(activity, 0);
            PermissionHelper.requestPermission(activity);
        }
    }

    /**
     * Same flow as playFromActivity, using the fragment's context for the permission check, the
     * broadcasts and the request.
     */
    public void playFromFragment(Fragment fragment, AudioList audioList) {
        if (PermissionHelper.hasPermission(fragment.getContext())) {
            startPlaylist(fragment.getContext(), audioList);
        } else {
            SubjectAudioManager.getInstance().sendPlayStatus(fragment.getContext(), 3);
            SubjectAudioManager.getInstance().sendPlayStatus(fragment.getContext(), 0);
            PermissionHelper.requestPermission(fragment.getContext());
        }
    }

    public void startPlaylist(Context context, AudioList audioList) {
        // Returns early when CommonUtils.isFastClick(500) is true, leaving the current session and
        // player untouched.
        if (CommonUtils.isFastClick(500)) {
            return;
        }

        appContext = context.getApplicationContext();

        AudioPlayerController.getInstance().setStartPosition(-1);
        this.audioList = audioList;
        // An uninitialized player is first set up with a PlaybackListener whose onReady calls
        // startPlayback, so in both branches playback starts, in the first only once the player
        // reports ready.
        if (!AudioPlayerController.getInstance().isReady()) {
            AudioPlayerController.getInstance().init(context, AudioPlayerFloatWindow.Theme.NORMAL, new PlaybackListener(context));
        } else {
            startPlayback(context);
        }
    }

    /**
     * Called by the player with a session id and an index when an item needs its media URL; it
     * fetches that item's media-info JSON in the background and answers through the callback.
     */
    public PlaybackEventDispatcher mediaInfoListener = new PlaybackEventDispatcher() {
        public AsyncTask<SubjectAudioProfile, Integer, com.gartetor.loader.Result> profileTask;

        @Override
        public void dispatchEvent(final long playId, final int indexToPlay, final PlayerCallback callback) {
            // Only one lookup runs at a time: an unfinished task for an earlier item is cancelled
            // before the new one is created.
            if (profileTask != null && !profileTask.isCancelled()) {
                profileTask.cancel(true);
            }
            profileTask = new AsyncTask<SubjectAudioProfile, Integer, com.gartetor.loader.Result>() {

                @Override
                public void onPreExecute() {
                    if (callback != null) {
                        callback.onPlayed(playId, indexToPlay);
                    }
                }

                @Override
                public void onPostExecute(com.gartetor.loader.Result o) {
                    // Results from an older session are dropped; parseContentResult then sets
                    // status 1 only when the JSON has result 1, a data object and a non-null mp3.
                    if (playId == playStartTime) {
                        parseContentResult(o);
                        if (o.getStatus() == 1) {
                            AudioContentResult data = (AudioContentResult) o.getData();
                            if (callback != null) {
                                String mediaPath = data.getData().getMp3();
                                // The mp3 path is cached on the profile; toAudio falls back to it
                                // when no local path exists, so later rebuilds of the Audio list
                                // keep it.
                                if (indexToPlay < audioProfiles.size() && indexToPlay >= 0) {
                                    audioProfiles.get(indexToPlay).setMediaPath(mediaPath);
                                }
                                AudioExtField audioExt = new AudioExtField();
                                audioExt.setUrl(mediaPath);
                                callback.onAudioChanged(playId, indexToPlay, audioExt);
                            }
                        } else {
                            if (callback != null) {
                                // The message is whichever one was set: the server's msg from
                                // parseContentResult or the user text from a failed fetch in
                                // doInBackground.
                                callback.onError(playId, indexToPlay, null, o.getMessage());
                            }
                        }
                    }
                }

                @Override
                public Result doInBackground(SubjectAudioProfile... params) {
                    Result result = new Result();
                    try {
                        String data = HttpHelper.getText(params[0].getMediaInfoUrl());
                        if (StringUtils2.isEmpty(data)) {
                            throw new ApiDataEmptyException();
                        }
                        result.setRawData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.setMessage(ErrorMessages.toUserMessage(e));
                    }
                    return result;
                }
            };

            // The profile is taken from audioProfiles on the calling thread, before the task is
            // started on the thread pool.
            SubjectAudioProfile profile = audioProfiles.get(indexToPlay);
            profileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profile);

        }
    };


    /**
     * Connects player progress to the single stored resume position; seekTo and onSeek ignore ids
     * other than the current session.
     */
    public PositionListener progressListener = new PositionListener() {

        @Override
        public void seekTo(long playId) {
            // playStartTime is -1 until the first startPlayback, so no stored position is touched
            // before a session exists.
            if (playStartTime != -1 && playId == playStartTime) {
                removeSavedPlayPosition();
            }
        }

        @Override
        public void onSeek(long playId, int index, int progressInMilli) {
            if (playStartTime != -1 && playId == playStartTime) {
                // A progress of zero leaves the stored entry unchanged rather than clearing it.
                if (progressInMilli > 0) {
                    savePlayPosition(index, progressInMilli);
                }
            }
        }

        // Answers with the stored millisecond position when the saved id matches this item's media
        // id, else -1; the session id is not checked here.
        @Override
        public int indexOf(long playId, int index) {
            return getSavedPosition(index);
        }

    };

    /**
     * Player state changes are forwarded unchanged to sendPlayStatus; per-item updates are
     * ignored.
     */
    public SettingsListener stateListener = new SettingsListener() {
        @Override
        public void onNotify(Context context, int state) {
            SubjectAudioManager.this.sendPlayStatus(context, state);
        }

        @Override
        public void onUpdate(int index, int state) {

        }
    };


    /**
     * Base name of the preferences file; getPreferences appends an underscore and the current
     * account uid, so each account keeps its own position.
     */
    public static final String PREFS_NAME = "subject_audio";
    /**
     * A single key holding a JSON object with id and position, so only the most recently saved
     * item can be resumed.
     */
    public static final String PLAY_POSITION_KEY = "subject_audio_play_position";

    /**
     * Chooses the playable path in priority order: the local path if set, else the mp3 path cached
     * by the media-info callback, else null; the source URL is copied separately.
     */
    private Audio toAudio(Context context, SubjectAudioProfile profile) {
        Audio audio = new Audio();
        audio.setTitle(profile.getMediaTitle());
        audio.setDurationStr(profile.getDuration());
        String mediaPath = null;
        if (!StringUtils3.isEmpty(profile.getMediaLocalPath())) {
            // For source type 2 the local path is resolved against a cache directory; other source
            // types use it exactly as stored.
            if (audioList.getSourceType() == 2) {
                if (FeatureFlags.chapterPathEnabled) {
                    String localPath = profile.getMediaLocalPath();
                    if (!StringUtils3.isEmpty(localPath)) {
                        // Keep only the part after "/chapters" and resolve it in the chapter cache.
                        int idx = localPath.indexOf("/chapters");
                        // When /chapters is absent, rel stays empty and the path becomes the
                        // chapter cache directory itself. Example: a/chapters/b/c.mp3 yields
                        // /b/c.mp3 under that directory.
                        String rel = "";
                        if (idx >= 0) {
                            rel = localPath.substring(idx + "/chapters".length());
                        }
                        CacheDirs cacheDir = CacheDirs.forChapters(context);
                        File file = new File(cacheDir.getDirectory(), rel);
                        mediaPath = file.getAbsolutePath();
                    }
                } else {
                    CacheDirs cacheDir = CacheDirs.forDefault(context);
                    // Without the flag the whole stored local path is treated as relative to the
                    // default cache directory.
                    File file = new File(cacheDir.getDirectory(), profile.getMediaLocalPath());
                    mediaPath = file.getAbsolutePath();
                }
            } else {
                mediaPath = profile.getMediaLocalPath();
            }
        } else if (!StringUtils3.isEmpty(profile.getMediaPath())) {
            mediaPath = profile.getMediaPath();
        }
        audio.setData(mediaPath);
        audio.setUrl(profile.getSourceUrl());

        return audio;
    }


    private void startPlayback(Context context) {
        // Listeners are reattached on every start, so the player calls back into this manager's
        // current fields.
        AudioPlayerController.getInstance().setTheme(AudioPlayerFloatWindow.Theme.NORMAL);
        AudioPlayerController.getInstance().setPlayMode(0);
        AudioPlayerController.getInstance().setEventDispatcher(mediaInfoListener);
        AudioPlayerController.getInstance().setPositionListener(progressListener);
        AudioPlayerController.getInstance().setSettingsListener(stateListener);


        // The Audio list and audioProfiles both follow audioList order, so player index i maps to
        // audioProfiles index i.
        List<Audio> audios = new ArrayList<>();
        for (SubjectAudioProfile profile : audioList.getList()) {
            audios.add(toAudio(context, profile));
        }
        audioProfiles.clear();
        audioProfiles.addAll(audioList.getList());

        // The same value is passed to setPlaylist and loadPlaylistFromUrl, and every later
        // media-info, seek and download result is compared with this field.
        this.playStartTime = System.currentTimeMillis();
        AudioPlayerController.getInstance().setPlaylist(playStartTime, audioList.getTitle(), audios, audioList.getActiveIndex());
        // The playlist URL may then replace the initial list in the background; an empty URL
        // leaves the list as given.
        loadPlaylistFromUrl(context, playStartTime, audioList.getPlaylist());
    }

    private void loadPlaylistFromUrl(final Context context, final long playId, String url) {
        // Skips the download when the session was superseded before this call.
        if (playId != playStartTime) {
            return;
        }
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        if (contentTask != null && !contentTask.isCancelled()) {
            contentTask.cancel(true);
        }
        contentTask = new AsyncTask<String, Integer, com.gartetor.loader.Result>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(com.gartetor.loader.Result o) {
                if (playId == playStartTime) {
                    // Data is null when the fetch or parse failed or the parsed list was empty, so
                    // a failure leaves the current playlist unchanged.
                    List<SubjectAudioProfile> list = (List<SubjectAudioProfile>) o.getData();
                    if (list != null && !list.isEmpty()) {
                        refreshPlaylist(appContext, playId, list);
                    }
                }
            }

            @Override
            public com.gartetor.loader.Result doInBackground(String... params) {
                com.gartetor.loader.Result result = new com.gartetor.loader.Result();
                String content = null;
                try {
                    content = HttpHelper.getText(params[0]);
                    result.setRawData(content);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setMessage(ErrorMessages.toUserMessage(e));
                }

                // Parsing is attempted even after a failed fetch, where content is null and the
                // block is skipped. A parse error sets the message only when the fetch set none.
                if (!StringUtils2.isEmpty(content)) {
                    try {
                        List<SubjectAudioProfile> audioList = (List<SubjectAudioProfile>) GsonFactory.fromJson(content, new com.google.gson.reflect.TypeToken<List<SubjectAudioProfile>>() {
                        }.getType());
                        if (audioList != null && !audioList.isEmpty()) {
                            result.setData(audioList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (result.getMessage() == null) {
                            result.setMessage(ErrorMessages.toUserMessage(e));
                        }
                    }
                }

                return result;
            }
        };
        contentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Swaps in the downloaded list while trying to keep the item being played: the current profile
     * is found by index before the lists are replaced, then looked up by media id in the new list.
     */
    private void refreshPlaylist(Context context, long playId, List<SubjectAudioProfile> list) {
        if (playId != playStartTime) {
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        int playIndex = AudioPlayerController.getInstance().getCurrentIndex();
        SubjectAudioProfile currentProfile = null;
        if (playIndex >= 0 && playIndex < audioProfiles.size()) {
            currentProfile = audioProfiles.get(playIndex);
        }
        // The item list is changed in place, so getPlayStatus, sendPlayStatus and the position
        // methods see the new items.
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<>());
        }
        audioList.getList().clear();
        audioList.getList().addAll(list);

        audioProfiles.clear();
        audioProfiles.addAll(list);

        List<Audio> audios = new ArrayList<>();
        for (SubjectAudioProfile profile : list) {
            audios.add(toAudio(context, profile));
        }

        // Example: playing index 2 with media id m7, when the new list has m7 at index 0, newIndex
        // becomes 0 and the player continues through updatePlaylist. Items with empty ids never
        // match.
        int newIndex = -1;
        if (currentProfile != null && !StringUtils3.isEmpty(currentProfile.getMediaId())) {
            for (int i = 0; i < audioProfiles.size(); i++) {
                SubjectAudioProfile profile = audioProfiles.get(i);
                if (!StringUtils3.isEmpty(profile.getMediaId()) && StringUtils3.equals(profile.getMediaId(), currentProfile.getMediaId())) {
                    newIndex = i;
                    break;
                }
            }
        }

        // With no match, or no current item, the player is paused and the new list is set with
        // index -1 under a new session id.
        if (newIndex == -1) {
            AudioPlayerController.getInstance().pause();
            this.playStartTime = System.currentTimeMillis();
            AudioPlayerController.getInstance().setPlaylist(playStartTime, audioList.getTitle(), audios, newIndex);
        } else {
            // The session id is renewed in both branches, so media-info results and seek callbacks
            // tied to the replaced list are discarded.
            this.playStartTime = System.currentTimeMillis();
            AudioPlayerController.getInstance().updatePlaylist(playStartTime, audioList.getTitle(), audios, newIndex);
        }
    }

    /**
     * Passed to the player's init; keeps the application context rather than the caller's, and
     * onReady starts playback with it.
     */
    public class PlaybackListener implements ControlListener {

        public Context context;

        public PlaybackListener(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void onReady() {
            startPlayback(context);
        }

        @Override
        public void onRelease() {
        }
    }


    /**
     * Turns the raw media-info JSON into the result's status and data. Success needs result 1, a
     * data object and a non-null mp3; any other parsed reply sets status 0 with the server msg.
     * Empty or unparseable text leaves the result as the background task left it.
     */
    private void parseContentResult(com.gartetor.loader.Result o) {
        String json = o.getRawData();
        if (!StringUtils3.isEmpty(json)) {
            Gson gson = GsonProvider.getGson();
            AudioContentResult contentResult = null;
            try {
                contentResult = NBSGsonInstrumentation.fromJson(gson, json, AudioContentResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (contentResult != null) {
                if (contentResult.getResult() == 1
                        && contentResult.getData() != null && contentResult.getData().getMp3() != null) {
                    o.setStatus(1);
                    o.setData(contentResult);
                } else {
                    o.setStatus(0);
                    o.setMessage(contentResult.getMsg());
                }
            }
        }
    }

    private void removeSavedPlayPosition() {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously on the calling thread.
        editor.remove(PLAY_POSITION_KEY).commit();
    }

    /**
     * Overwrites the single stored entry with an id and position, so saving for one item drops the
     * resume point of any other. Indices outside audioList's current list are ignored.
     */
    private void savePlayPosition(int index, int progress) {
        List<SubjectAudioProfile> list = audioList.getList();
        if (index < 0 || index >= list.size()) {
            return;
        }

        SharedPreferences preferences = getPreferences();
        if (progress <= 0) {
            preferences.edit().remove(PLAY_POSITION_KEY).commit();
        } else {
            try {
                SubjectAudioProfile profile = list.get(index);
                String mediaId = profile.getMediaId();
                JSONObject object = new JSONObject();
                object.put("id", mediaId);
                object.put("position", progress);
                preferences.edit().putString(PLAY_POSITION_KEY, object.toString()).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: a stored entry with id m7 and position 42000 returns 42000 for an item with id m7,
     * and -1 for any other item, an out-of-range index or unreadable JSON.
     */
    private int getSavedPosition(int index) {
        List<SubjectAudioProfile> list = audioList.getList();
        if (index < 0 || index >= list.size()) {
            return -1;
        }

        SharedPreferences preferences = getPreferences();

        try {
            SubjectAudioProfile profile = list.get(index);
            String mediaId = profile.getMediaId();
            String json = preferences.getString(PLAY_POSITION_KEY, null);
            if (!StringUtils3.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                String id = object.optString("id");
                int position = object.optInt("position");
                if (StringUtils3.equals(id, mediaId)) {
                    return position;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * The file name includes the current account uid, for example subject_audio_123 for uid 123,
     * so switching accounts switches the stored position.
     */
    private SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(SubjectAudioManager.PREFS_NAME + "_" + AccountManager.getInstance().getCurrentAccount().getUid(), Context.MODE_PRIVATE);
    }

    /**
     * Returns null unless the player is ready and its current index falls inside audioList; the
     * reported play state is 1 only when the player's state is 1, otherwise 0.
     */
    public PlayStatus getPlayStatus() {
        if (!AudioPlayerController.getInstance().isReady()) {
            return null;
        }

        int index = AudioPlayerController.getInstance().getCurrentIndex();
        if (index >= 0 && audioList != null) {
            List<SubjectAudioProfile> list = audioList.getList();
            if (index >= 0 && index < list.size()) {
                SubjectAudioProfile profile = list.get(index);
                PlayStatus playStatus = new PlayStatus();
                playStatus.setSourceType(audioList.getSourceType());
                playStatus.setMediaId(profile.getMediaId());

                ControlConfig controlConfig = new ControlConfig();
                if (AudioPlayerController.getInstance().getPlayState() == 1) {
                    controlConfig.setPlayState(1);
                } else {
                    controlConfig.setPlayState(0);
                }
                playStatus.setControlConfig(controlConfig);

                return playStatus;
            }
        }

        return null;
    }

    /**
     * Only the control config's play state is used: 1 resumes, any other value pauses; the source
     * type and media id are not compared with the current item.
     */
    public void applyPlayStatus(PlayStatus playStatus) {
        if (playStatus == null) {
            return;
        }
        if (!AudioPlayerController.getInstance().isReady()) {
            return;
        }

        ControlConfig controlConfig = playStatus.getControlConfig();
        if (controlConfig != null) {
            if (controlConfig.getPlayState() == 1) {
                AudioPlayerController.getInstance().resume();
            } else {
                AudioPlayerController.getInstance().pause();
            }
        }
    }

    /**
     * Maps the incoming value to a ControlConfig play state: 1 stays 1, 3 becomes 2, and anything
     * else becomes 0.
     */
    public void sendPlayStatus(Context context, int playStatus) {
        if (context == null) {
            return;
        }

        Logger2.debug("play status : " + playStatus);

        PlayStatus status = null;
        int index = AudioPlayerController.getInstance().getCurrentIndex();
        // A status with source type and media id is built only when the current index lies inside
        // audioList's list.
        if (index >= 0 && audioList != null) {
            List<SubjectAudioProfile> list = audioList.getList();
            if (!list.isEmpty() && index < list.size()) {
                SubjectAudioProfile profile = list.get(index);
                status = new PlayStatus();
                status.setSourceType(audioList.getSourceType());
                status.setMediaId(profile.getMediaId());

                if (playStatus == 1) {
                    ControlConfig controlConfig = new ControlConfig();
                    controlConfig.setPlayState(1);
                    status.setControlConfig(controlConfig);
                } else if (playStatus == 3) {
                    ControlConfig controlConfig = new ControlConfig();
                    controlConfig.setPlayState(2);
                    status.setControlConfig(controlConfig);
                } else {
                    ControlConfig controlConfig = new ControlConfig();
                    controlConfig.setPlayState(0);
                    status.setControlConfig(controlConfig);
                }
            }
        }
        // With no current item, only value 3 still broadcasts, as a bare status with play state 2.
        // So when permission is missing before any list was started, playFromActivity's 3 is
        // broadcast and its following 0 is not.
        if (status == null && playStatus == 3) {
            status = new PlayStatus();
            ControlConfig controlConfig = new ControlConfig();
            controlConfig.setPlayState(2);
            status.setControlConfig(controlConfig);
        }

        if (status != null) {
            Logger2.info("audio player status : " + (status.getControlConfig() != null ? status.getControlConfig().getPlayState() : -1));

            // Sent through context.sendBroadcast to receivers registered for this action, with the
            // PlayStatus under the extra key status.
            Intent broadcastIntent = new Intent("com.elnoren.mobile.broadcast.audio_play_status");
            broadcastIntent.putExtra("status", status);
            context.sendBroadcast(broadcastIntent);
        }

    }
}
