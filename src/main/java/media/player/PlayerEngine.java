package media.player;

import android.content.Context;
import android.os.Message;

import media.cache.CustomSourceHandler;
import media.model.ChoiceItem;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放内核接口
 */
public interface PlayerEngine {

    IMediaPlayer getMediaPlayer();

    /**
     * 初始化播放内核，msg.obj 为 VideoSource
     */
    void prepare(Context context, Message msg, List<ChoiceItem> options, CustomSourceHandler customSourceHandler);

    /**
     * 设置渲染，msg.obj 为 Surface
     */
    void setSurfaceFromMessage(Message msg);

    void setMute(boolean mute);

    void release();

    void releaseSurface();

    int getBufferPercent();

    long getTcpSpeed();

    void setSpeed(float speed, boolean soundTouch);

    void applySpeed(float speed, boolean soundTouch);

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void start();

    void stop();

    void pause();

    int getVideoSarNum();

    int getVideoSarDen();

    boolean isSeekable();

    void seekTo(long time);

    long getCurrentPosition();

    long getDuration();
}
