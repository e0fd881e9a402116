package app.insets;

/**
 * Marks a host screen that holds the app's pages in its own container, so a FragmentHubHolder
 * that also implements it shows a new page inside itself instead of starting another activity.
 */
public interface ContainerInterface {
}
