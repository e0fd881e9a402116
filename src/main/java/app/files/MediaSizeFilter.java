/*
 * Accepts a media row whose size lies within inclusive bounds, with a negative bound stored as -1
 * and ignored.
 */
package app.files;

import com.elnoren.files.MediaColumns;

public class MediaSizeFilter implements MediaColumnFilter {

    public long minSize;
    public long maxSize;

    public MediaSizeFilter(long minSize, long maxSize) {
        this.minSize = minSize >= 0 ? minSize : -1;
        this.maxSize = maxSize >= 0 ? maxSize : -1;
    }

    @Override
    public boolean accept(MediaColumns mediaColumns) {
        boolean conform = true;

        if (minSize != -1) {
            // With min 100 and max 100 only a size of exactly 100 passes; the max check runs only
            // if the min check passed.
            conform = mediaColumns.getSize() >= minSize;
        }
        if (conform) {
            if (maxSize != -1) {
                conform = mediaColumns.getSize() <= maxSize;
            }
        }

        return conform;
    }

}
