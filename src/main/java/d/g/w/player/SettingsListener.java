package d.g.w.player;

import android.content.Context;

public interface SettingsListener {

    /**
     * 更新设置
     *
     * @param mode  播放模式
     * @param speed 播放速度
     */
    void onUpdate(int mode, int speed);

    /**
     * Notification点击回调
     *
     * @param flag    标示
     */
    void onNotify(Context context, int flag);
}
