/*
 * Stores up to ten remembered logins as one JSON list under a single key in a preferences file and
 * hands them to the UI through LiveData. Each load, save and remove runs on a new background
 * thread holding the class lock, so they run one at a time. Each write re-reads the stored list
 * before changing it. When the key is empty, loadCaches first pulls entries from the helper's
 * separate store and decrypts their passwords with LoginCacheCrypto.
 */
package d.g.w.l2.login.cache;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.study.account.cache.LoginCache;

import app.json.GsonFactory;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;
import app.clipboard.PrefsHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LoginCacheRepository {

    public static final String PREFS_NAME = "cx_login_cache_encrypt";
    public static final String PREF_CACHE = "login_cache";

    public static volatile LoginCacheRepository instance;

    /**
     * Double-checked locking on the volatile field creates the single repository lazily.
     */
    public static LoginCacheRepository getInstance() {
        if (instance == null) {
            synchronized (LoginCacheRepository.class) {
                if (instance == null) {
                    instance = new LoginCacheRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty list, never null, when nothing is stored or parsing fails. saveCache and
     * removeCache then rewrite storage from that list.
     */
    private List<LoginCache> loadCaches() {
        List<LoginCache> caches = new ArrayList<>();
        try {
            Application application = AppLifecycleManager.getInstance().getApplication();
            SharedPreferences sp = PrefsHelper.getPrefs(application, PREFS_NAME).getPreferences();
            String cacheStr = sp.getString(PREF_CACHE, "");
            // An empty key triggers migration, which returns the migrated JSON, or an empty string
            // when there was nothing to move.
            if(StringUtils2.isEmpty(cacheStr)){
                cacheStr = migrateEncryptedPasswords(application);
            }
            if (StringUtils2.isNotEmpty(cacheStr)) {
                List<LoginCache> list = GsonFactory.fromJson(cacheStr, new TypeToken<List<LoginCache>>() {
                }.getType());
                if (list != null && !list.isEmpty()) {
                    caches.addAll(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return caches;
    }

    /**
     * Each call creates a fresh LiveData and loads it on its own thread. The value arrives later
     * through postValue, so observers get this one snapshot rather than later saves.
     */
    public LiveData<List<LoginCache>> getCachesLiveData() {
        MutableLiveData<List<LoginCache>> liveData = new MutableLiveData<>();
        new Thread(()->{
            synchronized (LoginCacheRepository.class) {
                liveData.postValue(loadCaches());
            }
        }).start();
        return liveData;
    }

    public void saveCache(String mobile, String pwd) {
        // Both mobile and password must be non-empty, or nothing is saved.
        if (!StringUtils2.isNotEmpty(mobile) || !StringUtils2.isNotEmpty(pwd)) {
            return;
        }
        Context ctx = AppLifecycleManager.getInstance().getApplication();
        new Thread(()->{
            synchronized (LoginCacheRepository.class) {
                try {
                    List<LoginCache> cacheList = loadCaches();
                    ListIterator<LoginCache> it = cacheList.listIterator();
                    while (it.hasNext()) {
                        LoginCache cache = it.next();
                        // Dropping any earlier entry for the same mobile and inserting at index 0
                        // moves a reused account to the top instead of duplicating it.
                        if (mobile.equals(cache.getMobile())) {
                            it.remove();
                        }
                    }
                    LoginCache cache = new LoginCache();
                    cache.setMobile(mobile);
                    cache.setEncryptPwd(pwd);
                    cache.setCreateTime(System.currentTimeMillis());
                    cacheList.add(0, cache);
                    // Keeps the newest ten. With ten stored and a new mobile the list holds
                    // eleven, and subList(0, 10) drops the oldest entry at the end.
                    String str = GsonFactory.toJson(cacheList.size() > 10 ? cacheList.subList(0, 10) : cacheList);
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the next locked load already sees this value.
                    PrefsHelper.getPrefs(ctx, PREFS_NAME).getPreferences().edit().putString(PREF_CACHE, str).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void removeCache(String mobile) {
        if (!StringUtils2.isNotEmpty(mobile)) {
            return;
        }
        Context ctx = AppLifecycleManager.getInstance().getApplication();
        new Thread(()->{
            synchronized (LoginCacheRepository.class) {
                try {
                    List<LoginCache> cacheList = loadCaches();
                    ListIterator<LoginCache> it = cacheList.listIterator();
                    while (it.hasNext()) {
                        LoginCache cache = it.next();
                        if (mobile.equals(cache.getMobile())) {
                            it.remove();
                        }
                    }
                    // Writes the remaining list without the ten-entry cap. The list can only
                    // shrink here.
                    String str = GsonFactory.toJson(cacheList);
                    PrefsHelper.getPrefs(ctx, PREFS_NAME).getPreferences().edit().putString(PREF_CACHE, str).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Moves caches from the helper's own store into the plain preferences, decrypting each password, then clears the old store.
    private String migrateEncryptedPasswords(Context ctx){
        String str = "";
        String cacheStr = PrefsHelper.getPrefs(ctx, PREFS_NAME).getString(PREF_CACHE, "");
        if (StringUtils2.isNotEmpty(cacheStr)) {
            List<LoginCache> list = GsonFactory.fromJson(cacheStr, new TypeToken<List<LoginCache>>() {
            }.getType());
            if (list != null && !list.isEmpty()) {
                for(LoginCache cache : list){
                    // A password that fails to decrypt becomes an empty string, and its entry is
                    // still migrated.
                    String decryptPwd = LoginCacheCrypto.decrypt(cache.getEncryptPwd());
                    cache.setEncryptPwd(decryptPwd);
                }
                str = GsonFactory.toJson(list);
                PrefsHelper.getPrefs(ctx, PREFS_NAME).getPreferences().edit().putString(PREF_CACHE, str).apply();
                // The old store is cleared only after the new value is queued. An empty or
                // unparsable old list leaves both stores untouched and makes the method return an
                // empty string.
                PrefsHelper.getPrefs(ctx, PREFS_NAME).edit().clear().apply();
            }
        }
        return str;
    }
}
