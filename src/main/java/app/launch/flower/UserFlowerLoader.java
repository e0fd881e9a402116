package app.launch.flower;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls;
import app.imaging.GsonProvider;

/**
 * Loads the flower counts of users for lists that show them beside each author. A count not yet
 * known is asked for in the background on first use; the listener hears when new counts arrive so
 * the list can be redrawn.
 */
public class UserFlowerLoader {

    public interface FlowerLoadListener {
        default void onLoaded() {
        }

        default void onFlowerLoaded() {
        }

        default void onFlowersLoaded() {
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public final Context context;
    public final LoaderManager loaderManager;
    private final Map<String, UserFlower> flowers = new HashMap<>();
    private final Set<String> requested = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FlowerLoadListener listener;

    public UserFlowerLoader(Context context, LoaderManager loaderManager) {
        this.context = context == null ? null : context.getApplicationContext();
        this.loaderManager = loaderManager;
    }

    public void setListener(FlowerLoadListener listener) {
        this.listener = listener;
    }

    public void setFlowerLoadListener(FlowerLoadListener listener) {
        setListener(listener);
    }

    public void setOnLoadListener(FlowerLoadListener listener) {
        setListener(listener);
    }

    public void setLoadListener(FlowerLoadListener listener) {
        setListener(listener);
    }

    /**
     * @return the user's flowers when known; else null, and the count is requested
     */
    public UserFlower getUserFlower(String puid) {
        if (puid == null || puid.length() == 0) {
            return null;
        }
        UserFlower flower = flowers.get(puid);
        if (flower == null) {
            List<String> puids = new ArrayList<>();
            puids.add(puid);
            request(puids);
        }
        return flower;
    }

    public UserFlower getFlower(String puid) {
        return getUserFlower(puid);
    }

    /**
     * Requests the counts of the given users that are not known or asked for yet.
     */
    public void loadFlowers(Object owner, Collection<String> puids) {
        if (puids != null) {
            request(puids);
        }
    }

    private void request(Collection<String> puids) {
        final List<String> pending = new ArrayList<>();
        for (String puid : puids) {
            if (puid != null && puid.length() > 0 && !flowers.containsKey(puid) && requested.add(puid)) {
                pending.add(puid);
            }
        }
        if (pending.isEmpty()) {
            return;
        }
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puids", android.text.TextUtils.join(",", pending));
        final Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, ApiUrls.url("flower/users", query));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<UserFlower> loaded = new ArrayList<>();
                try {
                    loaded.addAll(parse(DataLoader.loadContent(args)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFlowersLoaded(pending, loaded);
                    }
                });
            }
        });
    }

    /**
     * Reads {"result":1,"data":[{"puid":..,"uid":..,"count":..},..]}.
     */
    private static List<UserFlower> parse(String json) throws Exception {
        List<UserFlower> list = new ArrayList<>();
        JSONObject object = new JSONObject(json);
        JSONArray data = object.optJSONArray("data");
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            UserFlower flower = GsonProvider.getGson().fromJson(data.getJSONObject(i).toString(), UserFlower.class);
            if (flower != null && flower.getPuid() != null) {
                list.add(flower);
            }
        }
        return list;
    }

    private void onFlowersLoaded(List<String> asked, List<UserFlower> loaded) {
        for (UserFlower flower : loaded) {
            flowers.put(flower.getPuid(), flower);
        }
        // Users the answer left out may be asked for again later.
        for (String puid : asked) {
            if (!flowers.containsKey(puid)) {
                requested.remove(puid);
            }
        }
        if (!loaded.isEmpty() && listener != null) {
            listener.onLoaded();
            listener.onFlowerLoaded();
            listener.onFlowersLoaded();
        }
    }
}
