package lib.media.video.api.listener;

import android.view.View;

/**
 * 全屏锁屏按钮点击回调
 */
public interface LockClickListener {

    void onClick(View view, boolean lock);
}
