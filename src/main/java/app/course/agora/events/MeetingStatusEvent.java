package app.course.agora.events;

/**
 * Posted on the EventBus when the status of a meeting changes; the web page that joined the
 * meeting with this id is told through its protocol.
 */
public class MeetingStatusEvent {

    public String meetingId;

    public MeetingStatusEvent(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingId() {
        return meetingId;
    }
}
