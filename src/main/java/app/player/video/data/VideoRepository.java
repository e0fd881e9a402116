/*
 * Runs the video player's network and storage work: it builds VideoApi calls with a response
 * parser that turns body text into a Result or LanguageData, and reports outcomes through
 * LiveData. Most methods return a fresh LiveData per call, but downloadVideoFile and
 * downloadToFile both post into the shared resultLiveData field, so every download on one
 * repository instance reaches the same observers. The subtitle download chain runs getSubtitle,
 * picks the first URL, maps it to an MD5-named cache file and either reuses that file or streams
 * it to disk. Play records go straight to the PlayerDatabase DAO, with insert and update deferred
 * inside Observables.
 */
package app.player.video.data;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.NextPlayerVideo;
import com.elnoren.mobile.player.db.PlayerDatabase;
import com.elnoren.videoplayer.model.LanguageData;
import com.elnoren.videoplayer.model.LanguageItem;
import com.gartetor.loader.Result;
import com.google.gson.Gson;

import app.config.ApiHosts;
import app.core.library.config.CacheDbManager;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.util.Md5Util;
import app.base2.util.StringUtils2;
import app.json.GsonFactory;
import errors.ErrorMessages;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import app.verify.VerifyRequest;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoRepository {

    /**
     * Shared across calls: downloadVideoFile returns this same object every time and both download
     * callbacks set it, so observers see only the latest outcome. An empty URL returns it without
     * posting anything new.
     */
    public MutableLiveData<Result> resultLiveData = new MutableLiveData<>();

    /**
     * The body is parsed by parseQuizItems. A non-2xx response posts status 0 with no message, and
     * a transport failure posts status 0 with the ErrorMessages text; setValue requires the main
     * thread, so these callbacks rely on being delivered there.
     */
    public LiveData<Result> fetchUrlLiveData(Context context, String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        new NetworkBuilder()
                .setResponseParser(
                        new VerifiedResponseParser<Result>(context, lifecycleOwner, verifyListener, true) {
                            @Override
                            public Result parseContent(String result) throws IOException {
                                return VideoJsonParser.parseQuizItems(result);
                            }
                        })
                .withMode(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(VideoApi.class)
                .fetchUrlResult(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            liveData.setValue(response.body());
                        } else {
                            Result result = new Result();
                            result.setStatus(0);
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        String msg = ErrorMessages.getErrorMessage(context, t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(msg);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Returns the body text as rawData with status 1. An empty body gives status 0 with the
     * requested url as data, and a null body string gives a Result with nothing set. The parser is
     * built with the application context, while error messages use the caller's context.
     */
    public LiveData<Result> loadTextContent(Context context, String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        new NetworkBuilder()
                .setResponseParser(
                        new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), lifecycleOwner, verifyListener, true) {
                            @Override
                            public Result parseContent(String result) throws IOException {
                                Result res = new Result();
                                if (result == null) {
                                    return res;
                                }
                                if (StringUtils3.isEmpty(result)) {
                                    res.setStatus(0);
                                    res.setData(url);
                                } else {
                                    res.setStatus(1);
                                    res.setRawData(result);
                                }
                                return res;
                            }
                        })
                .withMode(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(VideoApi.class)
                .fetchJsonResult(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            // A null body becomes status 0 carrying the url, matching the parser's
                            // empty-body case.
                            if (result == null) {
                                result = new Result();
                                result.setData(url);
                                result.setStatus(0);
                            }

                            liveData.setValue(result);
                        } else {
                            Result result = new Result();
                            result.setStatus(0);
                            result.setMessage("网络异常");
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        String msg = ErrorMessages.getErrorMessage(context, t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(msg);
                        // Transport failures also carry the url as data, which the non-2xx branch
                        // above does not.
                        result.setData(url);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Fire-and-forget request: the parser wraps the body text as data, but both callbacks are
     * empty, so neither the result nor a failure reaches the caller.
     */
    public void reportUrl(Context context, String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        new NetworkBuilder()
                .setResponseParser(
                        new VerifiedResponseParser<Result>(context, lifecycleOwner, verifyListener) {
                            @Override
                            public Result parseContent(String result) throws IOException {
                                Result res = new Result();
                                res.setData(result);
                                return res;
                            }
                        })
                .withMode(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(VideoApi.class)
                .notifyUrl(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {

                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {

                    }
                });
    }

    /**
     * The url argument is sent as the mid query of getSubtitle with view=json, and parseFirstUrl
     * pulls the first url from the reply. The returned LiveData is the shared field, which
     * receives the outcome later, possibly only after downloadToFile finishes.
     */
    public LiveData<Result> downloadVideoFile(Context context, String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        if (StringUtils3.isEmpty(url)) {
            return resultLiveData;
        }

        new NetworkBuilder()
                .setResponseParser(
                        new VerifiedResponseParser<Result>(context, lifecycleOwner, verifyListener) {
                            @Override
                            public Result parseContent(String result) throws IOException {
                                return VideoJsonParser.parseFirstUrl(result);
                            }
                        }
                )
                .withMode(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(VideoApi.class)
                .getSubtitle(url, "json")
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            if (result == null) {
                                result = new Result();
                            }
                            // A status-1 result with null or empty data returns without posting,
                            // so observers receive nothing for that request.
                            if (result.getStatus() == 1) {
                                if (result.getData() == null) {
                                    return;
                                }

                                // The cast holds because parseFirstUrl stores a String as data.
                                String urlRes = (String) result.getData();
                                if (StringUtils3.isEmpty(urlRes)) {
                                    return;
                                }

                                // buildCachePath gives the same path for the same URL, so an
                                // existing file is treated as an earlier download and posted
                                // immediately instead of downloading again.
                                String localPath = buildCachePath(context, urlRes);
                                File file = new File(localPath);
                                if (file.exists()) {
                                    result.setData(localPath);
                                    resultLiveData.setValue(result);
                                } else {
                                    // No value is posted here; downloadToFile posts to
                                    // resultLiveData when the download ends.
                                    downloadToFile(context, urlRes, localPath, lifecycleOwner, verifyListener);
                                }
                            } else {
                                resultLiveData.setValue(result);
                            }
                        } else {
                            Result result = new Result();
                            result.setStatus(0);
                            result.setMessage("网络异常");
                            resultLiveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        String msg = ErrorMessages.getErrorMessage(context.getApplicationContext(), t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(msg);
                        resultLiveData.setValue(result);
                    }
                });
        return resultLiveData;
    }

    /**
     * Streams the file to path and posts status 1 with the path, or status 0 if saveBodyToFile
     * failed and removed the file.
     */
    private void downloadToFile(Context context, String url, String path, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        // Uses ApiClient with a VerifyRequest interceptor instead of NetworkBuilder, so the body
        // arrives as a raw ResponseBody rather than a parsed Result.
        ApiClient.getInstance()
                .addInterceptors(new Interceptor[]{new VerifyRequest(context, lifecycleOwner, verifyListener)})
                .build(ApiHosts.BASE_URL)
                .create(VideoApi.class)
                .downloadFile(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The file is written inside the callback, on whatever thread delivers
                            // it, before the result is built.
                            saveBodyToFile(response.body(), path);
                            Result result = new Result();
                            // A null body also ends as status 0 here, since its failure inside
                            // saveBodyToFile leaves no file behind.
                            if (new File(path).exists()) {
                                result.setStatus(1);
                                result.setData(path);
                            } else {
                                result.setStatus(0);
                                result.setMessage("网络异常");
                            }
                            resultLiveData.setValue(result);
                        } else {
                            Result result = new Result();
                            result.setStatus(0);
                            result.setMessage("网络异常");
                            resultLiveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        String msg = ErrorMessages.getErrorMessage(context.getApplicationContext(), t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(msg);
                        resultLiveData.setValue(result);
                    }
                });
    }


    private String buildCachePath(Context context, String url) {
        String path;
        String md5 = Md5Util.md5(url);
        String videoFormat = url.substring(url.lastIndexOf("."), url.length());
        path = CacheDbManager.getCacheDir(context).getAbsolutePath()
                + File.separator + md5 + videoFormat;
        return path;
    }


    /**
     * Copies the body in 1 KB chunks and creates parent directories as needed. Any exception is
     * printed and the partial file is deleted, so it is not later treated as a cache hit.
     */
    private void saveBodyToFile(ResponseBody body, String path) {
        File file = new File(path);
        try {
            InputStream is = body.byteStream();
            // Parent directories are created first so FileOutputStream can open the path under a
            // fresh cache directory.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStream os = new FileOutputStream(file);

            byte data[] = new byte[1024];
            int count;
            // read returns -1 at end of stream; only count bytes are written each pass, so a short
            // final chunk is copied exactly.
            while ((count = is.read(data)) != -1) {
                os.write(data, 0, count);
            }

            if (is != null) {
                is.close();
            }

            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * fromCallable defers the insert until subscription and runs it on the subscriber's scheduler;
     * the Observable emits true once, and a DAO exception arrives through onError.
     */
    public Observable<Boolean> insertPlayRecord(final Context context, final CoursePlayRecord record) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                getPlayerDatabase(context).coursePlayRecordDao().insert(record);
                return true;
            }
        });
    }

    /**
     * Same deferral as insertPlayRecord, applied to an update.
     */
    public Observable<Boolean> updatePlayRecord(final Context context, final CoursePlayRecord record) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                getPlayerDatabase(context).coursePlayRecordDao().update(record);
                return true;
            }
        });
    }

    /**
     * Runs the DAO query synchronously on the calling thread, keyed by courseId, clazzId and
     * objectId.
     */
    public CoursePlayRecord queryPlayRecord(Context context, String courseId, String clazzId, String objectId) {
        return getPlayerDatabase(context).coursePlayRecordDao().query(courseId, clazzId, objectId);
    }

    /**
     * Always hands getInstance the application context, whatever context the caller passes.
     */
    public PlayerDatabase getPlayerDatabase(Context context) {
        return PlayerDatabase.getInstance(context.getApplicationContext());
    }

    /**
     * Goes to CONVERT_SERVICE_URL instead of ApiHosts.BASE_URL; the parser reads the whole body as
     * a string and hands it to parseLanguageData, and the LiveData comes straight from the
     * VideoApi call.
     */
    public LiveData<Resource2<LanguageData>> getSubtitleLanguages(String objectId) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<LanguageData>() {
                    @Override
                    public LanguageData parse(ResponseBody responseBody) throws IOException {
                        return parseLanguageData(responseBody.string());
                    }
                })
                .withMode(ApiClient.RequestMode.DEFAULT, VideoApi.CONVERT_SERVICE_URL)
                .create(VideoApi.class)
                .getSubtitleData(objectId);
    }

    /**
     * Decodes a JSON array of LanguageItem and marks result 1. Empty input returns a LanguageData
     * with nothing set; any Throwable, not only a parse error, leaves result unset and stores a
     * user message from ErrorMessages.toUserMessage.
     */
    private LanguageData parseLanguageData(String dataStr) {
        LanguageData languageData = new LanguageData();
        if (StringUtils2.isNotEmpty(dataStr)) {
            try {
                java.lang.reflect.Type type = new TypeToken<List<LanguageItem>>() {
                }.getType();
                Gson gson = GsonProvider.getGson();
                List<LanguageItem> langs = gson.fromJson(dataStr, type);
                languageData.setResult(1);
                languageData.setData(langs);
            } catch (Throwable e) {
                languageData.setMsg(ErrorMessages.toUserMessage(e));
            }
        }
        return languageData;
    }

    /**
     * The parser decodes the body as a DataModel, copies its result and data, and takes msg when
     * result is 1 or errorMsg otherwise. For example {"result":0,"errorMsg":"x"} yields result 0,
     * message x and no data. rawData is kept whenever the body is non-empty, even if decoding
     * gives null.
     */
    public LiveData<Resource2<Result<NextPlayerVideo>>> getNextVideo(String clazzId, String courseId, String knowledgeId, String cardId,
                                                                     String cpi, String attachmentId, int isPhone) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result<NextPlayerVideo>>() {
                    @Override
                    public Result<NextPlayerVideo> parse(ResponseBody responseBody) throws IOException {
                        Result<NextPlayerVideo> result = new Result<>();
                        String dataStr = responseBody.string();
                        if (StringUtils2.isNotEmpty(dataStr)) {
                            DataModel<NextPlayerVideo> dataModel = GsonFactory.fromJson(dataStr, new TypeToken<DataModel<NextPlayerVideo>>() {
                            }.getType());
                            result.setRawData(dataStr);
                            if (dataModel != null) {
                                result.setResult(dataModel.getResult());
                                if (dataModel.getResult() == 1) {
                                    result.setMessage(dataModel.getMsg());
                                } else {
                                    result.setMessage(dataModel.getErrorMsg());
                                }
                                result.setData(dataModel.getData());
                            }
                        }
                        return result;
                    }
                })
                .withMode(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(VideoApi.class)
                .getNextKnowledgeVideo(clazzId, courseId, knowledgeId, cardId, cpi, attachmentId, isPhone);
    }

    /**
     * Decodes with org.json into the given Result: on result 1 it copies msg and passes the data
     * field's text to Gson as a NextPlayerVideo, otherwise it copies errorMsg. Malformed data
     * throws JSONException at construction, which is printed and leaves respResult unchanged, so
     * rawData is set only after a successful parse.
     */
    private void parseNextVideoResult(Result<NextPlayerVideo> respResult, String data) {
        if (StringUtils2.isNotEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.optInt("result") == 1) {
                    respResult.setMessage(jsonObject.optString("msg"));
                    if (jsonObject.optString("data") != null) {
                        NextPlayerVideo nextPlayerVideo = GsonFactory.fromJson(jsonObject.optString("data"), NextPlayerVideo.class);
                        respResult.setData(nextPlayerVideo);
                    }
                } else {
                    respResult.setMessage(jsonObject.optString("errorMsg"));
                }
                respResult.setRawData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
