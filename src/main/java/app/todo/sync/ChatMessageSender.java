package app.todo.sync;

import android.content.Context;
import android.os.Bundle;

import app.base.lifecycle.ActivityLauncher;

/**
 * Entry points into the schedule (日程) screens.
 */
public class ChatMessageSender {

    /**
     * Opens the schedule list (ScheduleFragment) as a screen of its own.
     */
    public static void openSchedule(Context context) {
        ActivityLauncher.start(context, ScheduleFragment.class, new Bundle());
    }
}
