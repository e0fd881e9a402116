package app.base.study.screencast.panel;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.elnoren.study.screencast.controllerpanel.MediaPanelController;

import java.io.IOException;

/**
 * 媒体面板的播放器：单例包装 MediaPlayer，播放完毕时通知 MediaPanelController
 */
public class PlaybackController {
    private static volatile PlaybackController instance;

    private MediaPlayer mediaPlayer;
    private boolean prepared;

    public static PlaybackController getInstance() {
        if (instance == null) {
            synchronized (PlaybackController.class) {
                if (instance == null) {
                    instance = new PlaybackController();
                }
            }
        }
        return instance;
    }

    private MediaPlayer obtainPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
            });
            mediaPlayer.setOnCompletionListener(mp -> MediaPanelController.getInstance().onMediaCompleted());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                prepared = false;
                MediaPanelController.getInstance().pausePlayback();
                return true;
            });
        }
        return mediaPlayer;
    }

    /**
     * 播放新的地址
     */
    public void play(String url) {
        MediaPlayer player = obtainPlayer();
        prepared = false;
        player.reset();
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            MediaPanelController.getInstance().pausePlayback();
        }
    }

    public void togglePlayPause() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    public void seekTo(int time) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(time);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
