package com.elnoren.mobile.attachment;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;

import app.core.util.lang.StringUtil;
import app.study.mobile.voice.PageListener;
import d.g.w.player.PlayStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a list of voice attachments one after another through a MediaPlayer. Play states:
 * 0 stopped, 1 playing, 2 paused, 3 closed.
 */
public class VoiceHelper {

    public static final int STATE_STOP = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_CLOSE = 3;

    private static final long PROGRESS_INTERVAL = 500L;

    private static volatile VoiceHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PageListener> listeners = new CopyOnWriteArrayList<>();
    private final List<PlayStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<Attachment> playList = new ArrayList<>();
    private MediaPlayer player;
    private int playIndex = -1;
    private int playState = STATE_STOP;
    // Look of the player window the caller asked for; kept with the list it belongs to.
    private AudioPlayerFloatWindow.Theme theme = AudioPlayerFloatWindow.Theme.NORMAL;
    private int[][] colors;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && playState == STATE_PLAY) {
                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                for (PageListener listener : listeners) {
                    listener.onProgress(position, duration);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public static VoiceHelper getInstance() {
        if (instance == null) {
            synchronized (VoiceHelper.class) {
                if (instance == null) {
                    instance = new VoiceHelper();
                }
            }
        }
        return instance;
    }

    public void addListener(PageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The listener hears play/pause and the end of the list until the owner is destroyed.
     */
    public void addPlayStateListener(LifecycleOwner owner, final PlayStateListener listener) {
        if (listener == null || stateListeners.contains(listener)) {
            return;
        }
        stateListeners.add(listener);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    stateListeners.remove(listener);
                }
            }
        });
    }

    public void removePlayStateListener(PlayStateListener listener) {
        stateListeners.remove(listener);
    }

    private void notifyPlayState() {
        for (PlayStateListener listener : stateListeners) {
            listener.onPlay();
        }
    }

    public void play(Activity activity, List<Attachment> attachments, int index) {
        play(activity, attachments, index, AudioPlayerFloatWindow.Theme.NORMAL);
    }

    public void play(Activity activity, List<Attachment> attachments, int index, AudioPlayerFloatWindow.Theme theme) {
        this.theme = theme;
        colors = null;
        startList(activity, attachments, index);
    }

    public void playVoiceList(Activity activity, List<Attachment> attachments, int index, int[][] colors) {
        this.colors = colors;
        startList(activity, attachments, index);
    }

    public void playVoiceList(Fragment fragment, List<Attachment> attachments, int index, int[][] colors) {
        this.colors = colors;
        startList(fragment.getActivity(), attachments, index);
    }

    /**
     * Replaces the list and starts at index; an empty list only stops what plays.
     */
    private void startList(Context context, List<Attachment> attachments, int index) {
        stop();
        playList.clear();
        if (attachments != null) {
            playList.addAll(attachments);
        }
        if (playList.isEmpty()) {
            return;
        }
        if (index < 0 || index >= playList.size()) {
            index = 0;
        }
        playAt(index);
    }

    /**
     * Plays the entry at index; an entry with no playable source is skipped to the next.
     */
    private void playAt(int index) {
        releasePlayer();
        while (index < playList.size()) {
            String source = getSource(playList.get(index));
            if (!StringUtil.isEmpty(source)) {
                playIndex = index;
                prepare(source);
                return;
            }
            index++;
        }
        finishList();
    }

    private void prepare(String source) {
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != player || playState == STATE_PAUSE) {
                    return;
                }
                mp.start();
                playState = STATE_PLAY;
                notifyPlayState();
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player) {
                    playAt(playIndex + 1);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == player) {
                    playAt(playIndex + 1);
                }
                return true;
            }
        });
        try {
            player.setDataSource(source);
            playState = STATE_PLAY;
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            playAt(playIndex + 1);
        }
    }

    /**
     * A recorded file still on the device is played from there, else the voice's url.
     */
    private String getSource(Attachment attachment) {
        AttVoice voice = attachment == null ? null : attachment.getAtt_voice();
        if (voice == null) {
            return null;
        }
        String localPath = voice.getLocal_Path();
        if (!StringUtil.isEmpty(localPath) && new File(localPath).exists()) {
            return localPath;
        }
        return voice.getUrl();
    }

    private void finishList() {
        releasePlayer();
        playState = STATE_STOP;
        for (PageListener listener : listeners) {
            listener.onComplete();
        }
        for (PlayStateListener listener : stateListeners) {
            listener.onComplete();
        }
    }

    public void pause() {
        if (player != null && playState == STATE_PLAY) {
            if (player.isPlaying()) {
                player.pause();
            }
            playState = STATE_PAUSE;
            handler.removeCallbacks(progressTask);
            notifyPlayState();
        }
    }

    public void resume() {
        if (player != null && playState == STATE_PAUSE) {
            player.start();
            playState = STATE_PLAY;
            handler.post(progressTask);
            notifyPlayState();
        }
    }

    public void stop() {
        releasePlayer();
        playState = STATE_STOP;
    }

    /**
     * Stops and forgets the list, so no voice stays current.
     */
    public void stopPlay() {
        stop();
        playState = STATE_CLOSE;
        playList.clear();
        playIndex = -1;
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            MediaPlayer old = player;
            player = null;
            try {
                old.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            old.release();
        }
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * The voice loaded in the player (playing or paused), or null.
     */
    public Attachment getCurrentAttachment() {
        if (player == null || playIndex < 0 || playIndex >= playList.size()) {
            return null;
        }
        return playList.get(playIndex);
    }

    /**
     * The voice playing now, or null when nothing plays.
     */
    public Attachment getPlayingAttachment() {
        if (playState != STATE_PLAY) {
            return null;
        }
        return getCurrentAttachment();
    }

    public int getPlayingIndex() {
        return playIndex;
    }

}
