package com.elnoren.mobile.audioplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import d.g.w.player.ControlListener;
import d.g.w.player.PlaybackEventDispatcher;
import d.g.w.player.PlayerCallback;
import d.g.w.player.PositionListener;
import d.g.w.player.SettingsListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one audio player: plays a playlist of Audio entries through MediaPlayer and shows it
 * in an AudioPlayerFloatWindow. A playlist is a session named by its play time: the
 * PlaybackEventDispatcher resolves where each entry plays from, the PositionListener keeps and
 * gives back the position of an entry, and the SettingsListener hears every play state change.
 */
public class AudioPlayerController {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    /** Play the list in order and stop after its last entry. */
    public static final int MODE_ORDER = 0;
    /** Play the list in order and start again after its last entry. */
    public static final int MODE_LOOP_LIST = 1;
    /** Play the current entry again and again. */
    public static final int MODE_LOOP_ONE = 2;

    /** How often the position of the playing entry goes to the PositionListener. */
    public static final long PROGRESS_INTERVAL_MS = 1000L;

    /**
     * The panels of the float window that screens close when the user scrolls.
     */
    public enum WindowId {
        SWITCH_WINDOW
    }

    private static AudioPlayerController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private AudioPlayerFloatWindow floatWindow;
    private AudioPlayerFloatWindow.Theme theme = AudioPlayerFloatWindow.Theme.NORMAL;
    private ControlListener controlListener;
    private PlaybackEventDispatcher eventDispatcher;
    private PositionListener positionListener;
    private SettingsListener settingsListener;
    private MediaPlayer player;
    private final List<Audio> playlist = new ArrayList<>();
    private String title;
    private long playtime = -1;
    private int currentIndex = -1;
    private int playState = STATE_IDLE;
    private int playMode = MODE_ORDER;
    private int startPosition = -1;
    private boolean ready;

    public static synchronized AudioPlayerController getInstance() {
        if (instance == null) {
            instance = new AudioPlayerController();
        }
        return instance;
    }

    private AudioPlayerController() {
    }

    /**
     * Makes the player ready with its float window in the given theme, then tells listener.
     */
    public void init(Context context, AudioPlayerFloatWindow.Theme theme, ControlListener listener) {
        appContext = context.getApplicationContext();
        this.theme = theme;
        controlListener = listener;
        floatWindow = new AudioPlayerFloatWindow(appContext, theme, windowCallback);
        ready = true;
        if (listener != null) {
            listener.onReady();
        }
    }

    /**
     * The player's float window; null before init and after reset.
     */
    public AudioPlayerFloatWindow getFloatWindow() {
        return floatWindow;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Stops and releases everything (the account signed out); init is needed again.
     */
    public void reset(Context context) {
        stop();
        if (floatWindow != null) {
            floatWindow.hide();
        }
        floatWindow = null;
        ready = false;
        playlist.clear();
        currentIndex = -1;
        playtime = -1;
        eventDispatcher = null;
        positionListener = null;
        settingsListener = null;
        ControlListener listener = controlListener;
        controlListener = null;
        if (listener != null) {
            listener.onRelease();
        }
    }

    public void setTheme(AudioPlayerFloatWindow.Theme theme) {
        this.theme = theme;
        if (floatWindow != null) {
            floatWindow.setTheme(theme);
        }
    }

    /**
     * MODE_ORDER, MODE_LOOP_LIST or MODE_LOOP_ONE: what plays after an entry ends.
     */
    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void setEventDispatcher(PlaybackEventDispatcher dispatcher) {
        eventDispatcher = dispatcher;
    }

    public void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    public void setSettingsListener(SettingsListener listener) {
        settingsListener = listener;
    }

    /**
     * Told when any activity of the app pauses, e.g. to stop audio that belongs to that screen.
     */
    public interface ActivityPausedListener {
        void onActivityPaused(Activity activity);
    }

    private ActivityPausedListener activityPausedListener;
    private boolean lifecycleRegistered;

    public void setActivityPausedListener(ActivityPausedListener listener) {
        activityPausedListener = listener;
        if (!lifecycleRegistered && appContext instanceof Application) {
            lifecycleRegistered = true;
            ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activityPausedListener != null) {
                        activityPausedListener.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * Where (milliseconds) the next entry starts; -1 starts it where the PositionListener kept it.
     */
    public void setStartPosition(int position) {
        startPosition = position;
    }

    /**
     * Starts the session playtime with a new playlist and plays its entry index (none for -1).
     */
    public void setPlaylist(long playtime, String title, List<Audio> audios, int index) {
        releasePlayer();
        this.playtime = playtime;
        this.title = title;
        playlist.clear();
        playlist.addAll(audios);
        currentIndex = -1;
        if (floatWindow != null) {
            floatWindow.setPlaylist(playlist);
            floatWindow.show();
        }
        if (index >= 0 && index < playlist.size()) {
            playIndex(index);
        } else {
            setPlayState(STATE_IDLE);
        }
    }

    /**
     * Replaces the playlist under the session playtime while the entry that plays goes on; it now
     * stands at index.
     */
    public void updatePlaylist(long playtime, String title, List<Audio> audios, int index) {
        this.playtime = playtime;
        this.title = title;
        playlist.clear();
        playlist.addAll(audios);
        currentIndex = index;
        if (floatWindow != null) {
            floatWindow.setPlaylist(playlist);
        }
        updateWindow();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPlayState() {
        return playState;
    }

    public void pause() {
        if (player != null && playState == STATE_PLAYING) {
            player.pause();
            keepPosition();
            setPlayState(STATE_PAUSED);
        }
    }

    /**
     * Goes on with a paused entry and shows the float window again.
     */
    public void resume() {
        if (player != null && playState == STATE_PAUSED) {
            player.start();
            setPlayState(STATE_PLAYING);
            handler.removeCallbacks(progressTask);
            handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
        }
        if (floatWindow != null && !playlist.isEmpty()) {
            floatWindow.show();
        }
    }

    /**
     * Pauses a playing entry, goes on with a paused one, or plays the current entry again.
     */
    public void togglePlay() {
        if (playState == STATE_PLAYING) {
            pause();
        } else if (playState == STATE_PAUSED) {
            resume();
        } else if (currentIndex >= 0 && currentIndex < playlist.size()) {
            playIndex(currentIndex);
        }
    }

    public void stop() {
        if (player != null && (playState == STATE_PLAYING || playState == STATE_PAUSED)) {
            keepPosition();
        }
        releasePlayer();
        if (currentIndex >= 0) {
            setPlayState(STATE_STOPPED);
        }
    }

    /**
     * Moves the playing entry to position (milliseconds); the kept position no longer counts.
     */
    public void seekTo(int position) {
        if (player != null && (playState == STATE_PLAYING || playState == STATE_PAUSED)) {
            player.seekTo(position);
            if (positionListener != null) {
                positionListener.seekTo(playtime);
            }
        }
    }

    /**
     * Closes the panel id of the float window.
     */
    public void hideWindow(WindowId id) {
        if (floatWindow != null && id == WindowId.SWITCH_WINDOW) {
            floatWindow.hidePlaylist();
        }
    }

    public void switchWindow(WindowId id) {
        hideWindow(id);
    }

    public void dismissWindow(WindowId id) {
        hideWindow(id);
    }

    public void closeWindow(WindowId id) {
        hideWindow(id);
    }

    /**
     * Takes the float window off the screen; the audio goes on.
     */
    public void hideFloatWindow() {
        if (floatWindow != null) {
            floatWindow.hide();
        }
    }

    public void dismissFloatWindow() {
        hideFloatWindow();
    }

    /**
     * Plays entry index: the dispatcher, when there is one, first finds where it plays from.
     */
    private void playIndex(int index) {
        releasePlayer();
        currentIndex = index;
        setPlayState(STATE_IDLE);
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(playtime, index, playerCallback);
        } else {
            Audio audio = playlist.get(index);
            startMedia(index, !TextUtils.isEmpty(audio.getData()) ? audio.getData() : audio.getUrl());
        }
    }

    private final PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onPlayed(long playtime, int index) {
            if (isCurrent(playtime, index)) {
                updateWindow();
            }
        }

        @Override
        public void onError(long playtime, int index, Exception e, String message) {
            if (isCurrent(playtime, index)) {
                setPlayState(STATE_STOPPED);
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onAudioChanged(long playtime, int index, AudioExtField extField) {
            if (isCurrent(playtime, index) && extField != null) {
                if (extField.getDuration() > 0) {
                    playlist.get(index).setDuration(extField.getDuration());
                }
                releasePlayer();
                startMedia(index, extField.getUrl());
            }
        }
    };

    private boolean isCurrent(long playtime, int index) {
        return playtime == this.playtime && index == currentIndex && index >= 0 && index < playlist.size();
    }

    private void startMedia(final int index, String source) {
        if (TextUtils.isEmpty(source)) {
            setPlayState(STATE_STOPPED);
            return;
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != player) {
                    return;
                }
                int position = startPosition;
                startPosition = -1;
                if (position < 0 && positionListener != null) {
                    position = positionListener.indexOf(playtime, index);
                }
                if (position > 0 && position < mp.getDuration()) {
                    mp.seekTo(position);
                }
                mp.start();
                setPlayState(STATE_PLAYING);
                handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player) {
                    onEntryComplete(index);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == player) {
                    releasePlayer();
                    setPlayState(STATE_STOPPED);
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releasePlayer();
            setPlayState(STATE_STOPPED);
        }
    }

    /**
     * An ended entry keeps no position; the play mode picks what plays next.
     */
    private void onEntryComplete(int index) {
        if (positionListener != null) {
            positionListener.onSeek(playtime, index, 0);
        }
        int next;
        if (playMode == MODE_LOOP_ONE) {
            next = index;
        } else if (index + 1 < playlist.size()) {
            next = index + 1;
        } else if (playMode == MODE_LOOP_LIST && !playlist.isEmpty()) {
            next = 0;
        } else {
            releasePlayer();
            setPlayState(STATE_STOPPED);
            return;
        }
        playIndex(next);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && playState == STATE_PLAYING) {
                keepPosition();
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private void keepPosition() {
        if (positionListener != null && currentIndex >= 0) {
            positionListener.onSeek(playtime, currentIndex, player.getCurrentPosition());
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            mp.release();
        }
    }

    private void setPlayState(int state) {
        playState = state;
        updateWindow();
        if (settingsListener != null && appContext != null) {
            settingsListener.onNotify(appContext, state);
        }
    }

    private void updateWindow() {
        if (floatWindow == null) {
            return;
        }
        String text = title;
        if (currentIndex >= 0 && currentIndex < playlist.size()) {
            text = playlist.get(currentIndex).getTitle();
        }
        floatWindow.update(text, playState == STATE_PLAYING);
    }

    private final AudioPlayerFloatWindow.Callback windowCallback = new AudioPlayerFloatWindow.Callback() {
        @Override
        public void onPlayClick() {
            togglePlay();
        }

        @Override
        public void onCloseClick() {
            stop();
            hideFloatWindow();
        }

        @Override
        public void onItemClick(int index) {
            playIndex(index);
        }
    };
}
