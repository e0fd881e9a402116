package app.media.compose;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 压缩任务抽象类
 */
public abstract class ComposeTask {
    /**
     * 任务名
     */
    public String name;

    /**
     * 设置任务名
     *
     * @param name 任务名
     */
    public void setName(@Nullable String name) {
        // Names are used by ComposerRegistry.findTask to look tasks up in the shared queue.
        this.name = name;
    }

    /**
     * 获取当前任务名
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * 设置监听器
     *
     * @param listener 完成回调
     */
    public abstract void setListener(@NonNull TaskListener listener);

    /**
     * 当前任务是否处于运行中
     *
     * @return 是否运行中
     */
    public abstract boolean isRunning();

    /**
     * 开始
     */
    public abstract void start();

    /**
     * 取消
     */
    public abstract void cancel();
}
