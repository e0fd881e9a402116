package d.app.feature.chat.event;

/**
 * Posted on the EventBus when a screen opens its smiley panel in place of the keyboard.
 */
public class ShowFacePanelEvent {
}
