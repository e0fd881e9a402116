package attachment.manager;

/**
 * Receives a course's new live status as a handle, which may be null.
 */
public interface LiveListener {

    void onLiveStatusChanged(ChatCourseHandle handle);
}
