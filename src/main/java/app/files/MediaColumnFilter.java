/*
 * Predicate on a queried media row; returning true keeps the row.
 */
package app.files;

import com.elnoren.files.MediaColumns;

public interface MediaColumnFilter {
    boolean accept(MediaColumns mediaColumns);
}
