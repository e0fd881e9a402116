/*
 * Decides whether a UriFile passes by the extension of its name, matched case-insensitively
 * against an allow list or, when that list is empty, an exclude list. Directories always pass, and
 * with both lists empty every file passes.
 */
package app.files;

import android.support.annotation.Nullable;

import com.elnoren.files.UriFile;

import java.util.ArrayList;
import java.util.List;

public class ExtensionFilter implements UriFileFilter {

    public List<String> allowedExtensions;
    public List<String> excludedExtensions;

    public ExtensionFilter(List<String> allowedExtensions, List<String> excludedExtensions) {
        // Null lists become empty ones, so accept never meets null and an empty allow list means
        // no allow rule.
        this.allowedExtensions = allowedExtensions == null ? new ArrayList<>()
                : allowedExtensions;
        this.excludedExtensions = excludedExtensions == null ? new ArrayList<>()
                : excludedExtensions;
    }

    @Override
    public boolean accept(@Nullable UriFile file) {
        if (file.isDirectory()) {
            return true;
        }
        String extension = FileTypes.getExtension(file.getName());
        // A non-empty allow list wins and the exclude list is then ignored. A name without an
        // extension gives null, which matches nothing, so "README" is rejected here but accepted
        // by the exclude branch.
        if (!allowedExtensions.isEmpty()) {
            boolean found = false;
            for (String allowedExtension : allowedExtensions) {
                if (allowedExtension.equalsIgnoreCase(extension)) {
                    found = true;
                    break;
                }
            }
            return found;
        } else if (!excludedExtensions.isEmpty()) {
            boolean found = false;
            for (String excludedExtension : excludedExtensions) {
                if (excludedExtension.equalsIgnoreCase(extension)) {
                    found = true;
                    break;
                }
            }
            return !found;
        }

        return true;
    }

}
