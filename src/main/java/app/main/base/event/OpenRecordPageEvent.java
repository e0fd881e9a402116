package app.main.base.event;

/**
 * Posted on the EventBus to ask the open audio record protocol to show its record page again.
 */
public class OpenRecordPageEvent {
}
