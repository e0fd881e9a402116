/*
 * Uploads a task's collected files one at a time on whatever thread runs it, then reports a single
 * Result to its callback on the main thread. Only files with upload status 0 and an existing local
 * file are sent, either to a URL named in uploadConfig or to the default endpoint. Each file's
 * upload and collect status codes record the outcome. The task's state moves from INIT to LOADING
 * to COMPLETE or ERROR, and an ERROR run raises failCount, which the dispatcher uses to stop
 * retrying.
 */
package com.elnoren.mobile.exam.upload;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.webapp.bean.CollectData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import cloud.belrafen.upload.FileRequestBody;
import cloud.belrafen.upload.ProgressListener;
import collect.cache.CollectKeys;
import app.dalnetia.mirror.PanConfig;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class UploadTask implements Runnable {

    /**
     * A JSON object; a non-empty uploadUrl entry selects uploadToUrl.
     */
    public final String uploadConfig;

    /**
     * A JSON object of string values, sent as the params map with every file upload.
     */
    public final String formParams;

    /**
     * Holds references to the caller's CollectData objects, so status updates made here are
     * visible wherever those objects are shared.
     */
    public List<CollectData> files = new ArrayList<>();

    public UploadSate state;

    public UploadCallback callback;

    /**
     * Bound to the main looper, so every callback runs on the main thread.
     */
    public Handler handler;

    /**
     * Raised once for each run that ends in ERROR and never lowered.
     */
    public int failCount = 0;

    public UploadTask(String uploadConfig, String formParams, List<CollectData> collectData) {
        this.formParams = formParams;
        this.uploadConfig = uploadConfig;
        this.files.clear();
        // collectData must not be null, because addAll throws on a null collection.
        this.files.addAll(collectData);
        state = UploadSate.INIT;
        handler = new Handler(Looper.getMainLooper());
    }

    public List<CollectData> getFiles() {
        return files;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * When the other task has files, its list replaces this one's and the task returns to INIT;
     * otherwise nothing changes.
     */
    public void syncFrom(UploadTask task) {
        final List<CollectData> collectData = task.getFiles();
        if (StringUtils2.isNotEmptyList(collectData)) {
            files.clear();
            files.addAll(collectData);
            state = UploadSate.INIT;
        }
    }

    public String getKey() {
        // Built from the current file list, so the key changes when syncFrom replaces the files.
        return CollectKeys.buildListKey(files);
    }


    /**
     * The dispatcher starts queued tasks only when this is true.
     */
    public boolean isInit() {
        return state == UploadSate.INIT;
    }

    public void reset() {
        state = UploadSate.INIT;
    }

    @Override
    public void run() {
        final Result<List<CollectData>> result = new Result<>();
        // A task already COMPLETE re-reports its files without uploading; the result's status is
        // not set here.
        if (state == UploadSate.COMPLETE) {
            if (files != null) {
                result.setData(files);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
            return;
        }
        state = UploadSate.LOADING;
        // With no files, nothing is uploaded and the callback gets the result's default status.
        if (StringUtils2.isNotEmptyList(files)) {
            boolean uploadSucceed = false;
            for (CollectData file : files) {
                // Only files still at upload status 0 are tried, so files already at 1, or marked
                // 2 for a missing local file, are skipped on retries.
                if (file != null && file.getUploadStatus() == 0) {
                    try {
                        File localFile = new File(file.getLocalPath());
                        if (localFile.exists() && localFile.isFile()) {
                            //执行上传逻辑
                            uploadWithConfig(file, localFile);
                            // One success is enough for the whole run to count as COMPLETE.
                            // Example: three files, one uploaded and two refused by the server,
                            // gives result status 1.
                            if (file.getUploadStatus() == 1) {
                                uploadSucceed = true;
                            }
                        } else {
                            // A missing local file gets status 2 and code 201, and status 2 is
                            // never tried again.
                            file.setUploadStatus(2);
                            file.setCollectStatusCode(201);
                        }
                    } catch (Exception e) {
                        // Any exception, including one from a null local path or a non-string form
                        // value, leaves the file at status 0 with code 300, so a later run tries
                        // it again.
                        e.printStackTrace();
                        file.setUploadStatus(0);
                        file.setCollectStatusCode(300);
                    }
                }
            }

            // If every eligible file was already uploaded in an earlier run, uploadSucceed stays
            // false and this run still counts as ERROR.
            if (uploadSucceed) {
                result.setStatus(1);
                state = UploadSate.COMPLETE;
            } else {
                state = UploadSate.ERROR;
                // Once failCount exceeds 2, the dispatcher drops the task from its queue.
                failCount++;
                result.setStatus(0);
            }
            result.setData(files);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        } else {
            result.setData(files);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }
    }

    public int getFailCount() {
        return failCount;
    }

    /**
     * Sends one file as multipart form data with parts file and puid (the current account's), plus
     * formParams as the params map, through a token interceptor with read and write timeouts of
     * Integer.MAX_VALUE against PanConfig.panUrl.
     */
    private void uploadFile(CollectData collectData, File file) throws IOException {
        FileRequestBody fileRequestBody = new FileRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long remainingBytes, boolean done) {

            }
        });
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        HashMap<String, String> params = new HashMap<>();
        if (StringUtils2.isNotEmpty(formParams)) {
            // Each value is cast to String, so a non-string JSON value throws and run records code
            // 300 for the file.
            Map maps = GsonFactory.fromJson(formParams, Map.class);
            Set<String> keys = maps.keySet();
            for (String key : keys) {
                params.put(key, (String) maps.get(key));
            }
        }
        // addFormDataPart returns the same builder, so both parts end up in bodyBuilder.build()
        // below.
        final MultipartBody.Builder addFile = bodyBuilder.addFormDataPart("file", file.getName(), fileRequestBody);
        addFile.addFormDataPart("puid", AccountManager.getInstance()
                .getCurrentAccount().getPuid());
        Response<CloudUploadResponse> response = ApiClient.newBuilder()
                .addInterceptors(new Interceptor[]{
                        new TokenInterceptor()
                })
                .setParser(new ResponseParser<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse parse(ResponseBody body) throws IOException {
                        final String content = body.string();
                        return GsonFactory.fromJson(content, CloudUploadResponse.class);
                    }
                }).setReadTimeout(0x7fffffff)
                .setWriteTimeout(0x7fffffff)
                .setBaseUrl(PanConfig.panUrl)
                .createService(DalneTiaApi.class)
                .uploadMultipartResponse(params, bodyBuilder.build()).execute();
        // A null or non-2xx response leaves status 0 with code 300, so the file is retried on a
        // later run.
        if (response == null || !response.isSuccessful()) {
            collectData.setUploadStatus(0);
            collectData.setCollectStatusCode(300);
            return;
        }
        // Any successful response marks the file uploaded. The collect code is 1 when the body
        // carries data, whose object id is stored, and 301 when it does not.
        collectData.setUploadStatus(1);
        if (response.body() != null) {
            DalneTiaFile1 data = response.body().getData();
            if (data != null) {
                collectData.setObjectId(data.getObjectId());
                collectData.setCollectStatusCode(1);
            } else {
                collectData.setCollectStatusCode(301);
            }
        } else {
            collectData.setCollectStatusCode(301);
        }
    }

    private void uploadWithConfig(CollectData file, File localFile) throws IOException {
        // Falls back to uploadFile when uploadConfig is empty, parses to a null or empty map, or
        // has no non-empty uploadUrl.
        if (StringUtils2.isNotEmpty(uploadConfig)) {
            HashMap hashMap = GsonFactory.fromJson(uploadConfig, HashMap.class);
            if (hashMap == null || hashMap.isEmpty()) {
                uploadFile(file, localFile);
                return;
            }
            String uploadUrl = (String) hashMap.get("uploadUrl");
            if (StringUtils2.isNotEmpty(uploadUrl)) {
                uploadToUrl(file, localFile, uploadUrl);
            }else {
                uploadFile(file, localFile);
            }
        } else {
            uploadFile(file, localFile);
        }

    }

    /**
     * Same request as uploadFile, but posted to uploadUrl without the token interceptor; a
     * successful response with no body sets code 300 here instead of 301.
     */
    private void uploadToUrl(CollectData collectData, File file, String uploadUrl) throws IOException {
        FileRequestBody fileRequestBody = new FileRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long remainingBytes, boolean done) {

            }
        });
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        HashMap<String, String> params = new HashMap<>();
        if (StringUtils2.isNotEmpty(formParams)) {
            Map maps = GsonFactory.fromJson(formParams, Map.class);
            Set<String> keys = maps.keySet();
            for (String key : keys) {
                params.put(key, (String) maps.get(key));
            }
        }
        final MultipartBody.Builder addFile = bodyBuilder.addFormDataPart("file", file.getName(), fileRequestBody);
        addFile.addFormDataPart("puid", AccountManager.getInstance()
                .getCurrentAccount().getPuid());
        Response<CloudUploadResponse> response = ApiClient.newBuilder()
                .setParser(new ResponseParser<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse parse(ResponseBody body) throws IOException {
                        final String content = body.string();
                        return GsonFactory.fromJson(content, CloudUploadResponse.class);
                    }
                }).setReadTimeout(0x7fffffff)
                .setWriteTimeout(0x7fffffff)
                .setBaseUrl(PanConfig.panUrl)
                .createService(DalneTiaApi.class)
                .uploadMultipartToUrl(uploadUrl, params, bodyBuilder.build())
                .execute();
        if (response == null || !response.isSuccessful()) {
            collectData.setUploadStatus(0);
            collectData.setCollectStatusCode(300);
            return;
        }
        collectData.setUploadStatus(1);
        if (response.body() != null) {
            DalneTiaFile1 data = response.body().getData();
            if (data != null) {
                collectData.setObjectId(data.getObjectId());
                collectData.setCollectStatusCode(1);
            } else {
                collectData.setCollectStatusCode(301);
            }
        } else {
            collectData.setCollectStatusCode(300);
        }
    }

    /**
     * Called on the main thread with the run's result; the dispatcher clears it after each call.
     */
    public interface UploadCallback {
        void onResult(Result<List<CollectData>> result);
    }

    /**
     * 上传状态
     */
    public enum UploadSate {
        /**
         * 初始状态
         */
        INIT,
        /**
         * 请求上传
         */
        LOADING,
        /**
         * 文件上传成功
         */
        COMPLETE,
        /**
         * 上传失败
         */
        ERROR
    }
}
