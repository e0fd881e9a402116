package app.course.agora.events;

/**
 * Posted on the EventBus when the host mutes or unmutes the whole room.
 */
public class MuteAllVoiceEvent {
}
