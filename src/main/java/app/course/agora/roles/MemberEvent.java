package app.course.agora.roles;

/**
 * A room member an event is about: the member's user id and the room it happened in.
 */
public class MemberEvent {
    public String userId;
    public String roomId;

    public MemberEvent(String userId, String roomId) {
        this.userId = userId;
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }
}
