package app.core.base.lifecycle.helper;

/**
 * Asked by the swipe-back handling of a screen whether the screen still has a page of its own to
 * go back to, before the swipe closes it.
 */
public interface BackPressListener {
    boolean canGoBack();
}
