package app.notes;

import com.elnoren.document.Classify;

/**
 * The categories of the bookshelf, keyed by uuid. Implemented over SQLite by
 * com.elnoren.bookshelf.dao.ClassifyDao.
 */
public interface ClassifyDataSource {

    /**
     * The category of this uuid, or null when there is none.
     */
    Classify get(String uuid);
}
