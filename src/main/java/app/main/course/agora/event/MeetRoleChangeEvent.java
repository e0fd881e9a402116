package app.main.course.agora.event;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

/**
 * Posted on the EventBus when a member's role in the meeting changed.
 */
public class MeetRoleChangeEvent {
    public String puid;
    public MeetRole role;

    public MeetRoleChangeEvent(String puid, MeetRole role) {
        this.puid = puid;
        this.role = role;
    }

    public String getPuid() {
        return puid;
    }

    public MeetRole getRole() {
        return role;
    }
}
