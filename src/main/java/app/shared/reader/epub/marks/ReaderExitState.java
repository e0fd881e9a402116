package app.shared.reader.epub.marks;

/**
 * Whether the epub reader is being left, so work that would reopen it is not started.
 */
public class ReaderExitState {

    private static ReaderExitState instance;

    private volatile boolean exiting;

    public static synchronized ReaderExitState getInstance() {
        if (instance == null) {
            instance = new ReaderExitState();
        }
        return instance;
    }

    public boolean isExiting() {
        return exiting;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }
}
