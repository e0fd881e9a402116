package media.cache;

import android.content.Context;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 边播边缓存的数据源处理
 */
public interface CustomSourceHandler {

    /**
     * 为播放器设置经过缓存的数据源
     */
    void prepareSource(Context context, IMediaPlayer mediaPlayer, String url, Map<String, String> headers, File cacheDir);

    /**
     * 地址是否已经缓存完成
     */
    boolean isCached(Context context, File cacheDir, String url);

    /**
     * 当前播放的数据源是否来自缓存
     */
    boolean hadCached();

    void release();
}
