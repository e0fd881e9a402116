package com.elnoren.mobile.study.course;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The web page that asks the user to pass a security check, opened by VerifyDispatcher with its
 * WebViewerParams in the "webViewerParams" extra. The page reports success through
 * CLIENT_UNLOCK_SAFE_FILTER (UnlockSafeFilterProtocol), which notifies the waiting listeners and
 * closes this screen.
 */
public class VerifyWebActivity extends WebAppViewerActivity {

    @Override
    public void onDestroy() {
        // Leaving the page, whether verified or not, lets the next error open a new one.
        VerificationHelper.getInstance().setEnabled(false);
        super.onDestroy();
    }
}
