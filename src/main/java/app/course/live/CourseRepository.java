/*
 * Wraps the course server endpoints as calls that either return LiveData of Resource2 or report to
 * a retrofit Callback. Most methods follow one path: a NetworkBuilder gets a response parser, a
 * base URL and the CourseDataApi interface, and the named endpoint method starts the request. The
 * verified parsers take the caller's LifecycleOwner and VerifyListener and pass the body text to
 * one parse method of the shared api field. The passport, unit-report and media calls use plain
 * parsers instead. State read across calls is the singleton instance, the api parser, the current
 * account from AccountManager and a stored cookie timestamp read by loadData.
 */
package app.course.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import app.api.MirrorConfig2;
import app.assistant.CourseApiUrls;
import app.assistant.CourseDataApi;
import app.base.lifecycle.AppLifecycleManager;
import app.image3.PreferenceUtils;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.PanConfig;
import app.config.ApiDebugFlags;
import app.config.ApiHosts;
import app.mooc.course.net.api.CheckResult;
import app.course.chapter.remote.CourseJsonParser;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import retrofit2.Callback;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.util2.StringUtils3;
import app.assistant.CourseUrls;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataListOld;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is created lazily and shared through getInstance. The public constructor still
 * allows separate instances, and each of those has its own api parser.
 */
public class CourseRepository {
    public static CourseRepository instance;
    /**
     * Shared by the verified calls of this instance. Each anonymous parser below calls one of its
     * parse methods, so how a response body is read is decided there.
     */
    public app.course.live.ResponseParser api;

    public CourseRepository() {
        api = new app.course.live.ResponseParser();
    }

    /**
     * The first call creates the repository and later calls return that same object.
     */
    public static CourseRepository getInstance() {
        if (instance == null) {
            synchronized (CourseRepository.class) {
                // Checked again under the lock, so two threads that both saw null before entering
                // do not each build a repository.
                if (instance == null) {
                    instance = new CourseRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends enc to the fetchSignal endpoint on BASE_URL and reads the body with parseStatus, the
     * same parser fetchOutcome uses for its own endpoint.
     */
    public LiveData<Resource2<Result>> fetchStatus(String enc, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        return api.parseStatus(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchSignal(enc);
    }


    /**
     * Student course details of one class; the raw JSON also carries the certificate and
     * self-test flags, and the data is the list of detail rows.
     */
    public LiveData<Resource2<Result>> fetchCourseStatus(LifecycleOwner lifecycleOwner, String courseId, String clazzId, String personId, VerifyListener verifyListener) {
        // The full URL is built by CourseUrls.studentCourseDetailsUrl and goes to the fetchResult
        // endpoint, the same endpoint that fetchResult feeds with an enc. fetchCourseDetails reads
        // its body with the same parseCourseDetails.
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        return api.parseCourseDetails(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchResult(CourseUrls.studentCourseDetailsUrl(courseId, clazzId, personId));
    }

    //查询结果
    public LiveData<Resource2<Result<Integer>>> fetchIntegerResult(String enc, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        // parseStatusValue yields a Result typed with an Integer payload, unlike the untyped
        // Result of fetchStatus.
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result<Integer>>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
                    @Override
                    public Result<Integer> parseContent(String contentText) throws IOException {
                        return api.parseStatusValue(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchCount(enc);
    }


    /**
     * The caller supplies the complete url. It is passed unchanged to the endpoint, and the body
     * becomes a TDataListOld of HomeworkInfo.
     */
    public LiveData<Resource2<TDataListOld<HomeworkInfo>>> fetchHomeworkList(String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<TDataListOld<HomeworkInfo>>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
                    @Override
                    public TDataListOld<HomeworkInfo> parseContent(String contentText) throws IOException {
                        return api.parseHomeworkList(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchHomeworkList(url);
    }


    public LiveData<Resource2<Clazz>> fetchClazz(String courseId, String clazzId,
                                                 LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        // CourseApiUrls builds the complete class address from the two ids, so the endpoint gets
        // one URL rather than separate parameters.
        String url = CourseApiUrls.getClazzUrl(courseId, clazzId);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Clazz>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
                    @Override
                    public Clazz parseContent(String contentText) throws IOException {
                        return api.parseClazz(contentText);
                    }
                }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchClazz(url);
    }

    //获取这个班级的学生列表
    public LiveData<Resource2<StudentInClazzResult>> fetchStudentInClazz(String courseId, String clazzId,
                                                                         String clazz2Id,
                                                                         LifecycleOwner lifecycleOwner,
                                                                         VerifyListener verifyListener) {
        // The puid of the signed-in account is read when this method is called and built into the
        // class-person URL along with the three class and course ids.
        Account account = AccountManager.getInstance().getCurrentAccount();
        String puid = account.getPuid();
        String url = CourseApiUrls.getClazzPersonUrl(courseId, clazzId, puid, clazz2Id);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<StudentInClazzResult>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner, verifyListener,
                        true) {
                    @Override
                    public StudentInClazzResult parseContent(String contentText) throws IOException {
                        // clazzId goes to the parser together with the body, so parsing knows
                        // which class the request was for.
                        return api.parseStudentInClazz(contentText, clazzId);
                    }
                }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchStudentsInClazz(url);
    }

    /**
     * The body is read by parseClassStudents. fetchUserInfo uses the same endpoint and parser.
     */
    public LiveData<Resource2<Result>> fetchResult(String enc, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner, verifyListener) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        return api.parseClassStudents(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchResult(enc);
    }

    //课程详情
    public LiveData<Resource2<Course>> fetchCourse(String courseId, String clazzId,
                                                   LifecycleOwner lifecycleOwner,
                                                   VerifyListener verifyListener) {
        // CourseApiUrls combines the course and class ids into the course URL. The body is parsed
        // into a Course by parseCourse.
        String url = CourseApiUrls.getCourseUrl(courseId, clazzId);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Course>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner, verifyListener) {
                    @Override
                    public Course parseContent(String contentText) throws IOException {
                        return api.parseCourse(contentText);
                    }
                }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchCourse(url);
    }

    /**
     * codeId goes to the fetchItem endpoint, and parseCheck turns the body into a CheckResult.
     */
    public LiveData<Resource2<CheckResult>> fetchCourseInfo(String codeId
            , LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CheckResult>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner, verifyListener) {
                    @Override
                    public CheckResult parseContent(String contentText) throws IOException {
                        return api.parseCheck(contentText);
                    }
                }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchItem(codeId);
    }

    //课程权限
    public LiveData<Resource2<Result<CourseAuthority>>> fetchCourseAuthority(String cpi, String courseId, String clazzId,
                                                                             LifecycleOwner lifecycleOwner,
                                                                             VerifyListener verifyListener) {
        // Request parameters for getCourseSetting under the keys courseId, clazzId and cpi.
        // fetchAuthority sends personId, puid and cpi to the same endpoint.
        HashMap<String, String> map = new HashMap<>();
        map.put("courseId", courseId);
        map.put("clazzId", clazzId);
        map.put("cpi", cpi);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result<CourseAuthority>>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner, verifyListener) {
                    @Override
                    public Result<CourseAuthority> parseContent(String contentText) throws IOException {
                        // A new CourseJsonParser is created for each response instead of using the
                        // api field.
                        return new CourseJsonParser().parseCourseAuthority(contentText);
                    }
                }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .getCourseSetting(map);
    }

    /**
     * Asks the job-nodes endpoint about the given nodes. The same nodes list is also handed to
     * parseKnowledgeCounts together with the body.
     */
    public LiveData<Resource2<List<Knowledge>>> fetchKnowledgeCounts(String courseId, String clazzId,
                                                                     String cpi,
                                                                     List<Knowledge> nodes,
                                                                     LifecycleOwner lifecycleOwner,
                                                                     VerifyListener verifyListener) {
        // With useTestHost true this picks TEST_URL, and with it false it picks BASE_URL.
        String url = ApiDebugFlags.useTestHost ? ApiHosts.TEST_URL : ApiHosts.BASE_URL;
        // Takes the userid from the account that is signed in when the request is built.
        Account account = AccountManager.getInstance().getCurrentAccount();
        String puid = account.getPuid();
        // An empty puid is sent as an empty string, so the userid key is always in the map.
        if (StringUtils3.isEmpty(puid)) {
            puid = "";
        }
        // 节点 id 以逗号拼接
        StringBuilder sbNodes = new StringBuilder();
        // Null nodes are skipped, and each id is followed by a comma. Example: ids 3, null, 7
        // build "3,7,".
        for (Knowledge node : nodes) {
            if (node != null) {
                sbNodes.append(node.id).append(",");
            }
        }
        // Drops the trailing comma, so "3,7," becomes "3,7". With no non-null nodes the builder
        // stays empty and nodes is sent as an empty value.
        if (sbNodes.length() > 0) {
            sbNodes.deleteCharAt(sbNodes.length() - 1);
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", puid);
        // cpi is added only when non-empty. The other keys are always sent.
        if (!StringUtils3.isEmpty(cpi)) {
            params.put("cpi", cpi);
        }
        params.put("courseid", courseId);
        params.put("clazzid", clazzId);
        // Current time in milliseconds, sent as decimal text under time.
        long time = System.currentTimeMillis();
        params.put("time", String.valueOf(time));
        params.put("nodes", sbNodes.toString());
        // Asks for a JSON response.
        params.put("view", "json");
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<List<Knowledge>>(
                        AppLifecycleManager.getInstance().getApplication(), lifecycleOwner,
                        verifyListener) {
                    @Override
                    public List<Knowledge> parseContent(String contentText) throws IOException {
                        return api.parseKnowledgeCounts(contentText, nodes);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, url)
                .create(CourseDataApi.class)
                .getJobNodesMap(params);
    }

    /**
     * The student's authority in a course: classKey is the person key of the class (as looked up
     * from the class or course id), puid the account and cpi the person id in the course. Same
     * course-setting endpoint as fetchCourseAuthority, asked by person instead of by course and
     * class (parameter names inferred from the callers).
     */
    public LiveData<Resource2<Result<CourseAuthority>>> fetchAuthority(String classKey, String puid, String cpi,
                                                                       LifecycleOwner lifecycleOwner,
                                                                       VerifyListener verifyListener) {
        // The class key is sent under personId, next to the account puid and cpi.
        HashMap<String, String> map = new HashMap<>();
        map.put("personId", classKey);
        map.put("puid", puid);
        map.put("cpi", cpi);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result<CourseAuthority>>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner, verifyListener) {
                    @Override
                    public Result<CourseAuthority> parseContent(String contentText) throws IOException {
                        return new CourseJsonParser().parseCourseAuthority(contentText);
                    }
                }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .getCourseSetting(map);
    }

    /**
     * The chapters of the class, with the job counts of each node filled in from the server: the
     * same request as fetchKnowledgeCounts, for the chapters the course already holds.
     */
    public LiveData<Resource2<List<Knowledge>>> fetchChapters(String courseId, String clazzId, String cpi,
                                                              List<Knowledge> chapters,
                                                              LifecycleOwner lifecycleOwner,
                                                              VerifyListener verifyListener) {
        // Same request, parameters and parsing as fetchKnowledgeCounts, with the chapters as the
        // node list.
        return fetchKnowledgeCounts(courseId, clazzId, cpi, chapters, lifecycleOwner, verifyListener);
    }

    /**
     * The heartbeat of a student in a class: the signed request of saveNodes, with the user in the
     * node slot. The callback receives the raw response text.
     */
    public void sendPing(String courseId, String clazzId, String cpi, String userName,
                         Callback<String> callback, LifecycleOwner lifecycleOwner) {
        // userName fills the nodeId slot of saveNodes. The raw response text reaches callback.
        saveNodes(courseId, clazzId, cpi, userName, callback, lifecycleOwner);
    }

    /**
     * Reports that the student opened the class: the unit report of addIosUnitForStudent, with
     * the course's mirror flag.
     */
    public void reportVisitRecord(String courseId, String clazzId, String fid, int isMirror, Callback<String> callback) {
        // isMirror fills the isCourseNotice slot and so is sent as iscourseIos.
        addIosUnitForStudent(courseId, clazzId, fid, isMirror, callback);
    }

    /**
     * Starts the request at once and reports to callback instead of returning LiveData. The parser
     * returns the body text unchanged.
     */
    public void saveNodes(String courseId, String clazzId
            , String cpi, String nodeId, Callback<String> callback, LifecycleOwner lifecycleOwner) {
        String url = CourseApiUrls.getSignedRequestUrl(courseId, clazzId, cpi, nodeId);
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<String>(
                        AppLifecycleManager.getInstance().getApplication(), lifecycleOwner,
                        new VerifyListener() {
                            // 验证完成后重新请求
                            @Override
                            public void onVerifyFinished() {
                                // Once verification finishes, the same request is issued again
                                // with identical arguments and the same callback.
                                saveNodes(courseId, clazzId, cpi, nodeId, callback, lifecycleOwner);
                            }
                        }) {
                    @Override
                    public String parseContent(String contentText) throws IOException {
                        return contentText;
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.ASSISTANT_URL)
                .create(CourseDataApi.class)
                .fetchCallText(url)
                .enqueue(callback);
    }

    /**
     * Posts the unit report to IOS_API_URL with a form map built from the ids, the account and the
     * mirror lookup.
     */
    public void addIosUnitForStudent(String courseId, String clazzIds
            , String fid, int isCourseNotice, Callback<String> callback) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        // When the caller passes no fid, the signed-in account's fid is used. That resolved value
        // is sent as fid and also used for the mirror lookup.
        String mfid = fid;
        if (StringUtils3.isEmpty(fid)) {
            mfid = account.getFid();
        }
        Map<String, String> params = new HashMap<>();
        params.put("fid", mfid);
        params.put("courseId", courseId);
        params.put("uid", account.getPuid());
        // "true" when MirrorConfig2 finds a mirror for the resolved fid, "false" when it returns
        // null.
        params.put("isfidios", MirrorConfig2.findMirrorForUnit(mfid) == null ? "false" : "true");
        // The int is sent as its decimal text, for example 1 becomes "1".
        params.put("iscourseIos", "" + isCourseNotice);
        // clazzIds is sent only when non-empty.
        if (!StringUtils3.isEmpty(clazzIds)) {
            params.put("clazzIds", clazzIds);
        }
        new NetworkBuilder()
                .setResponseParser(new ResponseParser<String>() {
                    @Override
                    public String parse(ResponseBody responseBody) throws IOException {
                        return responseBody.string();
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.IOS_API_URL)
                .create(CourseDataApi.class)
                .addIosUnitForStudent(params)
                .enqueue(callback);


    }

    /**
     * Does not use NetworkBuilder. A separately built ApiClient with a TokenInterceptor calls the
     * DalneTiaApi interface at PanConfig.panUrl, using the current account's puid as the user id.
     */
    public LiveData<Resource2<CloudMediaResponse>> fetchMediaInfo(String objectId) {
        String userId = AccountManager.getInstance().getCurrentAccount().getPuid();
        return ApiClient.newBuilder()
                .addInterceptors(new TokenInterceptor())
                .parse(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        // Gson maps the whole JSON body onto CloudMediaResponse.
                        return GsonProvider.getGson().fromJson(json, CloudMediaResponse.class);
                    }
                })
                .build(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getMediaInfo(userId, "", objectId);
    }

    /**
     * Query form of fetchCourseStatus: courseId, clazzId and cpi go to the endpoint as separate
     * arguments with the view set to "json", and the body goes through the same
     * parseCourseDetails.
     */
    public LiveData<Resource2<Result>> fetchCourseDetails(LifecycleOwner lifecycleOwner, String courseId, String clazzId,String cpi,
                                                          final VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner, verifyListener) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {

                        return api.parseCourseDetails(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .getCourseDetails(courseId, clazzId,cpi, "json");
    }

    /**
     * Parsed by parseStatus like fetchStatus, but sent to the fetchOutcome endpoint.
     */
    public LiveData<Resource2<Result>> fetchOutcome(String enc, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        return api.parseStatus(contentText);
                    }
                }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchOutcome(enc);
    }

    /**
     * Refreshes the passport cookie only when the stored refresh time is stale. Otherwise it
     * answers at once with a success Result of status 1 and makes no request. This method reads
     * the timestamp but does not write it.
     */
    public LiveData<Resource2<Result>> loadData(int isCourseNotice, String courseId) {
        // Last refresh time in milliseconds, read from the course preferences. A missing value
        // reads as 0, so with nothing stored the elapsed time is the whole current clock and the
        // cookie is treated as stale.
        long lastUpdateTime = PreferenceUtils.getLong(AppLifecycleManager.getInstance().getApplication(), "course", "last_update_cookie", 0L);
        long now = System.currentTimeMillis();
        long delay = now - lastUpdateTime;
        // 距上次更新 cookie 超过 30 分钟时重新获取
        if (delay > 30 * 60 * 1000) {
            // The limit 30 * 60 * 1000 is 1,800,000 ms. Example: last refresh at 1,000,000 and now
            // 2,900,000 gives 1,900,000, so a new cookie is requested; a delay of exactly
            // 1,800,000 is not stale. isCacheValid is cleared before the request is built.
            ApiDebugFlags.isCacheValid = false;
            // 1 chooses the course-specific cookie request, and any other value chooses the
            // default one.
            if (isCourseNotice == 1) {
                return fetchPassportInfo(courseId);
            } else {
                return fetchDefaultPassportInfo();
            }
        } else {
            // setValue stores the success value before the LiveData is returned, so a later
            // observer receives it. LiveData requires setValue on the main thread, so this branch
            // must run there.
            MutableLiveData<Resource2<Result>> liveData = new MutableLiveData<>();
            Result r = new Result();
            r.setStatus(1);
            liveData.setValue(Resource2.success(r));
            return liveData;
        }
    }

    /**
     * The URL comes from CourseApiUrls.getCookieUrl. The whole body is read by parseCookieCheck,
     * with no verification step.
     */
    public LiveData<Resource2<Result>> fetchDefaultPassportInfo() {
        String url = CourseApiUrls.getCookieUrl();
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return api.parseCookieCheck(json);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, "https://passport.example/")
                .create(CourseDataApi.class)
                .fetchPayload(url);
    }

    /**
     * Course-specific variant: the URL is built from courseId, goes to the fetchStatus endpoint,
     * and the body is read by parseImageCookieCheck.
     */
    public LiveData<Resource2<Result>> fetchPassportInfo(String courseId) {
        String url = CourseApiUrls.getFidCookieUrl(courseId);
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return api.parseImageCookieCheck(json);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, "https://passport.example/")
                .create(CourseDataApi.class)
                .fetchStatus(url);
    }

    /**
     * Same endpoint and parser as fetchResult, with the answering user's puid as the argument.
     */
    public LiveData<Resource2<Result>> fetchUserInfo(String anwserPuid, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        return api.parseClassStudents(contentText);
                    }
                }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchResult(anwserPuid);
    }
}
