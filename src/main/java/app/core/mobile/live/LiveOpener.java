package app.core.mobile.live;

import android.content.Context;

import app.live.push.LiveLauncher;

/**
 * Opens a live or its replay from the live description (the JSON of its LiveParams) of a task.
 */
public class LiveOpener {

    public static void openLive(Context context, String liveParamsJson, String title) {
        LiveLauncher.openLiveFromJson(context, liveParamsJson, title);
    }

    /**
     * Replays ask for the live's password when it has one.
     */
    public static void openReplay(Context context, String liveParamsJson, String title) {
        LiveLauncher.openReplayFromJson(context, liveParamsJson, title, true);
    }
}
