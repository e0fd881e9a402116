package com.elnoren.video.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;

import app.core.audio.support.AudioConstants;
import app.core.audio.ui.StudyLauncher;
import app.util2.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 听书播放服务：按页从服务器取剧集，用 MediaPlayer 播放，播完自动播下一集。
 * 界面通过 PlayerBinder 控制，通过两个监听器收到进度和状态。
 */
public class AudioPlayerService extends Service {

    private static final String TAG = "AudioPlayerService";
    private static final int PROGRESS_INTERVAL = 500;

    public final PlayerBinder binder = new PlayerBinder();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer;
    public SurfaceHolder surfaceHolder;
    public boolean prepared;
    public boolean seeking;

    public List<SSVideoPlayListBean> playList = new ArrayList<>();
    // 当前播放的一集在 playList 中的位置
    public int currentPosition;
    // playList 中第一页和最后一页的页码
    public int firstPage;
    public int lastPage;
    public int pageCount;
    public boolean loading;
    // 播完已加载的最后一集后，下一页取到时要播的位置；-1 表示没有
    public int pendingPosition = -1;

    public String seriesId;
    public AudioChannelInfo audioInfo;
    public StudyLauncher audioRequest;

    public ProgressListener progressListener;
    public PlaybackListener playbackListener;

    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && !seeking && progressListener != null) {
                progressListener.onProgress(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    // ====================== 剧集列表 ======================

    private void loadPage(final int page, final boolean append) {
        if (audioRequest == null || loading) {
            return;
        }
        loading = true;
        final StudyLauncher request = audioRequest;
        request.loadPage(page, new StudyLauncher.PageCallback() {
            @Override
            public void onPageLoaded(int loadedPage, int count, List<SSVideoPlayListBean> items) {
                loading = false;
                // An answer for a series that was replaced meanwhile is dropped.
                if (request != audioRequest) {
                    return;
                }
                pageCount = count;
                if (playList.isEmpty()) {
                    firstPage = loadedPage;
                    lastPage = loadedPage;
                    playList.addAll(items);
                    if (playbackListener != null) {
                        playbackListener.onEpisodesRefreshed();
                    }
                    if (!playList.isEmpty()) {
                        playAt(0);
                    }
                } else if (append) {
                    lastPage = loadedPage;
                    playList.addAll(items);
                    if (playbackListener != null) {
                        playbackListener.onNextPageLoaded();
                    }
                    if (pendingPosition >= 0) {
                        int position = pendingPosition;
                        pendingPosition = -1;
                        playAt(position);
                    }
                } else {
                    firstPage = loadedPage;
                    playList.addAll(0, items);
                    currentPosition += items.size();
                    if (playbackListener != null) {
                        playbackListener.onPreviousPageLoaded();
                    }
                }
            }

            @Override
            public void onError(String message) {
                loading = false;
                pendingPosition = -1;
                Logger2.info(TAG, "load page " + page + " failed: " + message);
                if (playbackListener != null) {
                    if (append) {
                        playbackListener.onNextPageLoaded();
                    } else if (!playList.isEmpty()) {
                        playbackListener.onPreviousPageLoaded();
                    }
                }
            }
        });
    }

    // ====================== 播放 ======================

    private MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                    if (playbackListener != null) {
                        playbackListener.onDurationReady(mp.getDuration());
                        playbackListener.onEpisodeReady();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playbackListener != null) {
                        playbackListener.onPlaybackEnded();
                    }
                    playNext();
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (playbackListener != null) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            playbackListener.onBufferingStart();
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            playbackListener.onPlaybackResumed();
                        }
                    }
                    return false;
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    seeking = false;
                    if (playbackListener != null) {
                        if (mp.isPlaying()) {
                            playbackListener.onPlaybackResumed();
                        } else {
                            playbackListener.onPlaybackReady();
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger2.info(TAG, "play error " + what + " " + extra);
                    prepared = false;
                    if (playbackListener != null) {
                        playbackListener.onPlaybackReset();
                    }
                    return true;
                }
            });
        }
        return mediaPlayer;
    }

    /**
     * 播放 playList 中 position 处的一集
     */
    private void playAt(int position) {
        if (position < 0 || position >= playList.size()) {
            return;
        }
        currentPosition = position;
        prepared = false;
        seeking = false;
        MediaPlayer player = getMediaPlayer();
        player.reset();
        if (playbackListener != null) {
            playbackListener.onPlaybackReset();
            playbackListener.broadcastEpisodeChange(getCurrentIndex());
        }
        try {
            player.setDataSource(playList.get(position).getPlayUrl());
            player.setDisplay(surfaceHolder);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Logger2.info(TAG, "prepare failed: " + e);
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * 播下一集；已加载的最后一集播完时先取下一页
     */
    private void playNext() {
        if (currentPosition + 1 < playList.size()) {
            if (playbackListener != null) {
                playbackListener.onEpisodeAdvanced();
            }
            playAt(currentPosition + 1);
        } else if (lastPage < pageCount) {
            if (playbackListener != null) {
                playbackListener.onEpisodeAdvanced();
            }
            pendingPosition = currentPosition + 1;
            loadPage(lastPage + 1, true);
        } else if (playbackListener != null) {
            playbackListener.onPlaybackCleared();
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        if (playbackListener != null) {
            playbackListener.onPlaybackCleared();
        }
    }

    /**
     * 1-based number of the current episode in the whole series, 0 when nothing is loaded.
     */
    public int getCurrentIndex() {
        if (playList.isEmpty()) {
            return 0;
        }
        return (firstPage - 1) * AudioConstants.PAGE_SIZE + currentPosition + 1;
    }

    public class PlayerBinder extends Binder {

        public void setProgressListener(ProgressListener listener) {
            progressListener = listener;
        }

        public void setPlaybackListener(PlaybackListener listener) {
            playbackListener = listener;
        }

        /**
         * Sets one listener of both the progress and the playback state; null detaches it.
         */
        public void setPlayerListener(PlayerListener listener) {
            progressListener = listener;
            playbackListener = listener;
        }

        public void setSurfaceHolder(SurfaceHolder holder) {
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        public void setAudioInfo(AudioChannelInfo info) {
            audioInfo = info;
        }

        public void setAudioRequest(StudyLauncher request) {
            audioRequest = request;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String id) {
            seriesId = id;
        }

        /**
         * 从第一页开始播放新的系列
         */
        public void startPlayback() {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            prepared = false;
            playList.clear();
            currentPosition = 0;
            firstPage = 0;
            lastPage = 0;
            pageCount = 0;
            loading = false;
            pendingPosition = -1;
            loadPage(1, true);
        }

        public List<SSVideoPlayListBean> getPlayList() {
            return playList;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public int getCurrentIndex() {
            return AudioPlayerService.this.getCurrentIndex();
        }

        /**
         * The number shown for episode, or 0 when the series has no such episode.
         */
        public int getEpisodeNumber(int episode) {
            if (episode <= 0 || playList.isEmpty()) {
                return 0;
            }
            int total = pageCount > lastPage ? pageCount * AudioConstants.PAGE_SIZE
                    : (lastPage - 1) * AudioConstants.PAGE_SIZE + countOfLastPage();
            return episode <= total ? episode : 0;
        }

        private int countOfLastPage() {
            int loaded = playList.size() - (lastPage - firstPage) * AudioConstants.PAGE_SIZE;
            return loaded < 0 ? 0 : loaded;
        }

        public boolean isLoading() {
            return loading;
        }

        public boolean hasNextPage() {
            return lastPage < pageCount;
        }

        public boolean hasPreviousPage() {
            return firstPage > 1;
        }

        public void requestNextPage() {
            if (hasNextPage()) {
                loadPage(lastPage + 1, true);
            }
        }

        public void requestPreviousPage() {
            if (hasPreviousPage()) {
                loadPage(firstPage - 1, false);
            }
        }

        public void playNextEpisode() {
            playNext();
        }

        public void playEpisode(int position) {
            playAt(position);
        }

        public boolean isPlaying() {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        }

        public void play() {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.start();
                if (playbackListener != null) {
                    playbackListener.onPlaybackResumed();
                }
            }
        }

        public void pause() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        public int getDuration() {
            return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
        }

        /**
         * Progress ticks stop while the user drags, so they do not move the seek bar back.
         */
        public void beginSeek() {
            seeking = true;
        }

        public void seekTo(int position) {
            if (mediaPlayer != null && prepared) {
                if (playbackListener != null) {
                    playbackListener.onBufferingStart();
                }
                mediaPlayer.seekTo(position);
            } else {
                seeking = false;
            }
        }

        public void release() {
            releasePlayer();
            playList.clear();
            seriesId = null;
            audioRequest = null;
        }
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface PlaybackListener {
        void broadcastEpisodeChange(int position);

        void onEpisodesRefreshed();

        void onEpisodeAdvanced();

        void onEpisodeReady();

        void onDurationReady(int duration);

        void onNextPageLoaded();

        void onPreviousPageLoaded();

        void onPlaybackReady();

        void onPlaybackResumed();

        void onBufferingStart();

        void onPlaybackCleared();

        void onPlaybackEnded();

        void onPlaybackReset();
    }

    /**
     * A listener of the progress and the playback state for screens that don't page through the
     * episode list.
     */
    public interface PlayerListener extends ProgressListener, PlaybackListener {

        @Override
        default void onNextPageLoaded() {
        }

        @Override
        default void onPreviousPageLoaded() {
        }

        @Override
        default void onPlaybackCleared() {
        }
    }
}
