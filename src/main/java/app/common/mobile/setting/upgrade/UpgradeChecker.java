package app.common.mobile.setting.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import app.api.ApiUrls;
import app.base.task.ApiRequest;
import app.util2.AppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server for the latest app version and tells the listener whether it is newer than the
 * installed one. The answer is {"result":1,"versionCode":n,"versionName":"x.y"}; the listener is
 * called on the main thread, and not at all once {@link #destroy(boolean)} was called.
 */
public class UpgradeChecker {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface UpgradeListener {
        void onError();

        void onCheckResult(boolean haveNew, String newVersionName);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpgradeListener listener;
    private Call call;
    private boolean destroyed;

    public UpgradeChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * The installed version name, or AppConfig's when the package can't be read.
     */
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : AppConfig.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : AppConfig.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Starts the check; a check still running is cancelled first.
     */
    public void checkUpgrade() {
        if (call != null) {
            call.cancel();
        }
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "packageName", context.getPackageName());
        ApiUrls.add(query, "versionCode", getVersionCode());
        String url = ApiRequest.resolveUrl(ApiUrls.url("upgrade-check", query));
        final int currentCode = getVersionCode();
        call = CLIENT.newCall(new Request.Builder().url(url).get().build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() != null ? response.body().string() : "";
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("result") != 1) {
                        deliverError();
                        return;
                    }
                    final int latestCode = json.optInt("versionCode");
                    final String latestName = json.optString("versionName");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed && listener != null) {
                                listener.onCheckResult(latestCode > currentCode, latestName);
                            }
                        }
                    });
                } catch (Exception e) {
                    deliverError();
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Drops the listener; cancel also stops a check that is still running.
     */
    public void destroy(boolean cancel) {
        destroyed = true;
        listener = null;
        if (cancel && call != null) {
            call.cancel();
        }
    }
}
