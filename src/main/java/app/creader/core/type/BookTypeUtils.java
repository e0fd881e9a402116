package app.creader.core.type;

import com.elnoren.router.reader.bean.BookFormat;

/**
 * Maps a reader book format to the app's book type numbers, the ones BookPathUtils and
 * Book.mimeType use: 0 pdz, 1 epub, 2 pdf, 3 pdg, 4 txt, 5 pdzx.
 */
public class BookTypeUtils {

    public static final int TYPE_UNKNOWN = -1;

    /**
     * A null or unknown format gives TYPE_UNKNOWN.
     */
    public static int getBookType(BookFormat format) {
        if (format == null) {
            return TYPE_UNKNOWN;
        }
        if (format.isPdz()) {
            return 0;
        } else if (format.isEpub()) {
            return 1;
        } else if (format.isPdf()) {
            return 2;
        } else if (format.isPdg()) {
            return 3;
        } else if (format.isTxt()) {
            return 4;
        } else if (format.isPdzx()) {
            return 5;
        }
        return TYPE_UNKNOWN;
    }
}
