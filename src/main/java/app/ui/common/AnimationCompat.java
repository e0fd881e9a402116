/*
 * Posts a runnable to run on the view's next animation frame through View.postOnAnimation.
 */
package app.ui.common;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 *  触发动画产生原生兼容
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AnimationCompat {

    public static void postOnAnimation(View view, Runnable run) {
        view.postOnAnimation(run);
    }

}
