package app.main.mobile.net;

import com.gartetor.document.BookDetailUrlInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import app.util2.HttpUtils2;

/**
 * Blocking fetches of the book services; call off the main thread.
 */
public class HttpFetcher {

    /**
     * Loads the book detail at url and adds each entry with its "epuburl" and "downurl" to
     * infoList. The answer is either one object or an array of them. Returns the response text,
     * or null when the request failed.
     */
    public static String fetchUrlInfo(String url, List<BookDetailUrlInfo> infoList) {
        String body = HttpUtils2.get(url);
        if (body == null) {
            return null;
        }
        try {
            String text = body.trim();
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        infoList.add(parseUrlInfo(item));
                    }
                }
            } else if (text.startsWith("{")) {
                infoList.add(parseUrlInfo(new JSONObject(text)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    private static BookDetailUrlInfo parseUrlInfo(JSONObject item) {
        BookDetailUrlInfo info = new BookDetailUrlInfo();
        info.setEpuburl(item.optString("epuburl", null));
        info.setDownurl(item.optString("downurl", null));
        return info;
    }
}
