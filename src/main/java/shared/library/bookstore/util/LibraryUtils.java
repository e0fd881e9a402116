package shared.library.bookstore.util;

import com.gartetor.bookstore.document.OpdsLibraryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The OPDS libraries built into the app and what a library offers for searching.
 */
public class LibraryUtils {

    /** the built-in libraries, which can't be deleted */
    public static final List<OpdsLibraryInfo> PRESET_LIBRARIES = new ArrayList<>();

    /**
     * The index of the library among the built-in ones, matched by url; -1 when it is not built in.
     */
    public static int findLibraryIndex(OpdsLibraryInfo lib) {
        if (lib == null || lib.getUrl() == null) {
            return -1;
        }
        for (int i = 0; i < PRESET_LIBRARIES.size(); i++) {
            if (lib.getUrl().equals(PRESET_LIBRARIES.get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The number of search channels the library offers; 0 for no library or none.
     */
    public static int countSearchChannels(OpdsLibraryInfo lib) {
        if (lib == null || lib.getSearchChannels() == null) {
            return 0;
        }
        return lib.getSearchChannels().size();
    }
}
