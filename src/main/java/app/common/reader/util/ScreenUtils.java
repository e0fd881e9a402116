package app.common.reader.util;

import android.content.Context;

/**
 * Sizes on the reader's screen.
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
