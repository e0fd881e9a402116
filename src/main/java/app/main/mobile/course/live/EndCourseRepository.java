package app.main.mobile.course.live;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.assistant.CourseDataApi;
import app.config.ApiHosts;
import app.launch.ResourceParser;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the ended-course list: the list itself and the recover / delete action on one of
 * its courses. Both answers are parsed into a Result whose status is 1 when the server's
 * "result" is 1.
 */
public class EndCourseRepository {

    public static EndCourseRepository instance;

    public static synchronized EndCourseRepository getInstance() {
        if (instance == null) {
            instance = new EndCourseRepository();
        }
        return instance;
    }

    /**
     * The ended courses of the current user; the data of a successful result is the list of
     * course resources ("channelList"), parsed as the course list of the home page is.
     */
    public LiveData<Resource2<Result>> fetchEndList(int mode, int currentShowMode) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "mode", mode);
        ApiUrls.add(query, "role", currentShowMode);
        return request(ApiUrls.url("end-course-list", query), true);
    }

    /**
     * Recovers (operate 0) or deletes (operate 1) an ended course; cfid is the folder the course
     * resource stands in.
     */
    public LiveData<Resource2<Result>> performAction(int currentShowMode, String courseId, int operate, long cfid) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "role", currentShowMode);
        ApiUrls.add(query, "courseid", courseId);
        ApiUrls.add(query, "operate", operate);
        ApiUrls.add(query, "cfid", cfid);
        return request(ApiUrls.url("end-course-operate", query), false);
    }

    private LiveData<Resource2<Result>> request(String url, final boolean withList) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody body) throws IOException {
                        return parseResult(body.string(), withList);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchResult(url);
    }

    public static Result parseResult(String content, boolean withList) {
        Result result = new Result();
        result.setStatus(0);
        result.setRawData(content);
        try {
            JSONObject rootObj = new JSONObject(content);
            if (rootObj.optInt("result", -1) != 1) {
                result.setMessage(rootObj.optString("errorMsg", rootObj.optString("msg")));
                return result;
            }
            if (withList) {
                List<Resource> courses = new ArrayList<>();
                JSONArray channelList = rootObj.optJSONArray("channelList");
                if (channelList != null) {
                    for (int i = 0, len = channelList.length(); i < len; i++) {
                        courses.add(ResourceParser.parse(channelList.optJSONObject(i)));
                    }
                }
                result.setData(courses);
            }
            result.setStatus(1);
            result.setMessage(rootObj.optString("msg"));
        } catch (JSONException e) {
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
