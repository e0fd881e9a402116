package app.video.player.widget;

import android.support.annotation.NonNull;

/**
 * 带类型的列表项
 */
public interface UriPathResolver {

    @NonNull
    StudyLauncher getItemType_();
}
