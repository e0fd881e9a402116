package app.main.course.agora.event;

/**
 * Posted on the EventBus when the host closed or opened everyone's video.
 */
public class MuteAllVideoEvent {
}
