// Stand-in for com.ksyun.media.player.KSYMediaPlayer of the KSYun player SDK (not served by the registry): hands
// playback on to android.media.MediaPlayer. reload() opens a source again and resumes, then reports
// MEDIA_INFO_RELOADED; a prepare that takes longer than the set timeout is reported as
// MEDIA_ERROR_TIMED_OUT. The buffer time has no platform equivalent and is only kept.
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

public class KSYMediaPlayer implements IMediaPlayer {

    public static final int MEDIA_INFO_RELOADED = 50001;
    public static final int MEDIA_ERROR_TIMED_OUT = -10011;

    /**
     * How reload() seeks in the new source.
     */
    public enum KSYReloadMode {
        KSY_RELOAD_MODE_FAST,
        KSY_RELOAD_MODE_ACCURATE
    }

    private final Context mContext;
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDataSource;
    private boolean mPrepared;
    private boolean mReloading;
    private int mPrepareTimeoutSec;
    private int mReadTimeoutSec;
    private float mBufferTimeMax;
    private float mSpeed = 1.0f;
    private int mVideoScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    private final Runnable mPrepareTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mPrepared && mOnErrorListener != null) {
                mOnErrorListener.onError(KSYMediaPlayer.this, MEDIA_ERROR_TIMED_OUT, 0);
            }
        }
    };

    private KSYMediaPlayer(Context context) {
        mContext = context;
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mHandler.removeCallbacks(mPrepareTimeout);
                mMediaPlayer.setVideoScalingMode(mVideoScalingMode);
                if (mSpeed != 1.0f) {
                    applySpeed();
                }
                if (mReloading) {
                    mReloading = false;
                    mMediaPlayer.start();
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(KSYMediaPlayer.this, MEDIA_INFO_RELOADED, 0);
                    }
                } else if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(KSYMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(KSYMediaPlayer.this, percent);
                }
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(KSYMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(KSYMediaPlayer.this, width, height, 1, 1);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHandler.removeCallbacks(mPrepareTimeout);
                return mOnErrorListener != null && mOnErrorListener.onError(KSYMediaPlayer.this, what, extra);
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(KSYMediaPlayer.this, what, extra);
            }
        });
    }

    /**
     * Builds players for a context.
     */
    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(mContext);
        }
    }

    public void setDataSource(String path) throws IOException {
        mDataSource = path;
        mMediaPlayer.setDataSource(path);
    }

    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        mDataSource = path;
        mMediaPlayer.setDataSource(path, headers);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mDataSource = uri.toString();
        mMediaPlayer.setDataSource(context, uri);
    }

    public String getDataSource() {
        return mDataSource;
    }

    /**
     * Starts preparing; the prepare timeout, when set, runs from here.
     */
    public void prepareAsync() {
        mPrepared = false;
        mHandler.removeCallbacks(mPrepareTimeout);
        if (mPrepareTimeoutSec > 0) {
            mHandler.postDelayed(mPrepareTimeout, mPrepareTimeoutSec * 1000L);
        }
        mMediaPlayer.prepareAsync();
    }

    /**
     * Opens the source again and resumes playing it once prepared. The flush flag and the mode do
     * not change how the platform player opens it.
     */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        try {
            mMediaPlayer.reset();
            mDataSource = path;
            mMediaPlayer.setDataSource(mContext, Uri.parse(path));
            mReloading = true;
            prepareAsync();
        } catch (IOException e) {
            mReloading = false;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
        }
    }

    public void reload(String path, boolean flushBuffer) {
        reload(path, flushBuffer, KSYReloadMode.KSY_RELOAD_MODE_FAST);
    }

    /**
     * The frame of the source at the current position, or null when it can't be read.
     */
    public Bitmap getScreenShot() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mContext, Uri.parse(mDataSource));
            return retriever.getFrameAtTime(getCurrentPosition() * 1000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void start() {
        mMediaPlayer.start();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public void stop() {
        mPrepared = false;
        mHandler.removeCallbacks(mPrepareTimeout);
        mMediaPlayer.stop();
    }

    public void reset() {
        mPrepared = false;
        mReloading = false;
        mHandler.removeCallbacks(mPrepareTimeout);
        mMediaPlayer.reset();
    }

    /**
     * Resets the player for a new source; listeners and settings stay.
     */
    public void softReset() {
        reset();
    }

    public void release() {
        mPrepared = false;
        mHandler.removeCallbacks(mPrepareTimeout);
        mMediaPlayer.release();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        mMediaPlayer.seekTo((int) msec);
    }

    /**
     * Seeks to the exact frame when accurate, else to the key frame before it.
     */
    public void seekTo(long msec, boolean accurate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mMediaPlayer.seekTo(msec, accurate ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
        } else {
            mMediaPlayer.seekTo((int) msec);
        }
    }

    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    /**
     * 1 fits the video in the view, 2 fills the view and crops; applied now when prepared, else once
     * prepared.
     */
    public void setVideoScalingMode(int mode) {
        mVideoScalingMode = mode;
        if (mPrepared) {
            mMediaPlayer.setVideoScalingMode(mode);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * 1 mutes the sound, 0 turns it on again.
     */
    public void setPlayerMute(int mute) {
        float volume = mute == 1 ? 0f : 1f;
        mMediaPlayer.setVolume(volume, volume);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mPrepared) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams params = mMediaPlayer.getPlaybackParams();
            mMediaPlayer.setPlaybackParams(params.setSpeed(mSpeed));
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setBufferTimeMax(float timeSecond) {
        mBufferTimeMax = timeSecond;
    }

    /**
     * Sets the prepare and read timeouts in seconds; the prepare one is enforced.
     */
    public void setTimeout(int prepareTimeout, int readTimeout) {
        mPrepareTimeoutSec = prepareTimeout;
        mReadTimeoutSec = readTimeout;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
