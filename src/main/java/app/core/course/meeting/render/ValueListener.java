package app.core.course.meeting.render;

/**
 * Hears a value that changes over time: onChanged with each new value, onReset when the value is
 * dropped (its last value is given).
 */
public interface ValueListener<T> {

    void onChanged(T value);

    void onReset(T value);
}
