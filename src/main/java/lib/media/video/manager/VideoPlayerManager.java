package lib.media.video.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.videoplayer.model.VideoItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放器全局设置和播放记录（按视频保存上次播放位置）
 */
public class VideoPlayerManager {

    private static final String PREFS_NAME = "video_play_record";

    public static VideoPlayerManager instance;

    public boolean savePlayRecord = false;
    // 已读取的播放记录
    public Map<String, Integer> recordCache = new HashMap<>();

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public boolean isSavePlayRecord() {
        return savePlayRecord;
    }

    public void setSavePlayRecord(boolean savePlayRecord) {
        this.savePlayRecord = savePlayRecord;
    }

    /**
     * 记录的键：优先用视频 puid，其次用名称
     */
    private String recordKey(VideoItem videoItem) {
        if (videoItem == null) {
            return null;
        }
        if (!TextUtils.isEmpty(videoItem.getPuid())) {
            return videoItem.getPuid();
        }
        return videoItem.getName();
    }

    /**
     * 保存播放位置，播放完成时（位置到达时长）清除记录
     */
    public void savePlayRecord(Context context, VideoItem videoItem, int position, int duration) {
        String key = recordKey(videoItem);
        if (TextUtils.isEmpty(key) || context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (duration > 0 && position >= duration) {
            prefs.edit().remove(key).apply();
            recordCache.remove(key);
        } else {
            prefs.edit().putInt(key, position).apply();
            recordCache.put(key, position);
        }
    }

    /**
     * 上次播放位置，没有记录时返回 -1
     */
    public int getPlayRecord(Context context, VideoItem videoItem) {
        String key = recordKey(videoItem);
        if (TextUtils.isEmpty(key) || context == null) {
            return -1;
        }
        Integer cached = recordCache.get(key);
        if (cached != null) {
            return cached;
        }
        int position = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, -1);
        recordCache.put(key, position);
        return position;
    }

    /**
     * 释放：清除内存中的播放记录
     */
    public void release() {
        recordCache.clear();
    }
}
