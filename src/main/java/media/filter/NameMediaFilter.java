/*
 * Accepts or rejects media by the extension of its display name, compared without regard to case
 * against an include list or an exclude list. If both lists are given, only the include list is
 * checked.
 */
package media.filter;

import android.support.annotation.Nullable;

import com.elnoren.files.MediaColumns;

import app.file.util.FileTypes;

import java.util.Arrays;

public class NameMediaFilter implements MediaFilter {
    public String[] includeNames;
    public String[] excludeNames;

    public NameMediaFilter(@Nullable String[] includeNames, @Nullable String[] excludeNames) {
        // Copies the arrays so later changes to the caller's arrays do not alter the filter.
        this.includeNames = includeNames == null ? null : Arrays.copyOf(includeNames, includeNames.length);
        this.excludeNames = excludeNames == null ? null : Arrays.copyOf(excludeNames, excludeNames.length);
    }

    // An include list takes precedence; the exclude list is only consulted when no include list is set.
    @Override
    public boolean matches(MediaColumns mediaColumns) {
        // Example: extension "JPG" matches an include entry "jpg" because the comparison ignores
        // case.
        String ext = FileTypes.getExtension(mediaColumns.getDisplay_name());

        // A non-null but empty include array matches nothing.
        if (includeNames != null) {
            boolean contains = false;

            for (String include : includeNames) {
                if (include.equalsIgnoreCase(ext)) {
                    contains = true;
                    break;
                }
            }

            return contains;
        }

        if (excludeNames != null) {
            boolean contains = false;

            for (String exclude : excludeNames) {
                if (exclude.equalsIgnoreCase(ext)) {
                    contains = true;
                    break;
                }
            }

            return !contains;
        }

        return true;
    }
}
