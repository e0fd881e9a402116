package app.core.audio.support;

/**
 * 听书播放的常量
 */
public class AudioConstants {

    /**
     * 播放的集数变了；extra: seriesId, seriesName, audioId, episode
     */
    public static final String ACTION_EPISODE_CHANGED = "com.elnoren.mobile.action.AUDIO_EPISODE_CHANGED";

    /**
     * 每次从服务器取的集数
     */
    public static final int PAGE_SIZE = 50;
}
