// Stand-in for the bookstore library's LibraryUtils, which is not available: only the member the
// app calls.
package shared.library.bookstore.util;

import com.gartetor.bookstore.document.OpdsLibraryInfo;

public class LibraryUtils {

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
