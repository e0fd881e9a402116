/*
 * Wraps one ijkplayer instance behind the PlayerEngine interface. prepare builds a fresh player,
 * sets decoder, seek, format and audio options, picks a data source from the message's
 * VideoSource, then applies the caller's option list last. The playback and query methods work on
 * whatever player the latest prepare created, and fall back to neutral values while there is none.
 * The static lib loader and log level are shared by every instance and read on each prepare.
 * Surfaces arrive through messages and are kept in a field until releaseSurface.
 */
package media.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Surface;

import media.utils.CodecSupport;
import media.utils.ResourceDataSource;
import media.utils.VideoLog;
import app.lib.base.http.AcceptLanguageUtil;

import media.cache.CustomSourceHandler;
import media.model.ChoiceItem;
import media.model.VideoSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMediaPlayerEngine implements PlayerEngine {

    /**
     * log 默认等级
     */
    public static int logLevel = 1;
    /**
     * Replaced on each prepare without releasing the previous instance here; null until the first
     * prepare.
     */
    public IjkMediaPlayer mediaPlayer;
    public Surface surface;

    /**
     * When non-null, prepare hands it to the IjkMediaPlayer constructor; when null, the default
     * constructor is used.
     */
    public static IjkLibLoader libLoader;
    /**
     * Only read and written through getOptions and setOptions; prepare applies its options
     * parameter, not this field.
     */
    public List<ChoiceItem> options;


    public static IjkLibLoader getLibLoader() {
        return libLoader;
    }

    public static void setLibLoader(IjkLibLoader libLoader) {
        IjkMediaPlayerEngine.libLoader = libLoader;
    }

    @Override
    public int getBufferPercent() {
        // Always -1, whether or not a player exists.
        return -1;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoSarDen() {
        // Without a player the sample aspect ratio reads as 1/1 (getVideoSarNum also returns 1), a
        // neutral ratio rather than 0.
        return mediaPlayer != null ? mediaPlayer.getVideoSarDen() : 1;
    }

    @Override
    public int getVideoSarNum() {
        return mediaPlayer != null ? mediaPlayer.getVideoSarNum() : 1;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isSeekable() {
        // Always true, even before prepare or for live sources.
        return true;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void prepare(Context context, Message msg, List<ChoiceItem> options, CustomSourceHandler customSourceHandler) {
        // A new native player is created on every call, using the shared lib loader when one has
        // been set.
        mediaPlayer = libLoader == null ? new IjkMediaPlayer() : new IjkMediaPlayer(libLoader);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The listener returns true for every native callback and does nothing else.
        mediaPlayer.setOnNativeInvokeListener(new IjkMediaPlayer.OnNativeInvokeListener() {

            @Override
            public boolean onNativeInvoke(int i, Bundle bundle) {
                return true;
            }
        });
        // msg.obj must be a VideoSource or the cast throws before the try block, so that error is
        // not caught here.
        VideoSource videoSource = (VideoSource) msg.obj;
        // The address to play is read from getTitle and used as the URL below.
        String url = videoSource.getTitle();
        try {
            if (CodecSupport.isMediaCodecEnabled()) {
                VideoLog.log("enable mediaCodec");
                //开启硬解码
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            }
            // With start-on-prepared at 0, the player does not start by itself once prepared;
            // start() has to be called.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            //这里表示开启了精确seek模式
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
            // fastseek is set together with accurate seek above.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
            //视频播放前的探测时间
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
            //清理DNS缓存
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
            // 开启音频变速，避免音调改变
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
            //User-Agent
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", AcceptLanguageUtil.getUserAgent());
            // A cacheable source goes through the cache handler only when one is given; otherwise
            // it falls through to the direct source selection below.
            if (videoSource.isCacheable() && customSourceHandler != null) {
                customSourceHandler.prepareSource(context, mediaPlayer, url, videoSource.getHeaders(), videoSource.getCacheFile());
            } else {
                // An empty URL skips scheme parsing and is passed unchanged to setDataSource with
                // the headers.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    // android.resource URIs are read through a ResourceDataSource, content URIs
                    // through a file descriptor, and all other schemes (such as http or file) go
                    // to the player as a plain URL with headers.
                    if ("android.resource".equals(uri.getScheme())) {
                        ResourceDataSource dataSource = ResourceDataSource.create(context, uri);
                        mediaPlayer.setDataSource(dataSource);
                    } else if ("content".equals(uri.getScheme())) {
                        setDataSourceFromUri(context, uri);
                    } else {
                        mediaPlayer.setDataSource(url, videoSource.getHeaders());
                    }
                } else
                    mediaPlayer.setDataSource(url, videoSource.getHeaders());
            }
            // Live sources are set to loop; others play once.
            mediaPlayer.setLooping(videoSource.isLive());
            // Speed is only set when it differs from the default 1.0 and is positive; for example
            // 1.5 is applied while 0, -1 or 1.0 leave the player's default.
            if (videoSource.getSpeed() != 1.0f && videoSource.getSpeed() > 0) {
                mediaPlayer.setSpeed(videoSource.getSpeed());
            }
            IjkMediaPlayer.native_setLogLevel(logLevel);
            // 播放器参数
            applyOptions(mediaPlayer, options);
        } catch (Exception e) {
            // Any failure in the steps above is only printed; the new player stays in mediaPlayer
            // with whatever was set before the exception.
            e.printStackTrace();
        }
    }

    /**
     * Opens the content URI read-only via the application's ContentResolver and hands its
     * descriptor to the player; errors are printed and leave no data source set.
     */
    private void setDataSourceFromUri(Context context, Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (null != parcelFileDescriptor) {
                mediaPlayer.setDataSource(parcelFileDescriptor.getFileDescriptor());
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // The descriptor is closed in finally, after setDataSource returns, whatever the
            // outcome.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void release() {
        try {
            if (mediaPlayer != null) {
                // The field keeps its reference after release, so the null checks in other methods
                // still see a player.
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public void setSurfaceFromMessage(Message msg) {
        // A null surface detaches the player's output but keeps the stored surface field; when
        // both message and player are null, the code falls through and the && below stops before
        // isValid is called.
        if (msg.obj == null && mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            return;
        }
        surface = (Surface) msg.obj;
        // The surface is stored even when no player exists or it is invalid, so releaseSurface can
        // still release it.
        if (mediaPlayer != null && surface.isValid()) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setMute(boolean mute) {
        if (mediaPlayer != null) {
            if (mute) {
                // 静音
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    @Override
    public void applySpeed(float speed, boolean soundTouch) {
        // Non-positive speeds are ignored entirely, including the soundtouch option.
        if (speed > 0) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.setSpeed(speed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (soundTouch) {
                // The soundtouch item is appended to the stored options list (created if absent)
                // and is not set on the current player here; repeated calls append duplicates.
                ChoiceItem speedItem = new ChoiceItem(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
                List<ChoiceItem> itemList = getOptions();
                if (itemList != null) {
                    itemList.add(speedItem);
                } else {
                    itemList = new ArrayList<>();
                    itemList.add(speedItem);
                }
                setOptions(itemList);
            }
        }
    }


    @Override
    public void setSpeed(float speed, boolean soundTouch) {
        // Unlike applySpeed, the speed is passed on without a range check and soundtouch is set on
        // the live player, as 1 or 0.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setSpeed(speed);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", (soundTouch) ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public long getTcpSpeed() {
        if (mediaPlayer != null) {
            return mediaPlayer.getTcpSpeed();
        }
        // 0 when no player has been prepared yet.
        return 0;
    }


    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public List<ChoiceItem> getOptions() {
        return options;
    }

    public void setOptions(List<ChoiceItem> options) {
        this.options = options;
    }

    /**
     * Each item is set under its id as category and its label as option name.
     */
    private void applyOptions(IjkMediaPlayer mediaPlayer, List<ChoiceItem> options) {
        if (options != null && options.size() > 0) {
            for (ChoiceItem item : options) {
                // 类型 0 为数值参数，其余为字符串参数
                if (item.getValueType() == 0) {
                    mediaPlayer.setOption(item.getId(), item.getLabel(), item.getIndex());
                } else {
                    mediaPlayer.setOption(item.getId(), item.getLabel(), item.getTextValue());
                }
            }
        }
    }
}
