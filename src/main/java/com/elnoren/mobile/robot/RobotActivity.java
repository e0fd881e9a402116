package com.elnoren.mobile.robot;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.mooc.course.net.api.ApiUrls;

/**
 * AI assistant (robot chat) page. Callers start it without extras; the chat page is then opened in
 * the app's web viewer, for the course in the optional "courseid" extra.
 */
public class RobotActivity extends WebAppViewerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getParcelableExtra("webViewerParams") == null
                && TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            String courseId = getIntent().getStringExtra("courseid");
            getIntent().putExtra("url", String.format(ApiUrls.robotChatUrl(), courseId == null ? "" : courseId));
        }
        super.onCreate(savedInstanceState);
    }
}
