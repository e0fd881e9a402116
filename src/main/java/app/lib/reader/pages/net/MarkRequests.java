package app.lib.reader.pages.net;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Requests of the reader's mark service.
 */
public class MarkRequests {

    // path inferred: the page marks (notes) of one book, paged by lastValue.
    public static final String PAGE_MARK_LIST_URL = "https://apps.learning.example/reader/mark/list";

    /**
     * One page of the user's marks of the book, after the cursor fromValue (empty for the first
     * page).
     */
    public static Request build(String puid, String bookKey, String fromValue, int pageSize) {
        HttpUrl url = HttpUrl.parse(PAGE_MARK_LIST_URL).newBuilder()
                .addQueryParameter("puid", puid)
                .addQueryParameter("bookKey", bookKey)
                .addQueryParameter("lastValue", fromValue == null ? "" : fromValue)
                .addQueryParameter("pageSize", String.valueOf(pageSize))
                .build();
        return new Request.Builder().url(url).get().build();
    }
}
