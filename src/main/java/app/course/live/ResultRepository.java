/*
 * Sends mission, activity and save requests and hands each reply body to one MissionResponseParser
 * method, returning LiveData of Resource2<Result>. Each method builds a NetworkBuilder with a
 * plain ResponseParser that reads the whole body as a string, then calls CourseApi.
 * fetchResultStatus takes a full URL, and postUrlWithObjects posts a parameter map. Only
 * fetchWithKey and postSave use the school API host; the rest use a second fixed host. No
 * LifecycleOwner or verifying parser is involved, unlike CourseManageRepository.
 */
package app.course.live;

import android.arch.lifecycle.LiveData;

import com.gartetor.loader.Result;

import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.network.api.CourseApi;
import app.network.api.TeachingUrls;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class ResultRepository {
    /**
     * Public and filled lazily by getInstance; the public constructor also allows other instances.
     */
    public static ResultRepository instance;

    /**
     * One MissionResponseParser, which has no fields, shared by every parser built here.
     */
    private final MissionResponseParser parser;

    public ResultRepository() {
        parser = new MissionResponseParser();
    }


    /**
     * Creates the instance on first use, checking the field again inside a lock on the class
     * object before constructing.
     */
    public static ResultRepository getInstance() {
        if (instance == null) {
            synchronized (ResultRepository.class) {
                if (instance == null) {
                    instance = new ResultRepository();
                }
            }
        }
        return instance;
    }


    /**
     * Builds the knowledge URL from id and key and reads the reply as
     * TData<ArrayList<EditorDataInfo>>, with status 1 only when Gson produces a non-null TData.
     */
    public LiveData<Resource2<Result>> fetchWithKey(String id, String key) {
        String url = TeachingUrls.knowledgeUrl(id, key);
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseTData(responseBody.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }


    /**
     * missionUrl goes to fetchResultStatus unchanged; the reply is read in the result/msg/data
     * shape, so an empty data field keeps status 0.
     */
    public LiveData<Resource2<Result>> fetchMission(String missionUrl) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseMissionTask(responseBody.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, "https://service.example/")
                .create(CourseApi.class)
                .fetchResultStatus(missionUrl);
    }

    /**
     * Sends the same request as fetchMission but reads the reply in the status/messages shape,
     * with the whole body mapped onto MissionTask.
     */
    public LiveData<Resource2<Result>> fetchMissionStatus(String missionUrl) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseMissionTaskWithStatus(responseBody.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, "https://service.example/")
                .create(CourseApi.class)
                .fetchResultStatus(missionUrl);
    }


    public LiveData<Resource2<Result>> fetchActivity(int type, String id) {
        // type picks both the URL and, through parseMissionTaskByType, the reply shape: 1 means
        // the group-answer URL with result/msg/data, and any other value means the attend URL with
        // status/messages.
        String activityUrl = (type == 1)
                ? ApiUrls.renwuGroupAnswerUrl(id)
                : ApiUrls.renwuAttendUrl(id);

        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseMissionTaskByType(type, responseBody.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, "https://service.example/")
                .create(CourseApi.class)
                .fetchResultStatus(activityUrl);
    }

    /**
     * 提交保存请求
     */
    public LiveData<Resource2<Result>> postSave(String saveUrl, HashMap<String, Object> params) {
        // Posts params to saveUrl on the school API host; success always gives the fixed success
        // text, and failure gives the server's msg or a fixed fallback.
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseSaveResult(responseBody.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.SCHOOL_API_URL)
                .create(CourseApi.class)
                .postUrlWithObjects(saveUrl, params);
    }

    /**
     * Posts to the second host and reports status 1 only when the numeric status field is 1,
     * copying messages either way.
     */
    public LiveData<Resource2<Result>> postStatus(String saveUrl, HashMap<String, Object> params) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseStatusMessage(responseBody.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, "https://service.example/")
                .create(CourseApi.class)
                .postUrlWithObjects(saveUrl, params);
    }

    /**
     * Reads the reply as SimpleData; an exception inside parseSimpleData ends in status 0 without
     * a message.
     */
    public LiveData<Resource2<Result>> postSimpleData(String courseUrl, HashMap<String, Object> params) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseSimpleData(responseBody.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, "https://service.example/")
                .create(CourseApi.class)
                .postUrlWithObjects(courseUrl, params);
    }

    /**
     * A success reply with no data object still gives a GroupActiveData, a placeholder carrying
     * fixed success text.
     */
    public LiveData<Resource2<Result>> postGroupActive(String courseUrl, HashMap<String, Object> params) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parser.parseGroupActive(responseBody.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, "https://service.example/")
                .create(CourseApi.class)
                .postUrlWithObjects(courseUrl, params);
    }

}
