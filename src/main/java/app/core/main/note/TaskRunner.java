package app.core.main.note;

import android.app.Activity;
import android.os.Bundle;

import group.topic.detail.ForwardListener;

/**
 * A note task of a picker screen: it keeps the screen, the screen's arguments and the listener
 * that is told the task's progress.
 */
public class TaskRunner {

    public final Activity activity;
    public final Bundle arguments;
    public ForwardListener callback;

    public TaskRunner(Activity activity, Bundle arguments) {
        this.activity = activity;
        this.arguments = arguments;
    }

    public void setCallback(ForwardListener callback) {
        this.callback = callback;
    }
}
