/*
 * Tracks live-status listeners per chat course and reads a course's live parameters and status.
 * The implementation returns null from both read methods when the course lacks them.
 */
package attachment.manager;

import com.elnoren.mobile.attachment.model.AttChatCourse;

public interface LiveManager {

    void addLiveListener(AttChatCourse liveInfoWithStatus, LiveListener listener);

    void removeLiveListener(LiveListener listener);

    LiveInfo getLiveParamsInfo(AttChatCourse liveInfo);

    ChatCourseHandle getLiveStatus(AttChatCourse liveInfo);

    ChatCourseHandle getDefaultLiveStatus();
}
