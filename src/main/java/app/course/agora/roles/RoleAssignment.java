package app.course.agora.roles;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

/**
 * The role a teacher of the lesson holds, keyed by the teacher's puid.
 */
public class RoleAssignment {
    public String puid;
    public MeetRole role;

    public String getPuid() {
        return puid;
    }

    /**
     * The course's teacher list names the teacher by user id, which is the puid.
     */
    public void setUserId(String userId) {
        this.puid = userId;
    }

    public MeetRole getRole() {
        return role;
    }

    public void setRole(MeetRole role) {
        this.role = role;
    }
}
