/*
 * Builds a display path by walking up through readable parents.
 */
package app.files;

import java.io.File;

/** A path formatter. */
public class PathFormatter {
    public static String buildPath(File file) {
        StringBuilder builder = new StringBuilder();
        do {
            // A name is added only when its parent is readable: a fully readable /a/b gives
            // "/a/b", and an unreadable parent gives "/".
            if (file.getParentFile() != null && file.getParentFile().canRead())
                builder.insert(0, file.getName()).insert(0, "/");
            else if (builder.length() == 0)
                builder.insert(0, "/");
            file = file.getParentFile();
        } while (file != null && file.canRead());
        return builder.toString();
    }
}
