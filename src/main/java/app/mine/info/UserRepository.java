/*
 * Gathers the user-profile network calls and a few local lookups behind one class. Most methods
 * build an ApiClient for a fixed host, create a UserApi proxy and return the call's LiveData of
 * Resource2 unchanged. Some endpoints need a signature, made by hashing request fields plus a
 * fixed suffix with Md5Util. Others install a ResponseParser that turns the raw body into a model
 * or a Result. Photo upload runs in two stages: uploadUri loads a UriFile and switches into
 * uploadPhoto, which posts a multipart body on a worker pool and publishes a single Result.
 */
package app.mine.info;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.ParcelFileDescriptor;

import com.elnoren.android.file.UriFile;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ApiException;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.mine.CourseUserRoles;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import errors.ErrorMessages;
import app.json.GsonFactory;
import app.base.lifecycle.AppLifecycleManager;
import app.lib.base.http.AcceptLanguageUtil;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util.Md5Util;
import app.base2.util.StringUtils2;
import app.contacts.dao.ContactPersonInfoDao;
import cloud.belrafen.upload.UriRequestBody;
import app.dalnetia.mirror.PanConfig;
import app.base.task.ApiRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, and every method builds its own client, so calls share no state and may be made
 * in any order.
 */
@NBSInstrumented
public class UserRepository {

    /**
     * The signature is the MD5 of the uid followed by a fixed suffix, so a given uid always yields
     * the same verify value; the two trailing 1s are fixed arguments to getExtendUserInfo.
     */
    public LiveData<Resource2<ResponseResult<UnitAccountData>>> fetchUserAccount(String uid) {
        String verify = Md5Util.md5(uid + "YOUR_PASSPORT_SIGN_KEY");
        return ApiClient.hostBuilderFor("https://passport2.campus.example/")
                .create(UserApi.class)
                .getExtendUserInfo(uid, verify, 1, 1);
    }

    /**
     * Reads the home background URL stored under this uid; savePreference writes the same key.
     */
    public String readPreference(Context context, String uid) {
        return HomeBackgroundStore.getHomeBackgroundUrl(context, uid);
    }

    public LiveData<Resource2<TDataList<UserFlower>>> getUserFlowers(String uid, String puid) {
        return ApiClient.hostBuilderFor("https://floweryd.campus.example/")
                .create(UserApi.class)
                .getUserFlowers(uid, puid);
    }

    /**
     * The custom parser requires a non-empty body and maps only the first entry of msg.list with
     * Gson. A body whose msg or list is missing or empty still succeeds and yields an empty
     * UserStatistic.
     */
    public LiveData<Resource2<UserStatistic>> getUserStatistic(String puid) {
        return ApiClient
                .builder()
                .setResponseParser(new ResponseParser<UserStatistic>() {
                    @Override
                    public UserStatistic parse(ResponseBody body) throws IOException {
                        UserStatistic ret = new UserStatistic();
                        String retString = body.string();
                        // Checked before JSON parsing, so an empty body is reported as missing
                        // data rather than as a JSON error.
                        if (StringUtils2.isEmpty(retString)) {
                            throw new ApiDataEmptyException();
                        }
                        try {
                            // optJSONObject returns null when msg is absent or is not an object,
                            // which lets the null check below fall through to the empty default.
                            JSONObject jsonObject = new JSONObject(retString).optJSONObject("msg");
                            if (jsonObject != null) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                // Only index 0 is read; any further entries in the list are
                                // ignored.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject json = jsonArray.getJSONObject(0);
                                    // The element is turned back into text so that Gson can map it
                                    // onto UserStatistic.
                                    ret = GsonFactory.fromJson(NBSJSONObjectInstrumentation.toString(json), UserStatistic.class);
                                }
                            }
                            return ret;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or mapping failure is rethrown as an ApiException carrying
                            // a user-facing message, so the caller sees one error type.
                            throw new ApiException(ErrorMessages.toUserMessage(e));
                        }
                    }
                })
                .build("https://learn.campus.example/")
                .create(UserApi.class)
                .getUserStatistic(puid);
    }

    public LiveData<Resource2<TData<StatisticCount>>> getStatisticCount(String uid, String puid) {
        return ApiClient.hostBuilderFor("https://statisticyd.campus.example/")
                .create(UserApi.class)
                .getStatisticCount(uid, puid);
    }

    /**
     * Signed like fetchAvatarUrl's sibling calls: the MD5 of the uid plus a fixed photo suffix.
     * The parser maps the status flag to result 1 or 0 and copies the url into data.
     */
    public LiveData<Resource2<Result<String>>> fetchAvatarUrl(String uid) {
        String verify = Md5Util.md5(uid + "YOUR_PHOTO_SIGN_KEY");
        return ApiClient
                .defaultBuilder()
                .setResponseParser(new ResponseParser<Result<String>>() {

                    @Override
                    public Result<String> parse(ResponseBody body) throws IOException {
                        Result<String> ret = new Result<>();
                        String bodyStr = body.string();
                        if (null != bodyStr) {
                            JSONObject dataJson = null;
                            try {
                                dataJson = new JSONObject(bodyStr);
                                boolean status = dataJson.optBoolean("status");
                                // The result is set from status first and may be lowered again
                                // below. For example, {"status":true,"url":""} ends with result 0
                                // and an empty-data message.
                                ret.setResult(status ? 1 : 0);
                                if (status) {
                                    String url = dataJson.optString("url");
                                    if (!StringUtils2.isEmpty(url)) {
                                        ret.setData(url);
                                    } else {
                                        ret.setResult(0);
                                        Exception exception = new ApiDataEmptyException();
                                        ret.setMessage(ErrorMessages.toUserMessage(exception));
                                    }
                                } else {
                                    // When status is false, the server's own msg text is passed
                                    // through as the message.
                                    ret.setMessage(dataJson.optString("msg"));
                                }
                            } catch (JSONException e) {
                                // On malformed JSON the exception is only logged, and ret is
                                // returned with its default fields.
                                e.printStackTrace();
                            }
                        } else {

                            ret.setResult(0);
                            Exception exception = new ApiDataEmptyException();
                            ret.setMessage(ErrorMessages.toUserMessage(exception));
                        }
                        return ret;
                    }
                })
                .build("https://photo.campus.example")
                .create(UserApi.class)
                .getBanner(uid, verify);
    }

    public LiveData<Resource2<ResponseResult<List<UserUnitClass>>>> getUserUnitClasses(@retrofit2.http.Query("userid") String uid) {
        return ApiClient.builderFor("https://uc1-ans.campus.example/")
                .create(UserApi.class)
                .getUserUnitClasses(uid);
    }

    /**
     * start and num page through the list, and isFriend and isFollow are passed to getFollowers as
     * integer flags.
     */
    public LiveData<Resource2<TDataList<ContactPersonInfo>>> getContactPersons(String uid, String puid, int start, int num, int isFriend, int isFollow) {
        return ApiClient.hostBuilderFor("https://learn.campus.example/")
                .create(UserApi.class)
                .getFollowers(uid, puid, start, num, isFriend, isFollow);
    }


    /**
     * Returns the UserUnit result of the getSchoolPrivacyConfig call for this uid and puid.
     */
    public LiveData<Resource2<ResponseResult<UserUnit>>> getUserUnit(String uid, String puid) {
        return ApiClient.hostBuilderFor("https://useryd.campus.example/")
                .create(UserApi.class)
                .getSchoolPrivacyConfig(uid, puid);
    }


    /**
     * Writes through HomeBackgroundStore under the uid key that readPreference reads.
     */
    public void savePreference(Context context, String uid, String url) {
        HomeBackgroundStore.setHomeBackgroundUrl(context, uid, url);
    }

    /**
     * switchStatus is forwarded unchanged to updateAuthUser.
     */
    public LiveData<Resource2<ResponseResult<String>>> setUserSetting(String uid, String puid, int switchStatus) {
        return ApiClient.hostBuilderFor("https://useryd.campus.example/")
                .create(UserApi.class)
                .updateAuthUser(uid, puid, switchStatus);
    }

    public LiveData<Resource2<TMsg<UserProfile>>> getUserProfile(String uid, String puid, String roleId) {
        return ApiClient.hostBuilderFor("https://useryd.campus.example/")
                .create(UserApi.class)
                .getUser(uid, puid, roleId);
    }

    /**
     * Reads the whole content behind the file's uri into memory through a read-only descriptor
     * from the application ContentResolver. It wraps the bytes in a ByteArrayBody named after the
     * file. Any failure is logged and null is returned.
     */
    private ContentBody buildFileBody(UriFile file) {
        try {
            Context context = AppLifecycleManager.getInstance().getApplication().getApplicationContext();
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(file.getUri(), "r");
            FileInputStream input = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Each read takes up to 524,288 bytes, but every chunk is appended to output, so
            // memory use grows with the size of the file.
            byte[] buffer = new byte[512 * 1024];
            int r = 0;
            // read returns -1 at end of stream. Only r bytes are written, so a short last read of,
            // say, 1,000 bytes does not copy stale buffer data.
            while ((r = input.read(buffer)) != -1) {
                output.write(buffer, 0, r);
            }
            return new ByteArrayBody(output.toByteArray(), file.getName());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public LiveData<Resource2<ResponseResult<AttentionState>>> getAttentionState(String uid, String puid) {
        return ApiClient.hostBuilderFor("https://learn.campus.example/")
                .create(UserApi.class)
                .isFollower(uid, puid);
    }

    public LiveData<Resource2<ResponseResult<String>>> getShareFileState(String uid, String puid) {
        return ApiClient.hostBuilderFor("https://learn.campus.example/")
                .create(UserApi.class)
                .getShareFileState(uid, puid);
    }

    /**
     * Returns its LiveData at once, while the alias lookup runs on the IO pool; uid is passed to
     * findAliasByPuid as given.
     */
    public LiveData<String> loadStringAsync(Context context, String uid) {
        MediatorLiveData<String> data = new MediatorLiveData<>();
        // The application context is captured so the background task does not keep the caller's
        // context alive.
        Context appContext = context.getApplicationContext();
        TaskExecutor.getIoPool().submit(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                return ContactPersonInfoDao.getInstance(appContext).findAliasByPuid(uid);
            }
        }).addCallback(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                // postValue may be called from any thread, and observers receive the value on the
                // main thread.
                data.postValue(result);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        return data;
    }


    /**
     * Calls updateShieldingUser with the group id gid and the integer fid.
     */
    public LiveData<Resource2<TMsg<String>>> getGroupMessage(String uid, String gid, int fid) {
        return ApiClient.hostBuilderFor("https://groupyd2.campus.example/")
                .create(UserApi.class)
                .updateShieldingUser(uid, gid, fid);
    }

    public LiveData<Resource2<CourseUserRoles>> getCourseUserRoles(String puid, String tuid) {
        // The hashed text is puid, then tuid, then a fixed suffix, then today's date as yyyy-MM-dd
        // from the device clock and default time zone. The signature therefore changes at local
        // midnight, and Locale.US keeps the date digits ASCII.
        String verify = Md5Util.md5(puid + tuid + "YOUR_ROLE_SIGN_KEY" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        return ApiClient.builderFor("https://uc1-ans.campus.example/")
                .create(UserApi.class)
                .getRoleByTwoUid(puid, tuid, verify);
    }

    /**
     * Optional numbers are sent as strings. A deadline of 0 or less becomes "", while 1500 becomes
     * "1500". A startTime that is not positive becomes "". endTime is always sent as an int.
     */
    public LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getDynamicList(String puid, String tuid, int pageNumber, int num, int fileType, long deadline, int startTime, int endTime) {
        return ApiClient
                .hostBuilderFor("https://groupyd2.campus.example/")
                .create(UserApi.class)
                .getNewestNotes(puid,
                        tuid,
                        pageNumber,
                        num,
                        fileType,
                        deadline <= 0 ? "" : deadline + "",
                        startTime > 0 ? startTime + "" : "",
                        endTime);
    }

    /**
     * Sends a multipart form to PanConfig.panUrl. It holds a "file" part streamed from the uri and
     * the current account's uid, and filename is passed to uploadFile separately.
     */
    public LiveData<Resource2<Result<String>>> uploadFile(String filename, UriFile uriFile) {
        UriRequestBody body = new UriRequestBody(uriFile, null);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", uriFile.getName(), body)
                .addFormDataPart("uid", AccountManager.getInstance().getCurrentAccount().getUid())
                .build();
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result<String>>() {
                    @Override
                    public Result<String> parse(ResponseBody responseBody) throws IOException {
                        Result<String> fileResult = new Result<String>();
                        try {
                            // The raw body is stored on the result first, so that DataParser can
                            // read the msg object from it.
                            fileResult.setRawData(responseBody.string());
                            DataParser.parseMsgObject(fileResult, String.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or read failure becomes result 0 with a user-facing message,
                            // not an error in the Resource2.
                            fileResult.setResult(0);
                            fileResult.setMessage(ErrorMessages.toUserMessage(e));
                        }
                        return fileResult;
                    }
                })
                .setReadTimeout(Integer.MAX_VALUE)
                .setWriteTimeout(Integer.MAX_VALUE)
                .setModeAndUrl(ApiClient.RequestMode.CUSTOM_URL, PanConfig.panUrl)
                .create(UserApi.class)
                .uploadFile(filename, requestBody);
    }

    /**
     * Only file or media URIs are accepted. Any other uri gets an empty MutableLiveData that never
     * receives a value.
     */
    public LiveData<Result<String>> uploadUri(Context context, Uri uri) {
        if (!UriFile.isFileUri(uri) && !UriFile.isMediaUri(uri)) {
            return new MutableLiveData<>();
        }

        context = context.getApplicationContext();
        // switchMap starts a new uploadPhoto for each UriFile the loader emits, and the output
        // follows the most recent upload's LiveData.
        return Transformations.switchMap(UriFile.factory().createLoader().loadUriFile(context, uri), this::uploadPhoto);
    }

    /**
     * Builds the signed upload URL and posts the file on the work pool. It publishes one Result
     * whose result is 1 only when the server's status is true.
     */
    public LiveData<Result<String>> uploadPhoto(UriFile file) {

        MutableLiveData<Result<String>> liveData = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getCurrentAccount();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The email is preferred, then the phone, then an empty string. An account with no email
        // but a phone signs with the phone.
        String username = account.getEmail() != null ? account.getEmail() : account.getPhone() != null ? account.getPhone() : "";
        TaskExecutor.getWorkPool().submit(() -> {
            final Result<String> ret = new Result<>();
            try {
                // The hash covers the raw username, while the query string below carries its UTF-8
                // URL-encoded form.
                String enccode = Md5Util.md5(puid + username + "YOUR_PHOTO_SIGN_KEY");
                String uri = String.format("https://photo.campus.example/banner/uploadApi.do?uid=%s&username=%s&&enccode=%s", puid, URLEncoder.encode(username, "UTF-8"), enccode);
                MultipartEntity entity = new MultipartEntity();
                // The "mfile" part carries the whole file as bytes read by buildFileBody.
                FormBodyPart filePart = new FormBodyPart("mfile", buildFileBody(file));
                entity.addPart(filePart);
                HttpPost httpPost = new HttpPost(ApiRequest.resolveUrl(uri));
                httpPost.setEntity(entity);
                HttpClient client = AndroidHttpClient.newInstance(AcceptLanguageUtil.getAcceptLanguage());
                HttpResponse httpResponse = NBSInstrumentationHttpClient.execute(client, httpPost);
                HttpEntity uploadEntity = httpResponse.getEntity();
                // The response body is decoded as UTF-8 before JSON parsing.
                String bodyStr = EntityUtils.toString(uploadEntity, HTTP.UTF_8);
                JSONObject dataJson = null;
                dataJson = new JSONObject(bodyStr);
                final boolean status = dataJson.optBoolean("status");
                // optString returns "" when msg or url is absent, so the message and data are
                // never null after a parsed response.
                String msg = dataJson.optString("msg");
                String url = dataJson.optString("url");
                ret.setResult(status ? 1 : 0);
                ret.setMessage(msg);
                ret.setData(url);
            } catch (Exception e) {
                e.printStackTrace();
                // Network, encoding and JSON failures all end here with result 0, so onComplete
                // still delivers a Result.
                ret.setResult(0);
                ret.setMessage(ErrorMessages.toUserMessage(e));
            }
            return ret;
        }).addCallback(new TaskCallback<Result<String>>() {
            @Override
            public void onComplete(Result<String> stringResult) {
                liveData.postValue(stringResult);
            }

            @Override
            public void onError(Throwable e) {
                // Only the message is set here, so the result field keeps the default of a new
                // Result.
                Result<String> r = new Result<>();

                r.setMessage(ErrorMessages.toUserMessage(e));
                liveData.postValue(r);
            }
        });

        // Returned before the upload runs; it receives exactly one value, from either onComplete
        // or onError.
        return liveData;
    }
}
