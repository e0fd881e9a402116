package app.library.api.parser;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import app.main.mobile.net.HttpFetcher;

/**
 * Reads the book detail service: its reading links go to the list, the book's title, ISBN and
 * cover ("title", "isbn", "coverUrl" of the first entry) to the search result. Blocking; call off
 * the main thread.
 */
public class BookDetailParser {

    /**
     * Returns the response text, or null when the request failed.
     */
    public static String parseDetail(String url, List<BookDetailUrlInfo> detailList, SearchResultInfo searchResult) {
        String body = HttpFetcher.fetchUrlInfo(url, detailList);
        if (body == null || searchResult == null) {
            return body;
        }
        try {
            String text = body.trim();
            JSONObject item = null;
            if (text.startsWith("[")) {
                item = new JSONArray(text).optJSONObject(0);
            } else if (text.startsWith("{")) {
                item = new JSONObject(text);
            }
            if (item != null) {
                searchResult.setTitle(item.optString("title", null));
                searchResult.setIsbn(item.optString("isbn", null));
                searchResult.setCoverUrl(item.optString("coverUrl", null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
