package com.elnoren.mobile.webapp.ui;

/**
 * The common screen for a web-app page: opened with the page's WebViewerParams in the
 * "webViewerParams" extra (or loose "url", "title" and "extras" extras), shown by
 * WebAppViewerActivity's WebAppViewerFragment.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
