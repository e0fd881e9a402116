package app.notes;

import com.elnoren.document.Book;

import java.util.List;

/**
 * The books on the user's shelf, keyed by ssid, with their order, protocol and download state.
 * Implemented by com.elnoren.dao.SqliteShelfDao and app.book.repository.BookRepositoryImpl.
 */
public interface ShelfDao {

    boolean isExist(String ssid);

    /**
     * Every book on the shelf, in shelf order.
     */
    List<Book> getAllshelfbooks();

    /**
     * Puts the book on the shelf; true when a row was written.
     */
    boolean insert(Book book);

    /**
     * Puts the "add book" placeholder on the shelf.
     */
    boolean insertShelfAddBook(Book book);

    /**
     * Takes the book off the shelf; true when a row was removed.
     */
    boolean delete(String ssid);

    boolean updateOrder(String ssid, int order);

    boolean updateBookProtocol(String ssid, String bookProtocol);

    /**
     * Sets the download state of the book: 0 not downloaded, 1 completed, 2 downloading.
     */
    boolean updateCompletedFlag(String ssid, int completed);

    /**
     * Marks the book completed, with the time its download ended.
     */
    boolean updateCompletedFlag(String ssid, long downloadTime);

    /**
     * Marks the book completed.
     */
    boolean updateCompletedFlag(String ssid);
}
