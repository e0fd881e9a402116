package app.core.mobile.notice.event;

/**
 * Posted on the EventBus after a notice was sent, so that notice lists load again.
 */
public class NoticeRefreshEvent {
}
