package app.chat.popup.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The chat room's own event bus, apart from the default one: it carries the text-selection
 * events (SelectTextEvent) between the message popups, the footer and the selectable texts.
 */
public class ChatEventBus {

    private static volatile EventBus instance;

    public static EventBus getDefault() {
        if (instance == null) {
            synchronized (ChatEventBus.class) {
                if (instance == null) {
                    instance = EventBus.builder().build();
                }
            }
        }
        return instance;
    }

    public static EventBus getInstance() {
        return getDefault();
    }
}
