package app.media.compose;

import android.support.annotation.NonNull;

/**
 * 压缩任务完成回调
 */
public interface TaskListener {
    /**
     * 完成回调
     *
     * @param self 完成的task自身
     */
    void onFinished(@NonNull ComposeTask self);
}
