package app.event;

import android.content.Context;

/**
 * Posted on the EventBus for the screen given as context; a search screen that receives it for
 * itself saves the keyword typed into its search box.
 */
public class ChatRefreshEvent {

    public Context context;

    public ChatRefreshEvent(Context context) {
        this.context = context;
    }
}
