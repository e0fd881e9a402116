package app.util;

import android.view.View;

public class ViewFader {

    /**
     * Resets alpha to 0 first, so the view always fades from fully transparent, even if it was
     * already visible.
     */
    public static void fadeIn(View view) {
        view.setAlpha(0f);
        view.animate()
            .alpha(1f)
            .setDuration(view.getResources().getInteger(android.R.integer.config_mediumAnimTime))
            .start();
    }
}
