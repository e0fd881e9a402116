package app.core.mobile.webapp;

import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.google.gson.JsonParseException;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;

/**
 * Reads the JSON that pages, chat commands and app links send for a web page or a book. The field
 * names of the JSON are the field names of {@link WebViewerParams} and {@link Book}.
 */
public class WebViewerParamsParser {

    /**
     * @return the params of the page, or null when the text is empty or no JSON object
     */
    public static WebViewerParams parse(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, WebViewerParams.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static WebViewerParams parseParams(String json) {
        return parse(json);
    }

    /**
     * @return the book described by the JSON, or null when the text is empty or no JSON object
     */
    public static Book parseBook(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, Book.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
