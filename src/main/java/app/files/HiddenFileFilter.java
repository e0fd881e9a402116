/*
 * Accepts a file when showAll is set, or when the file is non-null, has a name, and that name does
 * not start with a dot.
 */
package app.files;

import android.support.annotation.Nullable;

import com.elnoren.files.UriFile;

public class HiddenFileFilter implements UriFileFilter {
    public boolean showAll;

    public HiddenFileFilter(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public boolean accept(@Nullable UriFile uriFile) {
        return showAll || (uriFile != null && uriFile.getName() != null && !uriFile.getName().startsWith("."));
    }
}
