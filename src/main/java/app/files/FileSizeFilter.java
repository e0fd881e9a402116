/*
 * Accepts a UriFile whose length lies within inclusive optional bounds; a null file is rejected.
 */
package app.files;

import android.support.annotation.Nullable;

import com.elnoren.files.UriFile;

public class FileSizeFilter implements UriFileFilter {

    public long minSize;
    public long maxSize;

    public FileSizeFilter(long minSize, long maxSize) {
        // Any negative bound is stored as -1, meaning no bound: with (0, -5) a file of any length
        // passes.
        this.minSize = minSize >= 0 ? minSize : -1;
        this.maxSize = maxSize >= 0 ? maxSize : -1;
    }

    @Override
    public boolean accept(@Nullable UriFile file) {
        boolean conform = false;

        if (file != null) {
            conform = true;
            if (minSize != -1) {
                conform = file.length() >= minSize;
            }
            if (conform) {
                if (maxSize != -1) {
                    conform = file.length() <= maxSize;
                }
            }
        }

        return conform;
    }

}
