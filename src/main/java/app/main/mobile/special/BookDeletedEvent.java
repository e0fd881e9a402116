package app.main.mobile.special;

/**
 * Posted on the event bus when the local files of a book or special package were deleted; key
 * names it (its kid or enclosure).
 */
public class BookDeletedEvent {

    private final String key;

    public BookDeletedEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
