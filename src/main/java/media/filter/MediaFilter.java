/*
 * Decides whether one media row, given as MediaColumns, is accepted.
 */
package media.filter;

import com.elnoren.files.MediaColumns;

public interface MediaFilter {
    boolean matches(MediaColumns mediaColumns);
}
