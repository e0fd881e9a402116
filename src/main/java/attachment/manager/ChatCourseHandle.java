package attachment.manager;

/**
 * Read-only view of a chat course's live status, so attachment views need not depend on the live
 * status class.
 */
public interface ChatCourseHandle {

    /**
     * Untyped so callers need not depend on the live status class.
     */
    Object getStatus();

    int getIsDelete();

    int getIfReview();

    int getForward();

    int getReviewCount();

    int getReward();

    /**
     * -1 when there is no status.
     */
    int getLiveStatusCode();
}
