package app.course.agora.events;

/**
 * Posted on the EventBus when the lesson's watermark settings change, so the video pages redraw
 * their watermark.
 */
public class WatermarkEvent {
}
