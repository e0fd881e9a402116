package app.core.feature.home.api.search;

import android.arch.lifecycle.LiveData;

import app.home.api.HomeApi;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.search.ui2.SuggestRepository;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Search tips for the source-search screen: the words the suggest service offers for a keyword.
 */
public class SearchTipRepository {
    public static volatile SearchTipRepository instance;

    public static SearchTipRepository getInstance() {
        if (instance == null) {
            synchronized (SearchTipRepository.class) {
                if (instance == null) {
                    instance = new SearchTipRepository();
                }
            }
        }
        return instance;
    }

    /**
     * encodedKeyword goes into the query as it is, so the caller url-encodes it first. The answer
     * is parsed as SuggestRepository does ("values" array); parse errors give an empty list.
     */
    public LiveData<Resource2<List<String>>> fetchTips(String encodedKeyword) {
        String url = "https://suggest.example/swjson.jsp?sw=" + encodedKeyword
                + "&t=" + System.currentTimeMillis() + "&type=1";
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<List<String>>() {
                    @Override
                    public List<String> parse(ResponseBody responseBody) throws IOException {
                        return SuggestRepository.parseSuggestionList(responseBody.string());
                    }
                }).build(ApiClient.RequestMode.PLAIN, "https://suggest.example/")
                .create(HomeApi.class).getUrlList(url);
    }
}
