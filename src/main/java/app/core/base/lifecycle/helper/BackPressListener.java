package app.core.base.lifecycle.helper;

/**
 * Asked by the swipe-back handling of a screen before the swipe closes it; true keeps the screen
 * open, e.g. while it still has a page of its own to go back to.
 */
public interface BackPressListener {
    boolean interceptsSwipeBack();
}
