package com.elnoren.mobile.fragment;

import android.support.v4.app.FragmentManager;

/**
 * What a list screen tells its load-state overlay: loading, failed (tap to retry) or done.
 */
public interface LoadSateCallback {

    /**
     * Shows the loading state with msg (null for the default text) and iconRes (0 for the
     * default spinner).
     */
    void loading(String msg, int iconRes);

    /**
     * Shows the failure state with msg (null for the retry prompt) and iconRes (0 for the default).
     */
    void loadFailed(String msg, int iconRes);

    /**
     * Loading finished: the overlay removes itself through fm.
     */
    void loadSuccess(FragmentManager fm);

    void setLoadingText(String loadingHint);
}
