package media.filter;

import com.elnoren.android.provider.columns.MediaColumns;

/**
 * Predicate deciding whether a media row is kept.
 */
public interface MediaFilter {
    boolean matches(MediaColumns mediaColumns);
}
