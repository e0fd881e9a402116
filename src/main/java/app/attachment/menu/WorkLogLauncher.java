package app.attachment.menu;

import android.content.Context;

import app.web.WebLauncher;

/**
 * Opens the work-log (工作日志) list, which is a web page.
 */
public class WorkLogLauncher {

    public static final String WORK_LOG_TITLE = "工作日志";
    public static final String WORK_LOG_URL = "https://apps.learning.example/mobile/worklogs";

    public static void start(Context context) {
        WebLauncher.open(context, WORK_LOG_TITLE, WORK_LOG_URL);
    }
}
