package app.main.core.channel;

/**
 * Loads the content of a page once it is shown; cancel stops a load still running.
 */
public interface PageLoader {

    void load();

    void cancel();
}
