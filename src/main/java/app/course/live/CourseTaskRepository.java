/*
 * Issues task, teaching-plan, cloud-media, contact and mission requests for courses. Most methods
 * share one pattern: a NetworkBuilder with a ResponseParser that reads the body as text and passes
 * it to one parse method of the shared ApiService. That parser is then bound to a base host,
 * usually HOST_L in MODE_B, and a single TaskApi or DalneTiaApi call is made. Methods returning
 * Call leave execution to the caller, and the rest return LiveData of Resource2. The current
 * account's puid is read from AccountManager at call time where a request needs it. deleteTask,
 * syncTasks and getCloudMedia only forward their arguments to other methods here.
 */
package app.course.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroupResponse;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;

import app.config.ApiHosts;
import app.base2.util.StringUtils2;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.base.lifecycle.AppLifecycleManager;
import app.assistant.TaskApi;
import app.json.GsonFactory;
import app.dalnetia.mirror.PanConfig;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CourseTaskRepository {

    /**
     * Holds the single repository created by getInstance.
     */
    public static CourseTaskRepository instance;

    /**
     * Parser shared by every anonymous ResponseParser below, which reach it directly through this
     * field.
     */
    public final ApiService service = new ApiService();

    /**
     * Static accessor returning the given repository's parser.
     */
    public static ApiService getService(CourseTaskRepository repository) {
        return repository.service;
    }

    /**
     * Lazily creates the single repository; the inner null check stops a thread that waited on the
     * lock from creating another instance.
     */
    public static CourseTaskRepository getInstance() {
        if (instance == null) {
            synchronized (CourseTaskRepository.class) {
                if (instance == null) {
                    instance = new CourseTaskRepository();
                }
            }
        }
        return instance;
    }


    /**
     * Returns an unexecuted Retrofit Call rather than LiveData, so the caller must execute or
     * enqueue it; the body is parsed by parseByUrl.
     */
    public Call<Result> fetchCallByUrl(String url) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                // ResponseBody.string() reads and consumes the whole body, so it is read once here
                // and the text is handed to the parser.
                String text = body.string();
                return service.parseByUrl(text);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, "https://course-service.example/")
                .create(TaskApi.class)
                .fetchResultFromUrl(url);
    }

    /**
     * Sends url to deleteTeachPlan on HOST_L and parses the reply with parseResult.
     */
    public LiveData<Resource2<Result>> fetchResult(String url) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String text = body.string();
                return service.parseResult(text);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .deleteTeachPlan(url);
    }

    /**
     * Sends updateTeachPlan with the plan id plus the plan name, and the response goes through the
     * same parseResult as the other HOST_L calls.
     */
    public LiveData<Resource2<Result>> fetchResultPair(String planId, String teachPlanName) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String text = body.string();
                return service.parseResult(text);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .updateTeachPlan(planId, teachPlanName);
    }

    /**
     * Adds a TokenInterceptor and targets the pan base URL. It calls getExtFilesInfo with an empty
     * first argument, the current account's puid and path, then parses the reply with parseInfo.
     */
    public LiveData<Resource2<Result>> fetchByPuid(String path) {
        return ApiClient.newBuilder()
                .addInterceptors(new TokenInterceptor())
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody body) throws IOException {
                        String text = body.string();
                        return service.parseInfo(text);
                    }
                })
                .build(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getExtFilesInfo("", AccountManager.getInstance().getCurrentAccount().getPuid(), path);
    }

    /**
     * Sends key and value to moveActive and parses the reply with parseResult.
     */
    public LiveData<Resource2<Result>> fetchByPair(String key, String value) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String text = body.string();
                return service.parseResult(text);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .moveActive(key, value);
    }

    /**
     * Sends url to moveTeachPlan and parses the reply with parseResult.
     */
    public LiveData<Resource2<Result>> fetchStatus(String url) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String text = body.string();
                return service.parseResult(text);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .moveTeachPlan(url);
    }

    /**
     * Sends url to moveActiveSort and parses the reply with parseResult.
     */
    public LiveData<Resource2<Result>> fetchChapter(String url) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String text = body.string();
                return service.parseResult(text);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .moveActiveSort(url);
    }

    /**
     * Sends url to moveGroupActiveSort and parses the reply with parseResult.
     */
    public LiveData<Resource2<Result>> fetchDetail(String url) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String data = body.string();
                return service.parseResult(data);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .moveGroupActiveSort(url);
    }

    /**
     * No custom parser is set, so the response is decoded into TaskGroupResponse by the builder's
     * default handling.
     */
    public LiveData<Resource2<TaskGroupResponse>> fetchTaskGroups(String path) {
        return ApiClient.newBuilder()
                .build(ApiHosts.HOST_L)
                .create(TaskApi.class)
                .getActiveGroupList(path);
    }

    /**
     * Like fetchCallByUrl, this returns an unexecuted Call, but it calls fetchResult and parses
     * with parseText.
     */
    public Call<Result> fetchCall(String url) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String text = body.string();
                return service.parseText(text);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, "https://course-service.example/")
                .create(TaskApi.class)
                .fetchResult(url);
    }

    /**
     * Whenever StringUtils2.isEmpty reports the puid as empty, an empty string is sent in its
     * place. The request is saveTeachPlanSync, returned as a Call the caller must run, and the
     * reply is parsed by parseData.
     */
    public Call<Result> fetchWithUser(String url, String text) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String data = body.string();
                return service.parseData(data);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .saveTeachPlanSync(url, text, puid);
    }

    /**
     * The concatenation always yields a String; a null url becomes the text "null". The reply is
     * parsed by parseDetail.
     */
    public LiveData<Resource2<Result>> fetchForClass(String url) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String data = body.string();
                return service.parseDetail(data);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .getActiveData(url + "");
    }


    /**
     * 获取视频信息
     */
    public LiveData<Resource2<CloudMediaResponse>> fetchCloudMedia(String url, String text) {
        // Adds a TokenInterceptor against the pan base URL and sends the current puid with url and
        // text to getMediaInfo. Gson decodes the body straight into CloudMediaResponse, bypassing
        // ApiService.
        return ApiClient.newBuilder()
                .addInterceptors(new TokenInterceptor())
                .setResponseParser(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody body) throws IOException {
                        String data = body.string();
                        return GsonFactory.fromJson(data, CloudMediaResponse.class);
                    }
                })
                .build(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getCurrentAccount().getPuid(), url, text);
    }


    /**
     * Calls batchSetDelete with a fixed -1 as the second argument and parses with parseResult.
     */
    public LiveData<Resource2<Result>> fetchByKey(String url) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String text = body.string();
                return service.parseResult(text);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .batchSetDelete(url, -1);
    }

    /**
     * Uses a builder bound to HOST_D with no custom parser, so the reply is decoded into DataModel
     * by the default handling.
     */
    public LiveData<Resource2<DataModel>> fetchDataModel(String courseId, String cpi, String clazzIds) {
        return ApiClient.newBuilderForHost(ApiHosts.HOST_D)
                .create(TaskApi.class)
                .updateClazzOrder(courseId, cpi, clazzIds);
    }


    /**
     * Applies the same empty-puid substitution as fetchWithUser, but calls saveTeachPlan and
     * returns LiveData instead of a Call.
     */
    public LiveData<Resource2<Result>> fetchWithPuid(String url, String text) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String data = body.string();
                return service.parseData(data);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .saveTeachPlan(url, text, puid);
    }

    /**
     * Sends url, id and containCourse to asyncActiveLibData and parses the reply with parseDetail.
     */
    public LiveData<Resource2<Result>> fetchWithParams(String url, String id, String containCourse) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String data = body.string();
                return service.parseDetail(data);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .asyncActiveLibData(url, id, containCourse);
    }

    /**
     * Unlike fetchWithUser, the puid is passed to getTeacherActiveList unchanged, without empty
     * substitution; the reply is parsed by parseJson.
     */
    public LiveData<Resource2<Result>> submitWithPuid(String url, String id, String courseId, String taskRefId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String data = body.string();
                return service.parseJson(data);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .getTeacherActiveList(url, id, puid, courseId, taskRefId);
    }

    public LiveData<Resource2<Result>> fetchClassMembers(String url, String id, String circleId) {
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Prefixes the circle id, so circleId "42" gives "classId42" and a null circleId gives
        // "classIdnull".
        String clazzId = "classId" + circleId;
        // Targets its own circle-service base URL and sends the puid as uid with url, id and the
        // prefixed id; the reply is parsed by parseCircleStats.
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String data = body.string();
                return service.parseCircleStats(data);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, "http://circle-service.example/")
                .create(TaskApi.class)
                .getUserCircleTopicStats(uid, url, id, clazzId);
    }

    /**
     * Deletes the class task aid (setdel with the given status).
     */
    public LiveData<Resource2<Result>> deleteTask(String aid, int status) {
        // Forwards to fetchByStatus, which sends aid and status to setDelete and parses with
        // parseCount.
        return fetchByStatus(aid, status);
    }

    /**
     * Copies the tasks of the course's other classes into the class clazzId for the user puid.
     */
    public LiveData<Resource2<Result>> syncTasks(String courseId, String puid, String clazzId) {
        // Forwards its arguments by position: courseId becomes url, puid becomes id and clazzId
        // becomes containCourse of fetchWithParams.
        return fetchWithParams(courseId, puid, clazzId);
    }

    /**
     * The play addresses of a cloud disk video, by its resource id and object id.
     */
    public LiveData<Resource2<CloudMediaResponse>> getCloudMedia(String resId, String objectId) {
        // Forwards resId as url and objectId as text to fetchCloudMedia.
        return fetchCloudMedia(resId, objectId);
    }

    /**
     * Sends url and signer to setDelete on the fixed course-service base and parses the reply with
     * parseCount.
     */
    public LiveData<Resource2<Result>> fetchByStatus(String url, int signer) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String data = body.string();
                return service.parseCount(data);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, "https://course-service.example/")
                .create(TaskApi.class)
                .setDelete(url, signer);
    }

    /**
     * The only method here using VerifiedResponseParser, so it needs the owner and listener; it
     * targets HOST_D in MODE_B and parses with parseContacts.
     */
    public LiveData<Resource2<Result<List<ContactPersonInfo>>>> fetchContacts(String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Result<List<ContactPersonInfo>>>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
            @Override
            public Result<List<ContactPersonInfo>> parseContent(String content) throws IOException {
                return service.parseContacts(content);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_D)
                .create(TaskApi.class)
                .fetchContacts(url);
    }

    public LiveData<Resource2<Result<List<MissionListData>>>> fetchMissionList(String courseId, String classId, String type, int status, int type1, String mcode, int role) {
        // Request parameters are sent as one map; the "uid" key takes the type argument and the
        // "type" key takes type1. For example, type "1001" and type1 2 send uid=1001 and type=2,
        // and the int values are boxed into the Object map.
        HashMap<String, Object> param = new HashMap<>();
        param.put("courseId", courseId);
        param.put("classId", classId);
        param.put("uid", type);
        param.put("status", status);
        param.put("type", type1);
        param.put("mcode", mcode);
        param.put("role", role);
        // The mission list reply is parsed by parseMissions against HOST_L.
        return new NetworkBuilder().setResponseParser(new ResponseParser<Result<List<MissionListData>>>() {
            @Override
            public Result<List<MissionListData>> parse(ResponseBody body) throws IOException {
                String data = body.string();
                return service.parseMissions(data);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_B, ApiHosts.HOST_L)
                .create(TaskApi.class)
                .getMissionList(param);
    }
}
