/*
 * Accepts media whose size lies within optional inclusive bounds.
 */
package media.filter;

import com.elnoren.files.MediaColumns;

public class SizeMediaFilter implements MediaFilter {
    public long minSize;
    public long maxSize;

    // A negative bound is stored as -1 and means "no limit".
    public SizeMediaFilter(long minSize, long maxSize) {
        this.minSize = minSize < 0 ? -1 : minSize;
        this.maxSize = maxSize < 0 ? -1 : maxSize;
    }

    @Override
    public boolean matches(MediaColumns mediaColumns) {
        // Both bounds are inclusive: min 100 and max 100 accept only size 100.
        return (minSize == -1 || mediaColumns.getSize() >= minSize)
                && (maxSize == -1 || mediaColumns.getSize() <= maxSize);
    }
}
