package app.main.course.agora.events;

/**
 * Posted on the EventBus when one member's status changed; uid is the member's RTC uid.
 */
public class UserStatusEvent {
    public int uid;

    public UserStatusEvent(int uid) {
        this.uid = uid;
    }
}
