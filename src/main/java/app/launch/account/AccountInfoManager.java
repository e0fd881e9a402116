package app.launch.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls;
import app.imaging.GsonProvider;

/**
 * Loads the flower (activity) counts of one user as seen by the logged-in user, for the profile
 * pages.
 */
public class AccountInfoManager {

    public interface FlowerCallback {
        void onSuccess(List<UserFlower> flowers);

        void onFailure(String error);
    }

    /**
     * Result of load(): code is how many flower records came back.
     */
    public interface Callback {
        void onLoaded(int code);

        void onFailed();
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static AccountInfoManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** puid of the account whose own info was loaded */
    private String loadedPuid;
    private List<UserFlower> accountFlowers = new ArrayList<>();

    public static synchronized AccountInfoManager getInstance() {
        if (instance == null) {
            instance = new AccountInfoManager();
        }
        return instance;
    }

    /**
     * Asks the server for the flowers of {@code puid}; the callback hears on the main thread.
     */
    public void requestUserFlower(Object owner, String selfPuid, String puid, final FlowerCallback callback) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puid", selfPuid);
        ApiUrls.add(query, "puids", puid);
        final Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, ApiUrls.url("flower/users", query));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<UserFlower> flowers = null;
                String error = null;
                try {
                    flowers = parse(DataLoader.loadContent(args));
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final List<UserFlower> result = flowers;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Whether the current account's own info (its flowers) was loaded since it logged in.
     */
    public boolean isLoaded(Context context) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return loadedPuid != null && loadedPuid.equals(puid);
    }

    public List<UserFlower> getAccountFlowers() {
        return accountFlowers;
    }

    /**
     * Loads the current account's own info; the callback hears on the main thread.
     */
    public void load(Context context, final Callback callback) {
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        requestUserFlower(context, puid, puid, new FlowerCallback() {
            @Override
            public void onSuccess(List<UserFlower> flowers) {
                accountFlowers = flowers;
                loadedPuid = puid;
                if (callback != null) {
                    callback.onLoaded(flowers.size());
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Reads {"result":1,"data":[{"puid":..,"uid":..,"count":{..}},..]}.
     */
    private static List<UserFlower> parse(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        if (object.optInt("result") != 1) {
            throw new Exception(object.optString("errorMsg"));
        }
        List<UserFlower> list = new ArrayList<>();
        JSONArray data = object.optJSONArray("data");
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            UserFlower flower = GsonProvider.getGson().fromJson(data.getJSONObject(i).toString(), UserFlower.class);
            if (flower != null) {
                list.add(flower);
            }
        }
        return list;
    }
}
