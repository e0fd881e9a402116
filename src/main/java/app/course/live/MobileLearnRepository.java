/*
 * Wraps several HTTP endpoints so that each returns LiveData holding a Resource2 of a loader
 * Result. Every method creates a fresh NetworkBuilder and attaches an anonymous ResponseParser
 * that reads the whole body as a string and passes it to one method of the shared
 * TaskDiscussionParser. It then sets the base host and invokes a CourseApi call with the given
 * URL, plus a parameter map for the posting methods. The methods differ only in which parser
 * method reads the body, which host is used and which endpoint is called. getStudyApi is the only
 * one that targets a second host.
 */
package app.course.live;

import android.arch.lifecycle.LiveData;

import com.gartetor.loader.Result;

import app.net.Resource2;
import app.net.ApiClient;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.network.api.CourseApi;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class MobileLearnRepository {

    public static MobileLearnRepository instance;

    /**
     * One parser is shared by every request made through this repository, because the singleton
     * keeps this field for the life of the instance.
     */
    public final TaskDiscussionParser parser = new TaskDiscussionParser();

    /**
     * Creates the instance lazily with double-checked locking, and every later call returns the
     * same object.
     */
    public static MobileLearnRepository getInstance() {
        if (instance == null) {
            synchronized (MobileLearnRepository.class) {
                if (instance == null) {
                    instance = new MobileLearnRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<Result>> fetchStatus(String url) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        // ResponseBody.string() reads the body and closes it, so each response
                        // body is consumed exactly once here.
                        return parser.parseDiscussionDetailResult(responseBody.string());
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT,
                        "https://mobilelearn.example/")
                .create(CourseApi.class)
                .getActiveInfo(url);
    }

    public LiveData<Resource2<Result>> fetchStatusRaw(String url) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        // Uses the same host as fetchStatus but calls a different endpoint and
                        // parses with parseDiscussionDetail rather than
                        // parseDiscussionDetailResult.
                        return parser.parseDiscussionDetail(responseBody.string());
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT,
                        "https://mobilelearn.example/")
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    /**
     * Sends params through postUrlWithObjects and reads the reply with parseOperationResult.
     */
    public LiveData<Resource2<Result>> postMobileStatus(String url, HashMap<String, Object> params) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseOperationResult(responseBody.string());
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT,
                        "https://mobilelearn.example/")
                .create(CourseApi.class)
                .postUrlWithObjects(url, params);
    }

    /**
     * Shares parseActionResult with getMobile and postMobileForm, but calls endActive on the study
     * host instead of the host the other methods use.
     */
    public LiveData<Resource2<Result>> getStudyApi(String url) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseActionResult(responseBody.string());
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT,
                        "https://study-api.example/")
                .create(CourseApi.class)
                .endActive(url);
    }

    public LiveData<Resource2<Result>> getMobile(String url) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseActionResult(responseBody.string());
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT,
                        "https://mobilelearn.example/")
                .create(CourseApi.class)
                .restartActive(url);
    }


    /**
     * Posts the same way as postMobileStatus and postMobileForm, and differs only in parsing the
     * body with parseClassTask.
     */
    public LiveData<Resource2<Result>> postMobileFormRaw(String url, HashMap<String, Object> params) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseClassTask(responseBody.string());
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT,
                        "https://mobilelearn.example/")
                .create(CourseApi.class)
                .postUrlWithObjects(url, params);
    }

    /**
     * Sends the same request as postMobileStatus but reads the response with parseActionResult
     * instead of parseOperationResult.
     */
    public LiveData<Resource2<Result>> postMobileForm(String url, HashMap<String, Object> params) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseActionResult(responseBody.string());
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT,
                        "https://mobilelearn.example/")
                .create(CourseApi.class)
                .postUrlWithObjects(url, params);
    }
}
