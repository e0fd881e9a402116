/*
 * Builds ComposerManager instances that all share one static ComposeQueue, so compose tasks
 * created from any activity, fragment or context go through the same one-at-a-time queue, and
 * finds tasks in that queue by name.
 */
package app.media.compose;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.android.media.composer.ComposerManager;

import java.util.Objects;

/**
 * 压缩器注册管理
 */
public class ComposerRegistry {
    /**
     * 媒体压缩本地目录名
     */
    public static final String COMPOSER_DIR = "composer";
    /**
     * 任务队列
     */
    public static final ComposeQueue QUEUE = new ComposeQueue();

    /**
     * 创建{@link ComposerManager}
     */
    public static ComposerManager create(@NonNull AppCompatActivity activity) {
        return new ComposerManager(activity, activity, QUEUE);
    }

    /**
     * 创建{@link ComposerManager}
     */
    public static ComposerManager create(@NonNull Fragment fragment) {
        return new ComposerManager(fragment.requireContext(), fragment, QUEUE);
    }

    /**
     * 创建{@link ComposerManager}
     */
    public static ComposerManager create(@NonNull Context context) {
        // A context that is not a LifecycleOwner is passed on with a null owner.
        LifecycleOwner lifecycleOwner = null;
        if (context instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) context;
        }
        return new ComposerManager(context, lifecycleOwner, QUEUE);
    }

    /**
     * 通过任务名搜索任务
     *
     * @param name 任务名
     */
    @Nullable
    public static ComposeTask findTask(@NonNull String name) {
        // A null name returns null without scanning.
        if (name != null) {
            // Iterating the copy-on-write list reads a snapshot, so concurrent adds or removes do
            // not disturb the scan. The first task whose name equals the argument is returned, and
            // tasks with a null name never match.
            for (final ComposeTask task : QUEUE.tasks) {
                if (Objects.equals(task.getName(), name)) return task;
            }
        }
        return null;
    }
}
