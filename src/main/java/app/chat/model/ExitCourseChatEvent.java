/*
 * Event carrying one course chat info object, readable through getInfo.
 */
package app.chat.model;

import com.elnoren.mobile.chat.ChatCourseInfo;

public class ExitCourseChatEvent {
    public ChatCourseInfo info;

    public ExitCourseChatEvent(ChatCourseInfo info) {
        this.info = info;
    }

    public ChatCourseInfo getInfo() {
        return info;
    }

    @Override
    public String toString() {
        // Example output: "ExitCourseChatEvent{info=courseid:1 ;classid:2}", or
        // "ExitCourseChatEvent{info=null}" when info is null.
        final StringBuilder sb = new StringBuilder("ExitCourseChatEvent{");
        sb.append("info=").append(info == null ? "null" : ("courseid:" + info.courseid + " ;classid:" + info.classid));
        sb.append('}');
        return sb.toString();
    }
}
