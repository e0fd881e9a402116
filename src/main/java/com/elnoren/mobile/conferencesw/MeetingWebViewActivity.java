package com.elnoren.mobile.conferencesw;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The web pages of a running lesson (settings, group talk, member tools). It is the app's web
 * viewer, taking the same "webViewerParams" extra, kept as its own screen so the lesson room
 * can bring it to front and get its result.
 */
public class MeetingWebViewActivity extends WebAppViewerActivity {
}
