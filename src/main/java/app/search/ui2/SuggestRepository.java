/*
 * Fetches suggestion words for a keyword from a suggestion endpoint through one lazily created
 * shared instance. fetchSuggestions builds the full request URL and a Retrofit service whose
 * parser turns the JSON reply into a string list. The list is delivered as LiveData of Resource2.
 */
package app.search.ui2;

import android.arch.lifecycle.LiveData;

import app.home.api.HomeApi;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.util2.StringUtils3;
import app.net.ApiClient;
import app.net.Resource2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestRepository {
    public static volatile SuggestRepository instance;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static SuggestRepository getInstance() {
        if (instance == null) {
            synchronized (SuggestRepository.class) {
                if (instance == null) {
                    instance = new SuggestRepository();
                }
            }
        }
        return instance;
    }

    public static List parseSuggestions(String data) {
        return parseSuggestionList(data);
    }

    /**
     * Example: {"values": ["ab", "abc"]} gives [ab, abc]. Empty input gives an empty list. A
     * missing values array or malformed JSON is caught inside the try and also gives an empty
     * list.
     */
    public static List<String> parseSuggestionList(String data) {
        List<String> urlList = new ArrayList<>();
        String url;
        try {
            if (!StringUtils3.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                JSONArray urlArray = json.optJSONArray("values");
                for (int i = 0; i < urlArray.length(); i++) {
                    url = urlArray.getString(i);
                    urlList.add(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlList;
    }

    // Percent-encodes the keyword for use as a query parameter value
    private static String encodeKeyword(String keyword) {
        if (keyword == null) {
            return null;
        }
        try {
            // Java always supports UTF-8, so the raw-keyword fallback is not expected to run.
            return URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return keyword;
        }
    }

    public LiveData<Resource2<List<String>>> fetchSuggestions(String keyword) {
        long time = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        sb.append("https://suggest.example/swjson.jsp?");
        // A null keyword stays null, and StringBuffer appends it as the text null.
        sb.append("sw=").append(encodeKeyword(keyword));
        // The current time in milliseconds makes each request URL distinct.
        sb.append("&t=").append(time);
        sb.append("&type=1");

        // A new builder and a new service are created on every call.
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<List<String>>() {
                    @Override
                    public List<String> parse(ResponseBody responseBody) throws IOException {
                        return parseSuggestions(responseBody.string());
                    }
                }).build(ApiClient.RequestMode.PLAIN, "https://suggest.example/")
                .create(HomeApi.class).getUrlList(sb.toString());
    }
}
