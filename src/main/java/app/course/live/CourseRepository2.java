/*
 * Builds course-level network requests, each returning a LiveData of a Resource2 wrapper, or, in
 * reportLogin, sending a request whose reply is only logged. Every method picks a base host and an
 * API interface, optionally attaches a response parser, and invokes a single endpoint. Methods
 * that take a LifecycleOwner and VerifyListener wrap parsing in a VerifiedResponseParser, whose
 * parseContent hook hands the body text to the shared CourseJsonParser2 held in the singleton.
 * Callers reach the repository through getInstance, and nothing else is kept between calls.
 */
package app.course.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.gartetor.to.TDataList;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.google.gson.reflect.TypeToken;

import app.api.MirrorConfig2;
import app.authority.data.CourseAuthorityRepository;
import app.cache.store.Logger2;
import app.util2.TextUtil;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.base.lifecycle.AppLifecycleManager;
import app.assistant.CourseUrlBuilder;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseRepository2 {


    /**
     * Shared JSON parser; the anonymous parsers in fetchCourseData, fetchCourseDataByUrl and
     * fetchCookieResult all delegate to this one instance.
     */
    public CourseJsonParser2 service = new CourseJsonParser2();

    /**
     * Static accessor so anonymous parser subclasses can reach the enclosing repository's parser
     * as getService(CourseRepository2.this).
     */
    public static CourseJsonParser2 getService(CourseRepository2 repository) {
        return repository.service;
    }

    public static CourseRepository2 instance;

    /**
     * Lazily creates the single repository; the lock is taken only while instance is still null.
     */
    public static CourseRepository2 getInstance() {
        if (instance == null) {
            synchronized (CourseRepository2.class) {
                // Re-checked under the lock so a thread that waited for the lock does not create a
                // second instance.
                if (instance == null) {
                    instance = new CourseRepository2();
                }
            }
        }
        return instance;
    }

    /**
     * The URL is built from clazzId then courseId, in that order. The response text goes through
     * VerifiedResponseParser, built with the application, lifecycleOwner and verifyListener,
     * before parseCourse turns it into Data<Course>.
     */
    public LiveData<Resource2<Data<Course>>> fetchCourseData(Context context, String courseId, String clazzId, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        String url = CourseUrlBuilder.getCourseFullUrl(context, clazzId, courseId);
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Data<Course>>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
            @Override
            public Data<Course> parseContent(String content) throws IOException {
                return getService(CourseRepository2.this).parseCourse(content);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_A, ApiHosts.HOST_D)
                .create(app.assistant.CourseApi.class)
                .fetchCourseData(url);
    }

    /**
     * Same parsing and HOST_D target as fetchCourseData, but the URL comes from
     * getCourseClazzOnlyUrl with p2 passed before path, and the builder comes from
     * ApiClient.newBuilder().
     */
    public LiveData<Resource2<Data<Course>>> fetchCourseDataByUrl(Context context, String path, String p2, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        String url = CourseUrlBuilder.getCourseClazzOnlyUrl(context, p2, path);
        return ApiClient.newBuilder()
                .setResponseParser(new VerifiedResponseParser<Data<Course>>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
                    @Override
                    public Data<Course> parseContent(String content) throws IOException {
                        return getService(CourseRepository2.this).parseCourse(content);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.MODE_A, ApiHosts.HOST_D)
                .create(app.assistant.CourseApi.class)
                .fetchCourseData(url);
    }

    /**
     * No response parser is set, so the builder's own handling decodes the body; clazz must be
     * non-null because clazz.id is read, and the third argument is always empty.
     */
    public LiveData<Resource2<DataModel<CourseQrCode>>> fetchClazzQrCode(Clazz clazz, String fid) {
        return new NetworkBuilder().setBaseUrl(ApiClient.RequestMode.MODE_A, ApiHosts.HOST_D)
                .create(CourseApi.class)
                .getInvitationCode(fid, clazz.id, "");
    }

    /**
     * Sends updateClassFiled with a fixed "1" as third argument and decodes the reply with Gson
     * into CourseBaseResponse.
     */
    public LiveData<Resource2<CourseBaseResponse>> fetchCourseBase(String courseId, String clazzId, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
            @Override
            public CourseBaseResponse parseContent(String content) throws IOException {
                Type type = new TypeToken<CourseBaseResponse>() {
                }.getType();
                return GsonFactory.fromJson(content, type);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_A, ApiHosts.HOST_D)
                .create(CourseApi.class)
                .updateClassFiled(courseId, clazzId, "1");
    }


    /**
     * The only call here against HOST_T; the TypeToken keeps the generic TDataList<CourseUnit>
     * type that erasure would otherwise drop, and "json" is always sent as the second argument.
     */
    public LiveData<Resource2<TDataList<CourseUnit>>> fetchCourseUnits(String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<TDataList<CourseUnit>>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
            @Override
            public TDataList<CourseUnit> parseContent(String content) throws IOException {
                Type type = new TypeToken<TDataList<CourseUnit>>() {
                }.getType();
                TDataList<CourseUnit> result = GsonFactory.fromJson(content, type);
                return result;
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_A, ApiHosts.HOST_T)
                .create(app.assistant.CourseApi.class)
                .getCourseUnits(url, "json");
    }

    /**
     * Fire-and-forget report: an empty fid is replaced by the current account's fid, and the
     * outcome only reaches the logger. Example: fid "" with a mirror found for the account's fid
     * sends that fid and the string "true".
     */
    public void reportLogin(String classId, int type, String fid, String uid) {
        if (TextUtil.isEmpty(fid)) {
            fid = AccountManager.getInstance().getCurrentAccount().getFid();
        }
        // The presence of a mirror for the unit becomes a boolean, sent below as the text "true"
        // or "false".
        boolean unitInfo = MirrorConfig2.findMirrorForUnit(fid) != null;
        ApiClient.newBuilder("https://course-service.example/")
                .create(CourseApi.class)
                .addIosUnit(fid, classId, AccountManager.getInstance().getCurrentAccount().getPuid(), "" + unitInfo, type, uid)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        Logger2.getLogger().log("", "");
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        // On failure only the throwable's message is logged; nothing is retried or
                        // reported to the caller.
                        Logger2.getLogger().log("", t.getMessage());
                    }
                });
    }

    /**
     * Delegates entirely to CourseAuthorityRepository, passing clazzId with the owner and
     * listener.
     */
    public LiveData<CourseAuthority> fetchCourseAuthority(Context context, String clazzId, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return CourseAuthorityRepository.getInstance().fetchAuthority(clazzId, lifecycleOwner, verifyListener);
    }

    /**
     * Fetches the cookie URL against the account service base and delivers the raw body as a
     * String.
     */
    public LiveData<Resource2<String>> fetchPassportCookie() {
        String url = ApiUrls.cookieUrl();
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证公网cookie出错");
        return ApiClient.newBuilder("https://account-service.example/")
                .create(CourseApi.class)
                .fetchStringByUrl(url);
    }

    /**
     * The cookie URL is derived from course.fid, so course must be non-null.
     */
    public LiveData<Resource2<String>> fetchCookieForCourse(Course course) {
        String url = ApiUrls.cookiesUrl(course.fid);
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie出错");
        return ApiClient.newBuilder("https://account-service.example/")
                .create(CourseApi.class)
                .fetchStringByUrl(url);
    }


    /**
     * The given url is first rewritten by createGroupUrl, and the reply is parsed into a Result by
     * parseResult.
     */
    public LiveData<Resource2<Result>> fetchCookieResult(String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        String str = ApiUrls.createGroupUrl(url);
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener) {
            @Override
            public Result parseContent(String content) throws IOException {
                return getService(CourseRepository2.this).parseResult(content);
            }
        }).setBaseUrl(ApiClient.RequestMode.MODE_A, ApiHosts.HOST_D)
                .create(CourseApi.class)
                .fetchResultByUrl(str);
    }
}
