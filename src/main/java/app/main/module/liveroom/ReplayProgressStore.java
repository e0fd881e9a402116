package app.main.module.liveroom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 直播回看进度的本地存储：按直播 id 保存播放位置和任务点是否已完成
 */
public class ReplayProgressStore {
    private static final String PREFS_NAME = "live_replay_progress";
    private static final String KEY_POSITION = "position_";
    private static final String KEY_FINISHED = "finished_";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePosition(Context context, String liveId, long position) {
        prefs(context).edit().putLong(KEY_POSITION + liveId, position).apply();
    }

    public static long getPosition(Context context, String liveId) {
        return prefs(context).getLong(KEY_POSITION + liveId, 0L);
    }

    public static void setFinished(Context context, String liveId, boolean finished) {
        prefs(context).edit().putBoolean(KEY_FINISHED + liveId, finished).apply();
    }

    public static boolean isFinished(Context context, String liveId) {
        return prefs(context).getBoolean(KEY_FINISHED + liveId, false);
    }
}
