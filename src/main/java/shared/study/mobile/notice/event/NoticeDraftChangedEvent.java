package shared.study.mobile.notice.event;

/**
 * Posted on the EventBus after a notice draft was deleted, so that draft lists load again.
 */
public class NoticeDraftChangedEvent {
}
