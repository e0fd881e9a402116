/*
 * Resolves a download link for a cloud file and then fetches the file into a per-object cache
 * directory, reporting progress, completion and errors through DownloadCallback. download picks
 * one of four lookups from the current account's puid and the file's resid, objectId and
 * parentPath. Each lookup sends a request with a TokenInterceptor to PanConfig.panUrl and observes
 * the LiveData result on the context, which is cast to LifecycleOwner. On success the lookup hands
 * the file to startDownload, which enqueues an okdownload task. The static apiUrl is read only by
 * the parent-path lookup, when it builds its request URL.
 */
package dalnetia.download;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.CloudDetailsResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import app.imaging.GsonProvider;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.json.GsonFactory;
import app.lib.base.http.AcceptLanguageUtil;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;
import app.api.ApiUrls;
import app.cloud.audio.CloudFolders;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.PanConfig;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

public class CloudDownloader {
    /**
     * Base address passed to ApiUrls.cloudStatusUrl in fetchDownUrlByParentPath; nothing in this
     * class assigns it, so callers set it before a parent-path lookup runs.
     */
    public static String apiUrl;

    public static CloudDownloader instance;

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both passed the first check from each building an instance.
     */
    public static CloudDownloader getInstance() {
        if (instance == null) {
            synchronized (CloudDownloader.class) {
                if (instance == null) {
                    instance = new CloudDownloader();
                }
            }
        }

        return instance;
    }

    /**
     * 下载文件
     */
    public void downloadFile(Context context, DalneTiaFile1 dalneTiaFile, DownloadCallback callback) {
        download(context, dalneTiaFile, callback);
    }

    /**
     * When the current puid is non-empty and equals the file's puid, the file is treated as the
     * user's own, and resid, then objectId, then parentPath are tried in that order. Otherwise the
     * share lookup runs whenever resid or objectId has text, and parentPath is used only when both
     * are empty. If none of the three fields has text, no request is made and the callback is
     * never called.
     */
    public void download(Context context, DalneTiaFile1 file, DownloadCallback callback) {
        if (!StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getPuid()) &&
                StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getPuid())
        ) {
            if (file != null && !StringUtils3.isEmpty(file.getResid())) {
                fetchDownUrlByResid(context, file, callback);
            } else if (file != null && !StringUtils3.isEmpty(file.getObjectId())) {
                fetchDownUrlByObjectId(context, file, callback);
            } else if (!StringUtils3.isEmpty(file.getParentPath())) {
                fetchDownUrlByParentPath(context, file, callback);
            }
        } else {
            // The resid doubles as the share id; for a file of another puid with an empty resid
            // and a non-empty objectId, fetchDownUrlByPuid still runs, with an empty share id.
            String resid = "";
            if (!StringUtils3.isEmpty(file.getResid())) {
                resid = file.getResid();
            }
            if (StringUtils3.isEmpty(resid) && StringUtils3.isEmpty(file.getObjectId())) {
                if (!StringUtils3.isEmpty(file.getParentPath())) {
                    fetchDownUrlByParentPath(context, file, callback);
                }
            } else {
                fetchDownUrlByPuid(context, resid, file, callback);
            }
        }
    }


    /**
     * Static bridge that the lookup observers call once the link is known; it runs downloadToCache
     * on the given instance.
     */
    public static void startDownload(CloudDownloader cloudDownload, Context context, DalneTiaFile1 file, DownloadCallback callback) {
        cloudDownload.downloadToCache(context, file, callback);
    }

    /**
     * Downloads into a directory keyed by the file's objectId. The directory is created when it
     * does not exist yet, and an existing directory is reused by later calls.
     */
    private void downloadToCache(Context context, DalneTiaFile1 dalneTiaFile, DownloadCallback callback) {
        final File cloud_folders = CloudFolders.getNestedDirectory(context, dalneTiaFile.getObjectId()).getDirectory();
        // 缓存目录不存在时先创建，再下载
        if (cloud_folders.exists() || cloud_folders.mkdirs()) {
            // The download starts only when the name has text. For a null or empty name the
            // directory is created and the method returns with no callback.
            if (!StringUtils3.isEmptyName(dalneTiaFile.getName())) {
                File priorityFile = new File(cloud_folders, dalneTiaFile.getName());
                // The name is resolved against the directory, so a name with path segments that
                // lead outside it, such as one starting with "../", ends the method with no task
                // and no callback.
                if (!isInsideDirectory(cloud_folders, priorityFile)) {
                    return;
                }

                // okdownload takes each header as a name mapped to a list of values; each list
                // here holds a single value.
                Map<String, List<String>> headMap = new HashMap<>();
                List<String> userAgentList = new ArrayList<>();
                userAgentList.add(HttpUtils2.USER_AGENT);
                List<String> acceptLanguageList = new ArrayList<>();
                acceptLanguageList.add(AcceptLanguageUtil.getAcceptLanguage());
                headMap.put("User-Agent", userAgentList);
                headMap.put("Accept-Language", acceptLanguageList);

                // Progress is reported at most once every 30 ms. setPassIfAlreadyCompleted(false)
                // makes an already finished file download again, instead of ending the task at
                // once as completed.
                DownloadTask task = new DownloadTask.Builder(dalneTiaFile.getDownUrl(), priorityFile)
                        .setFilename(dalneTiaFile.getName())
                        .setHeaderMapFields(headMap)
                        .setMinIntervalMillisCallbackProcess(30)
                        .setPassIfAlreadyCompleted(false)
                        .build();

                // Only progress and taskEnd reach the callback; the start, connection and retry
                // events are ignored.
                task.enqueue(new DownloadListener1() {
                    @Override
                    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model cause) {

                    }

                    @Override
                    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                        callback.onProgress(currentOffset, totalLength);
                    }

                    @Override
                    public void connected(@NonNull DownloadTask task, int blockIndex, long increaseBytes, long totalBytes) {

                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model resultCause) {
                        // Only EndCause.COMPLETED counts as success, and onCompleted fires only
                        // when the file is on disk. Any other cause, such as a cancel or a busy
                        // file, reports onError with the exception message, or with the cause name
                        // (for example "CANCELED") when there is no exception.
                        if (cause == EndCause.COMPLETED) {
                            if (priorityFile != null && priorityFile.exists()) {
                                callback.onCompleted(priorityFile);
                            }
                        } else {
                            callback.onError(realCause != null ? realCause.getMessage() : cause.name());
                        }
                    }

                    @Override
                    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

                    }
                });
            }
        }
    }


    /**
     * Asks for a link by owner puid and objectId, and parses the body into CloudDetailsResponse
     * through parseDetailsResponse.
     */
    private void fetchDownUrlByObjectId(final Context context, final DalneTiaFile1 dalneTiaFile,
                                        final DownloadCallback callback) {
        Interceptor[] sInterceptors = new Interceptor[]{new TokenInterceptor()};
        LiveData<Resource2<CloudDetailsResponse>> liveData =
                ApiClient.newRequest().interceptors(sInterceptors)
                        .parser(new ResponseParser<CloudDetailsResponse>() {
                            @Override
                            public CloudDetailsResponse parse(ResponseBody response) throws IOException {
                                String result = response.string();
                                return parseDetailsResponse(CloudDownloader.this,result);
                            }
                        })
                        .baseUrl(PanConfig.panUrl)
                        .create(DalneTiaApi.class).getDownloadUrlByObjectId(dalneTiaFile.getPuid(), dalneTiaFile.getObjectId());

        // The cast needs a context that is a LifecycleOwner, such as an activity; any other
        // Context throws ClassCastException here. Loading states are skipped, so only the final
        // success or error is acted on.
        liveData.observe((LifecycleOwner) context, new Observer<Resource2<CloudDetailsResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudDetailsResponse> resource) {
                if (resource.isLoading()) {
                } else {
                    if (resource.isSuccess()) {
                        if (resource.data != null) {
                            // The link is replaced only when the response reports success and the
                            // URL is valid; otherwise the download still starts, using whatever
                            // downUrl the file already held.
                            if (resource.data.getResult() && StringUtils2.isValidUrl(resource.data.getUrl())) {
                                dalneTiaFile.setDownUrl(resource.data.getUrl());
                            }

                            CloudDownloader.startDownload(CloudDownloader.this,context, dalneTiaFile, callback);
                        } else {
                            // Success without a body gives the same fixed error message as a
                            // failed request.
                            callback.onError("获取下载地址出错");
                        }
                    } else if (resource.isError()) {
                        callback.onError("获取下载地址出错");
                    }
                }
            }
        });
    }

    private void fetchDownUrlByParentPath(final Context context, final DalneTiaFile1 dalneTiaFile,
                                          final DownloadCallback callback) {
        try {
            // Encoding the path for use in a query; the UTF-8 name is always supported, but a
            // failure here would land in the catch below.
            String parentPath = URLEncoder.encode(dalneTiaFile.getParentPath(), "utf-8");
            // Built from the static apiUrl, so the host of this lookup comes from that field,
            // while the request itself is sent through PanConfig.panUrl.
            final String url = ApiUrls.cloudStatusUrl(apiUrl, parentPath);
            Interceptor[] sInterceptors = new Interceptor[]{new TokenInterceptor()};
            LiveData<Resource2<DalneTiaFile1>> liveData =
                    ApiClient.newRequest().interceptors(sInterceptors)
                            .parser(new ResponseParser<DalneTiaFile1>() {
                                @Override
                                public DalneTiaFile1 parse(ResponseBody response) throws IOException {
                                    String result = response.string();
                                    // The parser writes the returned download link directly into
                                    // dalneTiaFile. For that reason the observer below only
                                    // checks for non-null data.
                                    return parseDownUrl(CloudDownloader.this,result, dalneTiaFile);
                                }
                            })
                            .baseUrl(PanConfig.panUrl)
                            .create(DalneTiaApi.class).getDiskFileByUrl(url);

            liveData.observe((LifecycleOwner) context, new Observer<Resource2<DalneTiaFile1>>() {
                @Override
                public void onChanged(@Nullable Resource2<DalneTiaFile1> resource) {
                    if (resource.isLoading()) {
                    } else {
                        if (resource.isSuccess()) {
                            if (resource.data != null) {
                                CloudDownloader.startDownload(CloudDownloader.this,context, dalneTiaFile, callback);
                            } else {
                                callback.onError("获取下载地址出错");
                            }
                        } else if (resource.isError()) {
                            callback.onError("获取下载地址出错");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is only printed, and the
            // callback gets no error.
            e.printStackTrace();
        }
    }

    /**
     * Lookup for files of another puid: it sends the current account's puid, the owner's puid, the
     * objectId and the share id, which download fills with the resid.
     */
    private void fetchDownUrlByPuid(final Context context, String shareId, final DalneTiaFile1 dalneTiaFile,
                                    final DownloadCallback callback) {
        Interceptor[] sInterceptors = new Interceptor[]{new TokenInterceptor()};
        LiveData<Resource2<CloudDetailsResponse>> liveData =
                ApiClient.newRequest().interceptors(sInterceptors)
                        .parser(new ResponseParser<CloudDetailsResponse>() {
                            @Override
                            public CloudDetailsResponse parse(ResponseBody response) throws IOException {
                                String result = response.string();
                                return parseDetailsResponse(CloudDownloader.this,result);
                            }
                        })
                        .baseUrl(PanConfig.panUrl)
                        .create(DalneTiaApi.class).getShareDownloadDetails(
                                AccountManager.getInstance().getCurrentAccount().getPuid(),
                                dalneTiaFile.getPuid(),
                                dalneTiaFile.getObjectId(),
                                shareId);

        liveData.observe((LifecycleOwner) context, new Observer<Resource2<CloudDetailsResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudDetailsResponse> resource) {
                if (resource.isLoading()) {
                } else {
                    if (resource.isSuccess()) {
                        if (resource.data != null) {
                            if (resource.data.getResult() && StringUtils2.isValidUrl(resource.data.getUrl())) {
                                dalneTiaFile.setDownUrl(resource.data.getUrl());
                            }
                            CloudDownloader.startDownload(CloudDownloader.this,context, dalneTiaFile, callback);
                        } else {
                            callback.onError("获取下载地址出错");
                        }
                    } else if (resource.isError()) {
                        callback.onError("获取下载地址出错");
                    }
                }
            }
        });
    }

    /**
     * Lookup by owner puid and resid; its response is handled in the same way as the objectId
     * lookup.
     */
    private void fetchDownUrlByResid(final Context context, final DalneTiaFile1 dalneTiaFile,
                                     final DownloadCallback callback) {

        Interceptor[] sInterceptors = new Interceptor[]{new TokenInterceptor()};
        LiveData<Resource2<CloudDetailsResponse>> liveData =
                ApiClient.newRequest().interceptors(sInterceptors)
                        .parser(new ResponseParser<CloudDetailsResponse>() {
                            @Override
                            public CloudDetailsResponse parse(ResponseBody response) throws IOException {
                                String result = response.string();
                                return parseDetailsResponse(CloudDownloader.this,result);
                            }
                        })
                        .baseUrl(PanConfig.panUrl)
                        .create(DalneTiaApi.class).getDownloadUrl(dalneTiaFile.getPuid(), dalneTiaFile.getResid());

        liveData.observe((LifecycleOwner) context, new Observer<Resource2<CloudDetailsResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudDetailsResponse> resource) {
                if (resource.isLoading()) {
                } else {
                    if (resource.isSuccess()) {
                        if (resource.data != null) {
                            if (resource.data.getResult() && StringUtils2.isValidUrl(resource.data.getUrl())) {
                                dalneTiaFile.setDownUrl(resource.data.getUrl());
                            }

                            CloudDownloader.startDownload(CloudDownloader.this,context, dalneTiaFile, callback);
                        } else {
                            callback.onError("获取下载地址出错");
                        }
                    } else if (resource.isError()) {
                        callback.onError("获取下载地址出错");
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * is appended to the base so that a sibling is not taken as a child: with base "/c/a", the
     * target "/c/ab/f" fails "/c/a/" while "/c/a/f" passes. If the paths cannot be resolved, the
     * result is false.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An empty body leaves the file unchanged. Otherwise the JSON is read as a CloudObject, and
     * its download field replaces downUrl, even when that field is absent.
     */
    private DalneTiaFile1 applyDownUrlFromJson(String DownUrlJson, DalneTiaFile1 dalneTiaFile) {
        if (!StringUtils3.isEmpty(DownUrlJson)) {
            Gson gson = GsonProvider.getGson();
            CloudObject cloudObject = gson.fromJson(DownUrlJson, CloudObject.class);
            if (cloudObject != null) {
                dalneTiaFile.setDownUrl(cloudObject.getDownload());
            }
        }
        return dalneTiaFile;
    }

    /**
     * Decodes the whole body into CloudDetailsResponse; the lookups then read getResult and getUrl
     * from it.
     */
    private CloudDetailsResponse decodeDetailsResponse(String result) {
        return GsonFactory.fromJson(result, CloudDetailsResponse.class);
    }


    /**
     * Static bridge used by the anonymous parser, which runs applyDownUrlFromJson on the given
     * instance and returns the same file object.
     */
    public static DalneTiaFile1 parseDownUrl(CloudDownloader instance,String downUrl, DalneTiaFile1 dalneTiaFile) {
        return instance.applyDownUrlFromJson(downUrl, dalneTiaFile);
    }

    /**
     * Static bridge used by the anonymous parsers of three lookups to decode a details response.
     */
    public static CloudDetailsResponse parseDetailsResponse(CloudDownloader instance,String result) {
        return instance.decodeDetailsResponse(result);
    }

    /**
     * Receives the outcome of a download; onError gets a text message, and onCompleted gets the
     * file inside the cache directory.
     */
    public interface DownloadCallback {
        void onCompleted(File file);

        void onResult(String result);

        void onError(String message);

        /**
         * The values are the bytes received so far and the total length, as reported by
         * okdownload.
         */
        void onProgress(long progress, long max);
    }
}
