/*
 * Loads course details, class lists, permissions and related course resources for the signed-in
 * account over HTTP, handing results to callers as LiveData. The main course path runs loadCourse,
 * then validateImageCookie when a mirror course's cookie sync has lapsed, then fetchCourse,
 * parseCourseList and dispatchResult; loadCourseDetail runs a parallel path through
 * parseClassList. On both paths each failure branch reaches dispatchResult with status 0, which
 * answers from a per-account preference cache that successful parses rewrite. The static
 * cookieSynced flag and the stored "last_update_cookie" time are state shared between loadCourse
 * and the two cookie validators. Most other methods only build a CourseApi service for one host,
 * sometimes with a custom parser, and return its LiveData.
 */
package app.course.repo;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.api.ApiUrls;
import app.api.MirrorConfig2;
import app.base.lifecycle.AppLifecycleManager;
import app.cache.store.Logger2;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.PanConfig;
import app.config.ApiDebugFlags;
import app.config.ApiHosts;
import com.elnoren.study.account.model.Mirror;
import app.course.live.CourseJsonParser;
import app.imaging.GsonProvider;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.network.api.CourseApi;
import app.network.api.TeachingUrls;
import app.image3.PreferenceUtils;
import app.util2.StringUtils3;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import course.resource.store.CourseResourceDao;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Meant to be used through getInstance. keyGenerator supplies the teacher person id that most
 * teaching requests send, and parser turns course-data JSON into results.
 */
@NBSInstrumented
public class CourseRepository2 {

    /**
     * Suffix of the preference group name: the current account's puid is put in front of it, so
     * each account has its own group. Within it the key is the course id and the value is that
     * course serialized to JSON by Gson.
     */
    public static final String CLASS_LIST_KEY = "course_class_list";

    /**
     * Shared instance, set by getInstance on its first call.
     */
    public static CourseRepository2 instance;

    /**
     * Double-checked locking: the outer test avoids taking the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each creating an instance.
     */
    public static CourseRepository2 getInstance() {
        if (instance == null) {
            synchronized (CourseRepository2.class) {
                if (instance == null) {
                    instance = new CourseRepository2();
                }
            }
        }
        return instance;
    }

    /**
     * Shared by every parsing callback that turns course-data or class-chat JSON into Result
     * objects.
     */
    public final CourseJsonParser parser;
    /**
     * Looked up with the current account's uid and a course id to get the teacher person id that
     * course, class, permission and QR code requests send.
     */
    public CourseResourceDao keyGenerator;

    /**
     * Needs the application from AppLifecycleManager to be available, because the resource store
     * is opened with it.
     */
    public CourseRepository2() {
        this.parser = new CourseJsonParser();
        this.keyGenerator = CourseResourceDao.getInstance(AppLifecycleManager.getInstance().getApplication());
    }

    /**
     * Sends the class field update for the course with status as its decimal text (status 2
     * becomes "2"). The body is mapped by Gson onto CourseBaseResponse, and the caller's listener
     * is handed to the verification-aware parser rather than handled here.
     */
    public LiveData<Resource2<CourseBaseResponse>> fetchCourseBase(final Course course, String cpi, int status,
                                                                   LifecycleOwner owner,
                                                                   VerifyListener listener) {
        return new NetworkBuilder()
                .setResponseParser(
                        new VerifiedResponseParser<CourseBaseResponse>(AppLifecycleManager.getInstance().getApplication(),
                                owner, listener) {
                            @Override
                            public CourseBaseResponse parseContent(String string) throws IOException {
                                return GsonProvider.getGson().fromJson(string, CourseBaseResponse.class);
                            }
                        }
                )
                .withHost(ApiClient.HostType.DEFAULT, ApiHosts.MAIN_HOST)
                .create(CourseApi.class)
                .updateClassFiled(course.id, cpi, status + "");
    }

    /**
     * Reports a course visit and ignores the outcome: both callbacks only log. A blank unitFid
     * falls back to the current account's fid, and that fid also decides the mirror flag, which is
     * sent as the text "true" when a mirror is configured for the unit and "false" otherwise.
     */
    public void reportVisit(String courseId, int showType, String unitFid, String studyName) {
        String fid = unitFid;
        if (StringUtils3.isBlank(unitFid)) {
            fid = AccountManager.getInstance().getCurrentAccount().getFid();
        }

        Mirror mirrorConfig = MirrorConfig2.findMirrorForUnit(fid);
        // A null from findMirrorForUnit means the unit has no mirror; hasMirror + "" then sends
        // "false".
        boolean hasMirror = mirrorConfig != null ? true : false;
        ApiClient.ofUrl("https://learn.edu-platform.example/")
                .create(CourseApi.class)
                .addIosUnit(fid, courseId,
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        hasMirror + "", showType, studyName)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                       Logger2.getLogger().log("", "");
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        Logger2.getLogger().log("", t.getMessage());
                    }
                });
    }

    /**
     * Fetches the course detail as a raw string and passes a non-empty 200 body to
     * parseCourseList. Every other branch dispatches the preset failure so the cache answers. Once
     * verification finishes, the listener calls fetchCourse again with the same course and
     * LiveData, so the retried result reaches the observer the caller already has.
     */
    private void fetchCourse(final Course course, MediatorLiveData<Result<Course>> result,
                             LifecycleOwner owner) {
        String teacherPersonIdByKey = keyGenerator.getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), course.id);
        // Writes into the caller's own Course object, the same object parseCourseList fills and
        // posts on success.
        course.personid = teacherPersonIdByKey;
        String url = TeachingUrls.courseDetailUrl(course.id, AccountManager.getInstance().getCurrentAccount().getPuid(), teacherPersonIdByKey);
        // Starts as a failure (status 0), so any branch that dispatches it ends in the cache
        // fallback.
        final Result<Course> status = new Result();
        status.setStatus(0);
        status.setMessage("获取课程信息出错");
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<String>(AppLifecycleManager.getInstance().getApplication(),
                        owner,
                        new VerifyListener() {
                            @Override
                            public void onVerifyFinished() {
                                // 校验成功
                                fetchCourse(course, result, owner);
                            }
                        },
                        true) {
                    @Override
                    public String parseContent(String contents) throws IOException {
                        return contents;
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, ApiHosts.MAIN_HOST)
                .create(CourseApi.class)
                .fetchStringCall(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call,
                                           Response<String> response) {
                        // Only exactly HTTP 200 counts here; any other code, including other 2xx
                        // codes, falls back to the cache.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            if (!StringUtils3.isEmpty(response.body())) {
                                parseCourseList(course, response.body(), result);
                            } else {
                                status.setRawData(response.body());
                                dispatchResult(course, result, status);
                            }
                        } else {
                            dispatchResult(course, result, status);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The throwable's message is stored, but a status-0 dispatch discards this
                        // result and posts the one postCachedClassList builds, so observers do not
                        // see this message.
                        status.setStatus(0);
                        status.setMessage(t.getMessage());
                        dispatchResult(course, result, status);
                    }
                });
    }

    /**
     * Fills course_ from data[0] of the response and caches it. Outcomes: an empty json or any
     * exception gives a failure, which dispatchResult turns into the cache answer. A non-empty
     * data array gives status 1 with the course as data, after the cached entry is replaced. A
     * missing or empty data array gives status 1 with null data, which is posted directly and
     * never consults the cache.
     */
    private void parseCourseList(Course course_, final String json, final MediatorLiveData<Result<Course>> allCountLiveData) {
        final Result<Course> result = new Result<>();
        result.setRawData(json);
        result.setStatus(0);
        result.setMessage("获取课程信息出错");
        // fetchCourse only passes non-empty bodies, so this branch matters only when other input
        // reaches the method.
        if (StringUtils3.isEmpty(json)) {
            result.setRawData(json);
            result.setStatus(0);
            result.setMessage("获取课程信息出错");
            dispatchResult(course_, allCountLiveData, result);
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.optJSONArray("data");
            // optJSONArray returns null both when "data" is missing and when it is not an array;
            // both cases go to the null-data branch below.
            if (array != null && array.length() > 0) {
                try {
                    if (array != null && array.length() > 0) {
                        // Only the first element is read. If that element is not a JSON object,
                        // the cast throws ClassCastException; the inner catch handles only
                        // JSONException, so the outer catch turns it into a failure.
                        JSONObject jsonObject1 = (JSONObject) array.get(0);
                        // Fields missing from the element take the opt* defaults: an empty string
                        // for text fields and 0 for numbers.
                        course_.id = jsonObject1.optString("id");
                        course_.role = jsonObject1.optInt("role");
                        course_.bbsid = jsonObject1.optString("bbsid");
                        course_.name = jsonObject1.optString("name");
                        course_.description = jsonObject1.optString("description");
                        course_.imageurl = jsonObject1.optString("imageurl");
                        course_.infocontent = jsonObject1.optString("infocontent");
                        course_.teacherfactor = jsonObject1.optString("teacherfactor");
                        course_.mappingcourseid = jsonObject1.optInt("mappingcourseid");
                        course_.coursestate = jsonObject1.optInt("coursestate", 0);
                        course_.objectid = jsonObject1.optString("objectid");
                        course_.charge = jsonObject1.optInt("charge");
                        // coursesetting is read as text and parsed a second time by GsonFactory; a
                        // missing key gives an empty string.
                        course_.coursesetting = GsonFactory.fromJson(jsonObject1.optString("coursesetting"), CourseSetting.class);
                        // The class list is replaced only when a clazz object is present;
                        // otherwise the course keeps the clazzList it came in with.
                        JSONObject clazzObject = jsonObject1.optJSONObject("clazz");
                        if (clazzObject != null) {
                            String dataList = clazzObject.optString("data");
                            List<Clazz> clazzList = GsonProvider.getGson().fromJson(dataList, new TypeToken<List<Clazz>>() {
                            }.getType());
                            // Gson returns null for an empty data string, for example when "data"
                            // is missing under clazz, so the course gets an empty list instead of
                            // null.
                            if (clazzList == null) {
                                clazzList = new ArrayList<>();
                            }
                            course_.clazzList = new ArrayList<>();
                            course_.clazzList.addAll(clazzList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The old entry is removed before the new one is written, under the same
                // account-scoped group and course-id key, so the cache always holds the latest
                // parsed copy.
                PreferenceUtils.remove(AppLifecycleManager.getInstance().getApplication(),
                        AccountManager.getInstance().getCurrentAccount().getPuid() + CLASS_LIST_KEY,
                        course_.id);
                PreferenceUtils.putString(AppLifecycleManager.getInstance().getApplication(),
                        AccountManager.getInstance().getCurrentAccount().getPuid() + CLASS_LIST_KEY,
                        course_.id,
                        GsonProvider.getGson().toJson(course_));
                result.setRawData(json);
                result.setData(course_);
                result.setStatus(1);
                dispatchResult(course_, allCountLiveData, result);
            } else {
                result.setRawData(json);
                result.setData(null);
                result.setStatus(1);
                result.setMessage("获取课程信息出错");
                dispatchResult(course_, allCountLiveData, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setRawData(json);
            result.setStatus(0);
            result.setMessage("获取课程信息出错");
            dispatchResult(course_, allCountLiveData, result);
        }
    }

    /**
     * Refreshes only the class list of an existing course: clazzList is rebuilt from
     * data[0].clazz.data, the rest of the course is kept, and the updated course is cached and
     * dispatched with status 1. If clazz is missing, optJSONObject returns null and the following
     * call throws; that exception is caught, the preset failure is dispatched, and the cache
     * answers instead.
     */
    private void parseClassList(Course course, final String json, final MediatorLiveData<Result<Course>> allCountLiveData) {
        Result<Course> result = new Result<>();
        result.setStatus(0);
        result.setMessage("获取班级信息出错了");
        result.setRawData(json);
        try {
            JSONArray array = new JSONObject(json).optJSONArray("data");
            // An absent or empty data array leaves the preset failure, so the cache answers.
            if (array != null && array.length() > 0) {
                JSONObject object = (JSONObject) array.get(0);
                List<Clazz> clazzList = null;
                if (object != null) {
                    JSONObject c = object.optJSONObject("clazz");
                    clazzList = GsonProvider.getGson().fromJson(c.optString("data"), new TypeToken<List<Clazz>>() {
                    }.getType());
                    // A null list from Gson (an empty data string) also leaves the failure in
                    // place.
                    if (clazzList != null) {
                        // The list is recreated before it is filled, so classes from an earlier
                        // load do not remain.
                        course.clazzList = new ArrayList<>();
                        result.setData(course);
                        result.setStatus(1);
                        result.setRawData(json);
                        if (clazzList != null) {
                            course.clazzList.addAll(clazzList);
                        }
                        // Same remove-then-write cache update as parseCourseList, keyed by the
                        // course id.
                        PreferenceUtils.remove(AppLifecycleManager.getInstance().getApplication(),
                                AccountManager.getInstance().getCurrentAccount().getPuid() + CLASS_LIST_KEY,
                                course.id);
                        PreferenceUtils.putString(AppLifecycleManager.getInstance().getApplication(),
                                AccountManager.getInstance().getCurrentAccount().getPuid() + CLASS_LIST_KEY,
                                course.id,
                                GsonProvider.getGson().toJson(course));
                    }
                }
            }
        } catch (Exception e) {
            // If the exception is thrown after status was set to 1, for example by a preference
            // write, the result is still dispatched as a success.
            e.printStackTrace();
        }
        // Reached on every path, so each call dispatches exactly one result for the request.
        dispatchResult(course, allCountLiveData, result);
    }

    /**
     * Answers a failed request from the preference cache. If no entry was cached, it posts a
     * failure with status 0 and no data. A cached entry that Gson can parse gives status 1, with
     * the cached course as data and its JSON as raw data. An entry Gson cannot parse gives the
     * failure.
     */
    private void postCachedClassList(Course course, final MediatorLiveData<Result<Course>> allCountLiveData) {
        Result<Course> result = new Result<>();
        result.setStatus(0);
        result.setMessage("获取班级信息出错了");
        try {
            // The empty-string default makes a course that was never cached take the failure
            // branch.
            String classStr = PreferenceUtils.getString(AppLifecycleManager.getInstance().getApplication(),
                    AccountManager.getInstance().getCurrentAccount().getPuid() + CLASS_LIST_KEY,
                    course.id,
                    "");
            if (StringUtils3.isEmpty(classStr)) {
                allCountLiveData.postValue(result);
            } else {
                try {
                    // The cached course is a new object; the Course the caller passed in is not
                    // updated from it.
                    Course course1 = GsonProvider.getGson().fromJson(classStr, Course.class);
                    result.setRawData(classStr);
                    result.setStatus(1);
                    result.setData(course1);
                    allCountLiveData.postValue(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    allCountLiveData.postValue(result);
                }
            }
            allCountLiveData.postValue(result);
        } catch (Exception e) {
            e.printStackTrace();
            allCountLiveData.postValue(result);
        }
    }

    /**
     * Status 0 discards result2 entirely, including its message and raw data. Any other status is
     * posted unchanged. postValue lets this run on network callback threads.
     */
    private void dispatchResult(Course course, final MediatorLiveData<Result<Course>> allCountLiveData, Result<Course> result2) {
        // on failure fall back to the course cached for the current user
        if (result2.getStatus() == 0) {
            postCachedClassList(course, allCountLiveData);
        } else {
            allCountLiveData.postValue(result2);
        }
    }

    /**
     * Builds an authority object with each flag set here to 1. It is used when the permission
     * response is blank, not JSON or has a false status, and it is also the value posted while
     * permissions are loading.
     */
    private CourseAuthority defaultAuthority() {
        CourseAuthority courseAuthority = new CourseAuthority();
        courseAuthority.setPaperlibrary(1);
        courseAuthority.setActivity(1);
        courseAuthority.setExamine(1);
        courseAuthority.setCourseData(1);
        courseAuthority.setQbank(1);
        courseAuthority.setPiyueexam(1);
        courseAuthority.setFetchQbankQuestion(1);
        courseAuthority.setPiyuework(1);
        courseAuthority.setClazzManage(1);
        courseAuthority.setEditchapter(1);
        courseAuthority.setEditCoursedata(1);
        courseAuthority.setEditwork(1);
        courseAuthority.setEditExamRelation(1);
        courseAuthority.setTeamteacherManage(1);
        courseAuthority.setNotice(1);
        courseAuthority.setScoreWeightManage(1);
        courseAuthority.setHomework(1);
        courseAuthority.setEditQbankQuestion(1);
        courseAuthority.setEditWorkRelation(1);
        courseAuthority.setCoursereuse(1);
        courseAuthority.setWorklibrary(1);
        courseAuthority.setEditexam(1);
        courseAuthority.setDownloadCoursedata(1);
        courseAuthority.setEditexam(1);
        courseAuthority.setCourseManage(1);
        courseAuthority.setCourseset(1);
        courseAuthority.setInformation(1);
        courseAuthority.setAllowedUsePpt(1);
        courseAuthority.setStatistics(1);
        courseAuthority.setDiscuss(1);
        courseAuthority.setAllowedExportQuestion(1);
        return courseAuthority;
    }

    /**
     * The body is used only when its top-level "status" is true; then the whole JSON is mapped
     * onto CourseAuthority, and the default is used if that mapping gives null. For example
     * {"status":false}, a blank body and text that is not JSON each yield defaultAuthority().
     */
    private CourseAuthority parseAuthority(String json) {
        if (StringUtils3.isBlank(json)) {
            return defaultAuthority();
        }
        try {
            if (new JSONObject(json).optBoolean("status")) {
                CourseAuthority authority = GsonFactory.fromJson(json, CourseAuthority.class);
                return authority == null ? defaultAuthority() : authority;
            }
            return defaultAuthority();
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultAuthority();
        }
    }

    /**
     * Wraps the raw JSON in a Result and has DataParser.parseResultStatus fill in its status,
     * using the application context.
     */
    private Result parseStatus(String json) {
        Result result = new Result<>();
        result.setRawData(json);
        DataParser.parseResultStatus(AppLifecycleManager.getInstance().getApplication(), result);
        return result;
    }

    /**
     * Reads "result" and "data.allCount" and keeps the count only when result is 1. For example,
     * {"result":1,"data":{"allCount":7}} gives status 1 and data 7. A body with result 0 keeps no
     * data, and a missing key makes getInt or getJSONObject throw, so the exception is logged and
     * no status or data is set here.
     */
    private Result parseAllCount(String json) {
        Result result = new Result<>();
        result.setRawData(json);
        try {
            JSONObject object = new JSONObject(json);
            int status = object.getInt("result");
            // allCount is read before result is checked, so a body whose result is 1 but that
            // lacks data.allCount still fails as a whole.
            int allCount = object.getJSONObject("data").getInt("allCount");
            if (status == 1) {
                result.setData(allCount);
                result.setStatus(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps the integer "data" field when "result" is 1 but never sets a status. optInt makes a
     * missing or non-numeric data field read as 0: {"result":1,"data":3} gives 3, while
     * {"result":1} gives 0.
     */
    private Result parseCount(String json) {
        Result result = new Result<>();
        result.setRawData(json);
        if (StringUtils3.isEmpty(json)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("result") == 1) {
                result.setData(object.optInt("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns permissions as a LiveData to which null is never posted. While loading it posts the
     * default authority. On success it posts the parsed authority, or the default when that is
     * null. On error it posts nothing, so observers keep whatever value was posted last.
     */
    public LiveData<CourseAuthority> fetchAuthority(String courseId, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        MediatorLiveData<CourseAuthority> authorityResult = new MediatorLiveData<>();
        String pid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The teacher person id for this user and course is sent with the permission request
        // together with the puid.
        String teacherPersonIdByKey = keyGenerator.getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), courseId);

        MediatorLiveData<CourseAuthority> allCountLiveData = new MediatorLiveData<>();
        LiveData<Resource2<CourseAuthority>> liveData = new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseAuthority>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner,
                        verifyListener) {
                    @Override
                    public CourseAuthority parseContent(String contents) throws IOException {
                        return parseAuthority(contents);
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, ApiHosts.MAIN_HOST)
                .create(CourseApi.class)
                .getTeacherPermissions(courseId, teacherPersonIdByKey, pid, "true", "json");
        // addSource keeps the network LiveData observed only while authorityResult itself has an
        // active observer, so the request result is only delivered while the caller observes.
        authorityResult.addSource(liveData, new Observer<Resource2<CourseAuthority>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseAuthority> courseAuthorityResource2) {
                if (courseAuthorityResource2.isLoading()) {
                    authorityResult.postValue(defaultAuthority());
                } else {
                    if (courseAuthorityResource2.isError()) {
                    } else if (courseAuthorityResource2.isSuccess()) {
                        CourseAuthority data = courseAuthorityResource2.data;
                        if (data != null) {
                            authorityResult.postValue(data);
                        } else {
                            authorityResult.postValue(defaultAuthority());
                        }
                    }
                }
            }
        });
        return authorityResult;
    }

    /**
     * Passes the three arguments straight to getRawData on the alternate host; no custom parser is
     * set here.
     */
    public LiveData<Resource2<String>> fetchRawResponse(String url, String action, String url_) {
        LiveData<Resource2<String>> observable = ApiClient.getInstance()
                .withHost(ApiClient.HostType.DEFAULT, ApiHosts.ALT_HOST)
                .create(CourseApi.class)
                .getRawData(url, action, url_);
        return observable;
    }

    /**
     * The body is turned into a list result by the shared CourseJsonParser. This request goes to
     * the cv host, while fetchCourseData uses the alternate host with the same parser.
     */
    public LiveData<Resource2<Result<List<CourseData>>>> fetchCourseDataList(String url, String cpi) {
        LiveData<Resource2<Result<List<CourseData>>>> liveData =
                ApiClient.getInstance()
                        .withParser(new ResponseParser<Result<List<CourseData>>>() {
                            @Override
                            public Result<List<CourseData>> parse(ResponseBody body) throws IOException {
                                return parser.parseCourseDataList(body.string());
                            }
                        })
                        .withHost(ApiClient.HostType.DEFAULT, "https://cv.edu-platform.example/")
                        .create(CourseApi.class)
                        .getCourseDataList(url, cpi);

        return liveData;
    }

    /**
     * Same parsing as fetchCourseDataList, but it requests a single URL on the alternate host.
     */
    public LiveData<Resource2<Result<List<CourseData>>>> fetchCourseData(String url) {
        return ApiClient.getInstance()
                .withParser(new ResponseParser<Result<List<CourseData>>>() {
                    @Override
                    public Result<List<CourseData>> parse(ResponseBody body) throws IOException {
                        return parser.parseCourseDataList(body.string());
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, ApiHosts.ALT_HOST)
                .create(CourseApi.class)
                .getCourseData(url);
    }

    /**
     * Returns the cv endpoint's response typed as TData of String; no custom parser is set here.
     */
    public LiveData<Resource2<TData<String>>> fetchCvResource(String url, String cpi, String status) {
        LiveData<Resource2<TData<String>>> liveData =
                ApiClient.getInstance()
                        .withHost(ApiClient.HostType.DEFAULT, "https://cv.edu-platform.example/")
                        .create(CourseApi.class)
                        .getCvResource(url, cpi, status);

        return liveData;
    }

    /**
     * Same cv host as fetchCvResource, but the response is typed as a plain String.
     */
    public LiveData<Resource2<String>> fetchCvRaw(String url, String status) {
        LiveData<Resource2<String>> liveData =
                ApiClient.getInstance()
                        .withHost(ApiClient.HostType.DEFAULT, "https://cv.edu-platform.example/")
                        .create(CourseApi.class)
                        .getCvRawData(url, status);

        return liveData;
    }

    /**
     * Filters course.clazzList by a substring match that ignores case. It runs on an io thread and
     * posts the matches in list order. A class with a blank name never matches. An empty keyword
     * matches every class with a non-blank name, because indexOf of an empty string returns 0. For
     * example, keyword "a1" matches "Class A1 Math", because both sides are upper-cased before
     * comparing.
     */
    public LiveData<List<Clazz>> filterClazzList(Course course, String keyword) {
        final MediatorLiveData<List<Clazz>> mediatorLiveData = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<List<Clazz>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Clazz>> e) throws Exception {
                // toUpperCase uses the default locale for both the keyword and the names, so both
                // sides are folded the same way.
                final String what = keyword.toUpperCase();
                final List<Clazz> target = new ArrayList<>();
                final StringBuilder builder = new StringBuilder();
                for (Clazz clazz : course.clazzList) {
                    String name = clazz.name;
                    // The builder is reused for every class and cleared first, so one name does
                    // not carry over into the next.
                    builder.delete(0, builder.length());
                    if (!StringUtils3.isBlank(name)) {
                        builder.append(name);
                    }
                    // After this step the builder holds the upper-cased name, or stays empty for a
                    // blank name, which the length check then skips.
                    builder.replace(0, builder.length(), builder.toString().toUpperCase());
                    if (builder.length() > 0) {
                        int flag = builder.indexOf(what);
                        if (flag != -1) {
                            target.add(clazz);
                        }
                    }
                }
                e.onNext(target);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Clazz>>() {
                    @Override
                    public void accept(List<Clazz> clazzes) throws Exception {
                        mediatorLiveData.postValue(clazzes);
                    }
                });
        return mediatorLiveData;
    }

    /**
     * Gets the teacher person id for the class's course, then requests the invitation code from
     * url for this class id.
     */
    public LiveData<Resource2<DataModel<CourseQrCode>>> fetchClazzQrCode(Clazz clazz, String url) {
        String personId = keyGenerator.getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), clazz.courseid);
        return new NetworkBuilder()
                .withHost(ApiClient.HostType.DEFAULT, ApiHosts.MAIN_HOST)
                .create(CourseApi.class)
                .getInvitationCode(url, clazz.id, personId);
    }

    /**
     * Asks the server to create a class chat for the course, sending the given name, content and
     * teacher person id; parser.parseClazzId reads the returned id out of the body.
     */
    public LiveData<Resource2<Result>> fetchClazzResult(String courseId, String name, String content) {
        String personId = keyGenerator.getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), courseId);
        return ApiClient.getInstance()
                .withParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody body) throws IOException {
                        return parser.parseClazzId(body.string());
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, ApiHosts.MAIN_HOST)
                .create(CourseApi.class)
                .createClazzChatId(courseId, name, personId, content);
    }

    /**
     * Turns url into the group-creation URL and reports the response through parseStatus;
     * verifyListener is passed to the verification-aware parser.
     */
    public LiveData<Resource2<Result>> fetchResult(String url, LifecycleOwner owner, VerifyListener verifyListener) {
        String url1 = app.mooc.course.net.api.ApiUrls.createGroupUrl(url);
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(),
                        owner, verifyListener) {
                    @Override
                    public Result parseContent(String contents) throws IOException {
                        return parseStatus(contents);
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, ApiHosts.MAIN_HOST)
                .create(CourseApi.class)
                .createGroup(url1);
    }

    /**
     * Picks the screen-switch status URL. When whatMutation is true, the bare URL is sent.
     * Otherwise "status=0" is appended when choose is 1, and "status=1" for any other choose. For
     * example, whatMutation false with choose 1 requests the base URL followed by "status=0". The
     * body is read with parseCount.
     */
    public LiveData<Resource2<Result>> fetchStatusList(boolean whatMutation,
                                                       int choose,
                                                       LifecycleOwner owner,
                                                       VerifyListener verifyListener) {
        String screenStatusUrl;
        if (whatMutation) {
            screenStatusUrl = app.mooc.course.net.api.ApiUrls.screenSwitchStatusUrl();
        } else {
            if (choose == 1) {
                // The status parameter is appended directly to the base URL; no separator is added
                // here.
                screenStatusUrl = String.format(app.mooc.course.net.api.ApiUrls.screenSwitchStatusUrl() + "status=%s", 0);
            } else {
                screenStatusUrl = String.format(app.mooc.course.net.api.ApiUrls.screenSwitchStatusUrl() + "status=%s", 1);
            }
        }
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(),
                        owner, verifyListener) {
                    @Override
                    public Result parseContent(String contents) throws IOException {
                        return parseCount(contents);
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, "https://learn.edu-platform.example/")
                .create(CourseApi.class)
                .getGroupStatus(screenStatusUrl);
    }

    /**
     * Requests the course's notices and parses only the allCount total through parseAllCount. The
     * course filter is "fyjxcourseId" plus the id for a mirror course (isMirror 1), and "courseId"
     * plus the id otherwise; course 42 that is not a mirror gives "courseId42".
     */
    public LiveData<Resource2<Result>> fetchNotices(Course course) {
        String url = ApiUrls.getMyNoticesUrl(
                AppLifecycleManager.getInstance().getApplication(),
                "1",
                10,
                "",
                (course.isMirror == 1) ? "fyjxcourseId" + course.id : "courseId" + course.id,
                1,
                10);
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody body) throws IOException {
                        return parseAllCount(body.string());
                    }
                })
                .withHost(ApiClient.HostType.CUSTOM, "https://notice.edu-platform.example/")
                .create(CourseApi.class)
                .getNotices(url);
    }

    /**
     * Starts the course loading path and returns the LiveData that receives either the parsed
     * course or the cached fallback. A missing last_update_cookie reads as 0, so on a first load
     * the flag is always cleared. A mirror course (isMirror 1) whose cookie is not synced checks
     * the mirror cookie first, and that check then calls fetchCourse; all other courses go
     * straight to fetchCourse.
     */
    public LiveData<Result<Course>> loadCourse(Course course, LifecycleOwner lifecycleOwner) {
        final MediatorLiveData<Result<Course>> allCountLiveData = new MediatorLiveData<Result<Course>>();
        long lastTime = PreferenceUtils.getLong(AppLifecycleManager.getInstance().getApplication(),
                "course", "last_update_cookie", 0L);
        // the cookie check is repeated after 30 minutes
        if (System.currentTimeMillis() - lastTime > 1800000L) {
            // Cleared only here; it is set back to true by a successful cookie validation, which
            // also records the time.
            ApiDebugFlags.cookieSynced = false;
        }
        if (course.isMirror == 1) {
            if (!ApiDebugFlags.cookieSynced) {
                validateImageCookie(course, allCountLiveData, lifecycleOwner);
            } else {
                fetchCourse(course, allCountLiveData, lifecycleOwner);
            }
        } else {
            fetchCourse(course, allCountLiveData, lifecycleOwner);
        }
        return allCountLiveData;
    }

    /**
     * Refreshes only the class list: the URL is built from the course id, the puid and the teacher
     * person id, and a non-empty body goes to parseClassList. A non-2xx response, an empty body or
     * a network failure dispatches the preset failure, so the cache answers. Unlike fetchCourse,
     * completed verification goes to the caller's verifyListener instead of a retry here, and any
     * 2xx counts as success through isSuccessful.
     */
    public LiveData<Result<Course>> loadCourseDetail(Course course, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        String personId = keyGenerator.getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), course.id);
        String url = TeachingUrls.courseClazzUrl(course.id, AccountManager.getInstance().getCurrentAccount().getPuid(), personId);
        final MediatorLiveData<Result<Course>> allCountLiveData = new MediatorLiveData<>();
        final Result<Course> status = new Result<>();
        status.setStatus(0);
        status.setMessage("获取班级信息出错");
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<String>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
                    @Override
                    public String parseContent(String contents) throws IOException {
                        return contents;
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, ApiHosts.MAIN_HOST)
                .create(CourseApi.class)
                .fetchStringCall(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (!StringUtils3.isEmpty(response.body())) {
                                parseClassList(course, response.body(), allCountLiveData);
                            } else {
                                status.setRawData(response.body());
                                dispatchResult(course, allCountLiveData, status);
                            }
                        } else {
                            dispatchResult(course, allCountLiveData, status);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        dispatchResult(course, allCountLiveData, status);
                    }
                });
        return allCountLiveData;
    }

    /**
     * Checks the portal cookie. When the response JSON has "result" true, it marks the cookie
     * synced and continues with fetchCourse into the same LiveData. A false result, a body that is
     * not JSON, an empty body, a non-2xx response or a network failure dispatches the preset
     * failure instead. After verification it calls itself again with the same arguments.
     */
    public void validatePortalCookie(Course course, final MediatorLiveData<Result<Course>> allCountLiveData,
                                     LifecycleOwner lifecycleOwner) {
        String url = app.mooc.course.net.api.ApiUrls.cookieUrl();
        final Result<Course> status = new Result<>();
        status.setStatus(0);
        status.setMessage("验证公网cookie出错");

        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<String>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner,
                        new VerifyListener() {
                            @Override
                            public void onVerifyFinished() {
                                // 校验成功
                                validatePortalCookie(course, allCountLiveData, lifecycleOwner);
                            }
                        }) {
                    @Override
                    public String parseContent(String contents) throws IOException {
                        return contents;
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, "https://passport.edu-platform.example/")
                .create(CourseApi.class)
                .fetchStringCall(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (!StringUtils3.isEmpty(response.body())) {
                                try {
                                    JSONObject json = new JSONObject(response.body());
                                    boolean result = json.optBoolean("result");
                                    if (result) {
                                        // The time is stored only when the flag changes from false
                                        // to true, so repeated successes while synced do not
                                        // extend the 30-minute window that loadCourse checks.
                                        if (!ApiDebugFlags.cookieSynced) {
                                            ApiDebugFlags.cookieSynced = true;
                                            PreferenceUtils.putLong(AppLifecycleManager.getInstance().getApplication(),
                                                    "course",
                                                    "last_update_cookie",
                                                    System.currentTimeMillis());
                                        }
                                        fetchCourse(course, allCountLiveData, lifecycleOwner);
                                    } else {
                                        dispatchResult(course, allCountLiveData, status);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dispatchResult(course, allCountLiveData, status);
                                }
                            } else {
                                status.setRawData(response.body());
                                dispatchResult(course, allCountLiveData, status);
                            }
                        } else {
                            dispatchResult(course, allCountLiveData, status);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Observers do not see this message either, because a status-0 dispatch
                        // posts the result built by postCachedClassList.
                        status.setMessage(t.getMessage());
                        dispatchResult(course, allCountLiveData, status);
                    }
                });
    }

    /**
     * Same flow as validatePortalCookie, but for the mirror cookie of course.fid; this is the
     * check loadCourse runs for mirror courses. It requires exactly HTTP 200 and catches only
     * JSONException around the parse and fetchCourse call.
     */
    public void validateImageCookie(Course course, final MediatorLiveData<Result<Course>> allCountLiveData,
                                    LifecycleOwner lifecycleOwner) {
        String url = app.mooc.course.net.api.ApiUrls.cookiesUrl(course.fid);
        final Result<Course> status = new Result<>();
        status.setStatus(0);
        status.setMessage("验证镜像cookie出错");
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<String>(AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner,
                        new VerifyListener() {
                            @Override
                            public void onVerifyFinished() {
                                // 校验成功
                                validateImageCookie(course, allCountLiveData, lifecycleOwner);
                            }
                        }) {
                    @Override
                    public String parseContent(String contents) throws IOException {
                        return contents;
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, "https://passport.edu-platform.example/")
                .create(CourseApi.class)
                .fetchStringCall(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            if (!StringUtils3.isEmpty(response.body())) {
                                try {
                                    JSONObject json = new JSONObject(response.body());
                                    boolean result = json.optBoolean("result");
                                    if (result) {
                                        // This status 1 is never dispatched; on this branch the
                                        // observer receives the result that fetchCourse produces.
                                        status.setStatus(1);
                                        // As in validatePortalCookie, the time is recorded only
                                        // when the flag flips, so the 30-minute window counts from
                                        // the first success.
                                        if (!ApiDebugFlags.cookieSynced) {
                                            ApiDebugFlags.cookieSynced = true;
                                            PreferenceUtils.putLong(AppLifecycleManager.getInstance().getApplication(),
                                                    "course",
                                                    "last_update_cookie",
                                                    System.currentTimeMillis());
                                        }
                                        fetchCourse(course, allCountLiveData, lifecycleOwner);
                                    } else {
                                        dispatchResult(course, allCountLiveData, status);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dispatchResult(course, allCountLiveData, status);
                                }
                            } else {
                                status.setRawData(response.body());
                                dispatchResult(course, allCountLiveData, status);
                            }
                        } else {
                            dispatchResult(course, allCountLiveData, status);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        status.setMessage(t.getMessage());
                        dispatchResult(course, allCountLiveData, status);
                    }
                });
    }

    /**
     * Requests media info for objectid with the current puid through the pan service, adding
     * TokenInterceptor to the client. The body is mapped onto CloudMediaResponse by Gson.
     */
    public LiveData<CloudMediaResponse> fetchCloudMedia(String objectid) {
        final MediatorLiveData<CloudMediaResponse> medialive = new MediatorLiveData<>();
        ApiClient client = ApiClient.getInstance()
                .withInterceptors(new Interceptor[]{new TokenInterceptor()})
                .withParser(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody body) throws IOException {
                        String s = body.string();
                        CloudMediaResponse response = GsonProvider.getGson().fromJson(s, CloudMediaResponse.class);
                        return response;
                    }
                })
                .withUrl(PanConfig.panUrl);
        Call<CloudMediaResponse> mediaCall = client.create(DalneTiaApi.class).getMediaInfoCall(AccountManager.getInstance().getCurrentAccount().getPuid(), "", objectid);
        mediaCall.enqueue(new Callback<CloudMediaResponse>() {
            @Override
            public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                // Only a successful response posts its body; a non-2xx response or a network
                // failure posts nothing, so observers receive no value for the request.
                if (response.isSuccessful()) {
                    medialive.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<CloudMediaResponse> call, Throwable t) {

            }
        });
        return medialive;
    }

    /**
     * The courses linked to the class chat, as the teacher sees them.
     */
    public LiveData<Resource2<Result<List<CourseData>>>> getTeacherCourses(String chatId) {
        // Same list parsing as fetchCourseDataList, on the cv host, keyed by the chat id alone.
        return ApiClient.getInstance()
                .withParser(new ResponseParser<Result<List<CourseData>>>() {
                    @Override
                    public Result<List<CourseData>> parse(ResponseBody body) throws IOException {
                        return parser.parseCourseDataList(body.string());
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, "https://cv.edu-platform.example/")
                .create(CourseApi.class)
                .getSyncClassList(chatId);
    }

    /**
     * The courses linked to the class chat, as a student sees them; enc signs the chat id.
     */
    public LiveData<Resource2<Result<List<CourseData>>>> getStudentCourses(String chatId, String enc) {
        // Same parsing and host as getTeacherCourses; the student request sends enc along with the
        // chat id.
        return ApiClient.getInstance()
                .withParser(new ResponseParser<Result<List<CourseData>>>() {
                    @Override
                    public Result<List<CourseData>> parse(ResponseBody body) throws IOException {
                        return parser.parseCourseDataList(body.string());
                    }
                })
                .withHost(ApiClient.HostType.DEFAULT, "https://cv.edu-platform.example/")
                .create(CourseApi.class)
                .getSyncCourseList(chatId, enc);
    }

    /**
     * Links the course to the class chat.
     */
    public LiveData<Resource2<String>> associateCourse(String chatId, String courseId) {
        // No custom parser is set, so the response is typed as a plain String.
        return ApiClient.getInstance()
                .withHost(ApiClient.HostType.DEFAULT, "https://cv.edu-platform.example/")
                .create(CourseApi.class)
                .addSyncClass(chatId, courseId);
    }

    /**
     * Unlinks the course from the class chat; enc signs the chat and course ids.
     */
    public LiveData<Resource2<TData<String>>> unlinkCourse(String chatId, String courseId, String enc) {
        // Sends chat id, course id and enc to the cv host; the response is typed as TData of
        // String.
        return ApiClient.getInstance()
                .withHost(ApiClient.HostType.DEFAULT, "https://cv.edu-platform.example/")
                .create(CourseApi.class)
                .delSyncCourse(chatId, courseId, enc);
    }
}
