package app.notes;

import com.elnoren.document.Book;

import app.database.RowMapper;

/**
 * The local book table, keyed by ssid. Implemented over SQLite by com.elnoren.dao.SqliteBookDao,
 * which the bookshelf module binds to this interface.
 */
public interface BookDao {

    /**
     * Whether a book with this ssid is stored.
     */
    boolean exist(String ssid);

    /**
     * Whether a stored book already points at this local file.
     */
    boolean existPath(String path);

    /**
     * The stored book, or null when there is none.
     */
    Book getBook(String ssid);

    /**
     * The stored row of this ssid mapped by mapper, or null when there is none.
     */
    <T> T get(String ssid, RowMapper<T> mapper);

    /**
     * Inserts the book unless its ssid is already stored; true when a row was written.
     */
    boolean insertIfNotExist(Book book);

    /**
     * Writes the book's fields over the stored row of its ssid; true when a row changed.
     */
    boolean update(Book book);

    /**
     * Renames the stored book; true when a row changed.
     */
    boolean updateBookName(String ssid, String name);
}
