/*
 * Accepts a media row by the extension of its display name, compared case-insensitively with the
 * allowed array or, when that is null, the excluded array.
 */
package app.files;

import android.support.annotation.Nullable;

import com.elnoren.files.MediaColumns;

import java.util.Arrays;

public class MediaNameFilter implements MediaColumnFilter {

    public String[] allowedNames;
    public String[] excludedNames;

    public MediaNameFilter(@Nullable String[] allowedNames, @Nullable String[] excludedNames) {
        // The arrays are copied, so later changes to the caller's arrays do not affect the filter.
        this.allowedNames = allowedNames != null ? Arrays.copyOf(allowedNames, allowedNames.length) : null;
        this.excludedNames = excludedNames != null ? Arrays.copyOf(excludedNames, excludedNames.length) : null;
    }

    @Override
    public boolean accept(MediaColumns mediaColumns) {
        boolean conform = true;

        String extension = FileTypes.getExtension(mediaColumns.getDisplay_name());
        // Any non-null allowed array takes precedence, even an empty one, which then rejects every
        // row; ExtensionFilter instead treats an empty allow list as absent. A name without an
        // extension matches no entry.
        if (allowedNames != null) {
            conform = false;
            for (String allowedName : allowedNames) {
                if (allowedName.equalsIgnoreCase(extension)) {
                    conform = true;
                    break;
                }
            }
        } else if (excludedNames != null) {
            for (String excludedName : excludedNames) {
                if (excludedName.equalsIgnoreCase(extension)) {
                    conform = false;
                    break;
                }
            }
        }

        return conform;
    }

}
