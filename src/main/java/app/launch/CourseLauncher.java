package app.launch;

import android.content.Context;
import android.os.Bundle;

import app.base.lifecycle.ActivityLauncher;

/**
 * Opens my course list (我的课程) as a screen of its own.
 */
public class CourseLauncher {

    /**
     * mode is handed to the course list unchanged: 0 lists my courses to open them.
     */
    public static void start(Context context, int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        ActivityLauncher.start(context, ChapterPickerActivity.class, args);
    }
}
