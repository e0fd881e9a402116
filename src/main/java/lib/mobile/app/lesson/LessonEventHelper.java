package lib.mobile.app.lesson;

/**
 * Lesson room events handed to a screen.
 */
public class LessonEventHelper {

    /**
     * Receiver of the lesson room events; the lesson room keeps one but registers no events.
     */
    public interface Callback {
    }
}
