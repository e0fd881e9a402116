package app.notes;

import java.util.List;

/**
 * The books the user opened recently, keyed by ssid. Implemented by
 * app.book.data.SearchHistoryStore.
 */
public interface SearchHistoryDao {

    /**
     * The ssids of the latest records of the given type, newest first, at most limit of them.
     */
    List<String> query(int limit, int type);

    /**
     * Removes every record of the book; true when a row was removed.
     */
    boolean delete(String ssid);
}
