package app.main.course.agora.event;

/**
 * Posted on the EventBus when the meeting's waiting room was turned on or off.
 */
public class WaitRoomEvent {
}
