package app.record.event;

/**
 * Posted on the EventBus to ask a page that is recording to pause its recording.
 */
public class PauseRecordEvent {
}
