/*
 * Reports a list of IllegalParams for a given puid and resid to the cloud-drive server as JSON,
 * through a shared singleton. The request is started from a background task and runs
 * asynchronously, and its outcome is only logged.
 */
package cloud.belrafen.repo;

import com.elnoren.mobile.dalnetia.bean.IllegalParams;

import app.cache.store.Logger2;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.PanConfig;
import app.json.GsonFactory;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提交不合法的参数
 */
public class IllegalParamsSubmitter {

    public static volatile IllegalParamsSubmitter instance;

    public static IllegalParamsSubmitter getInstance() {
        if (instance == null) {
            synchronized (IllegalParamsSubmitter.class) {
                if (instance == null) {
                    instance = new IllegalParamsSubmitter();
                }
            }
        }
        return instance;
    }

    public void submitIllegalParams(final String puid, final String resid,
                                    final List<IllegalParams> params) {
        // Serialised on the caller's thread, so later changes to the list do not alter what is
        // sent.
        final String json = GsonFactory.toJson(params);

        TaskExecutor
                .getInstance()
                .submit(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        // enqueue returns at once and the response arrives later in the callback,
                        // so this task does not wait for the server.
                        ApiClient.getInstance()
                                .addInterceptors(new TokenInterceptor())
                                .baseUrl(PanConfig.panUrl)
                                .create(DalneTiaApi.class)
                                .checkFiles(puid, resid, json)
                                .enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        // Only 2xx responses log their body; other status codes
                                        // are dropped without a log line.
                                        if (response.isSuccessful()) {
                                            Logger2.getLogger().error(response.body());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        // Network or conversion failures log only the exception
                                        // message.
                                        Logger2.getLogger().error(t.getMessage());
                                    }
                                });
                        // Always true, since it is returned before the request finishes and says
                        // nothing about its result.
                        return true;
                    }
                })
                .execute();
    }
}
