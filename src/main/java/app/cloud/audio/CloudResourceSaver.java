/*
 * Saves a Resource's metadata into the cloud disk through one of two Retrofit endpoints on
 * PanConfig.panUrl and reports back through SaveCallback with status 1 or 0 plus a message.
 * saveFile chooses the endpoint: a file that is not an owned read-write share goes through the
 * share endpoint with its share id, and otherwise the resource is saved by resid. saveFileDefault
 * and saveResourceById fix mode 4. Both requests attach a TokenInterceptor and send the current
 * account's puid, the resource's cataid, its resolved title and the whole resource as JSON. The
 * reply is parsed into CloudBaseResponse and handled asynchronously after enqueue.
 */
package app.cloud.audio;

import android.content.Context;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import app.net.ApiClient;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.PanConfig;
import app.imaging.GsonProvider;
import app.json.GsonFactory;
import app.net.retrofit.ResponseParser;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网盘资源保存
 */
public class CloudResourceSaver {

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    public static CloudResourceSaver instance;

    /**
     * Lazily creates the shared instance under a class lock, checking for null both outside and
     * inside the lock.
     */
    public static CloudResourceSaver getInstance(Context ctx) {
        if (instance == null) {
            synchronized (CloudResourceSaver.class) {
                if (instance == null) {
                    instance = new CloudResourceSaver();
                }
            }
        }
        return instance;
    }

    public void sendSaveFileRequest(Context ctx, Resource resource, DalneTiaFile1 file, SaveCallback cb, int mode) {

        try {
            // The whole chain sits inside try/catch, so an exception while building the call, such
            // as a null share info or current account, is only printed and cb is never invoked.
            ApiClient.builder().addInterceptors(new Interceptor[]{new TokenInterceptor()})
                    .setParser(new ResponseParser<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse parse(ResponseBody body) throws IOException {
                            String json = body.string();
                            Gson gson = GsonProvider.getGson();
                             // For any non-null Gson the instanceof test is true, so parsing goes
                             // through the instrumented fromJson.
                             CloudBaseResponse baseResponse
                                    =  (!(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class) :
                                    NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class));
                            return baseResponse;
                        }
                    }).baseUrl(PanConfig.panUrl).create(DalneTiaApi.class)
                    .createShareExtinfoFile(file.getResid(), file.getShareInfo().getShareid(),
                            AccountManager.getInstance().getCurrentAccount().getPuid(),
                            resource.getCataid(),
                            ResourceNames.resolveTitle(resource),
                            GsonFactory.toJson(resource), mode).enqueue(new Callback<CloudBaseResponse>() {
                @Override
                public void onResponse(Call<CloudBaseResponse> call, Response<CloudBaseResponse> response) {
                    // A non-2xx response matches neither branch and ends without calling cb.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // getResult decides the status; the server's msg is passed either way.
                            if (response.body().getResult()) {
                                cb.onSaveResult(1, response.body().getMsg());
                            } else {
                                cb.onSaveResult(0, response.body().getMsg());
                            }

                        } else {
                            // A successful response with no parsed body is reported as status 0
                            // with a fixed save-failed message.
                            cb.onSaveResult(0, "保存失败");
                        }

                    }
                }

                @Override
                public void onFailure(Call<CloudBaseResponse> call, Throwable throwable) {
                    // Network or parsing failures report status 0 with the throwable's message,
                    // which may be null.
                    cb.onSaveResult(0, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveFile(Context ctx, Resource resource, DalneTiaFile1 file, SaveCallback cb, int mode) {

        if (!DalneTiaFileHelper.isOwnedRwShare(file)) {
            this.sendSaveFileRequest(ctx, resource, file, cb, mode);
        } else {
            this.sendSaveResourceRequest(ctx, resource, file.getResid(), cb, mode);
        }
    }


    public void saveFileDefault(Context ctx, Resource resource, DalneTiaFile1 file, SaveCallback cb) {
        this.saveFile(ctx, resource, file, cb, 4);
    }

    public void saveResourceById(Context ctx, Resource resource, String resId, SaveCallback cb) {
        this.sendSaveResourceRequest(ctx, resource, resId, cb, 4);
    }

    public void sendSaveResourceRequest(Context ctx, Resource resource, String resId, SaveCallback cb, int mode) {

        // Unlike sendSaveFileRequest, this method has no try/catch, so exceptions while building
        // the request, such as there being no current account, reach the caller.
        ApiClient.builder().addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        CloudBaseResponse baseResponse
                                =  (!(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class) :
                                NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class));
                        return baseResponse;
                    }
                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .createExtinfoFile(
                        resId,
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        resource.getCataid(),
                        ResourceNames.resolveTitle(resource),
                        GsonFactory.toJson(resource), mode)
                .enqueue(new Callback<CloudBaseResponse>() {
                    @Override
                    public void onResponse(Call<CloudBaseResponse> call, Response<CloudBaseResponse> response) {
                        // Same outcome mapping as the share endpoint: no callback for non-2xx, 1
                        // or 0 by getResult, and 0 for an empty body.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getResult()) {
                                    cb.onSaveResult(1, response.body().getMsg());
                                } else {
                                    cb.onSaveResult(0, response.body().getMsg());
                                }

                            } else {
                                cb.onSaveResult(0, "保存失败");
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<CloudBaseResponse> call, Throwable throwable) {


                        cb.onSaveResult(0, throwable.getMessage());
                    }
                });

    }

    /**
     * status is 1 on success and 0 on every failure path in this class; msg may come from the
     * server, a fixed text or an exception.
     */
    public interface SaveCallback {
        void onSaveResult(int status, String msg);
    }
}
