package app.lib.bookstore.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The logins saved for OPDS libraries on this device, kept as JSON in the preferences.
 */
public class OpdsLoginManager {

    public static final String PREFS_NAME = "opds_logins";
    public static final String KEY_LOGINS = "logins";

    private static OpdsLoginManager instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public static synchronized OpdsLoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new OpdsLoginManager(context.getApplicationContext());
        }
        return instance;
    }

    private OpdsLoginManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved logins; empty when there are none.
     */
    public List<OpdsLoginInfo> getLoginInfos() {
        String json = prefs.getString(KEY_LOGINS, null);
        List<OpdsLoginInfo> list = json == null ? null
                : gson.<List<OpdsLoginInfo>>fromJson(json, new TypeToken<List<OpdsLoginInfo>>() {
                }.getType());
        return list == null ? new ArrayList<OpdsLoginInfo>() : list;
    }
}
