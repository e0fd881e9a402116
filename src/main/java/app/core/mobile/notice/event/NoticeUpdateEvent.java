package app.core.mobile.notice.event;

/**
 * Posted on the EventBus after a notice was sent or changed; noticeId is the notice it answers (0
 * for a new notice).
 */
public class NoticeUpdateEvent {
    public int noticeId;

    public NoticeUpdateEvent(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getNoticeId() {
        return noticeId;
    }
}
