package app.web.page;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * 给每个网页(Fragment)分配一个会话key，其它页面可以凭这个key找回发起的网页。
 */
public class SessionKeyProvider {

    private static volatile SessionKeyProvider instance;

    private final Map<Fragment, String> keys = new WeakHashMap<>();
    private final Map<String, WeakReference<Fragment>> fragments = new HashMap<>();

    private SessionKeyProvider() {
    }

    public static SessionKeyProvider getInstance() {
        if (instance == null) {
            synchronized (SessionKeyProvider.class) {
                if (instance == null) {
                    instance = new SessionKeyProvider();
                }
            }
        }
        return instance;
    }

    public static SessionKeyProvider get() {
        return getInstance();
    }

    /**
     * 取页面的key，第一次取时生成
     */
    public synchronized String getSessionKey(Fragment fragment) {
        if (fragment == null) {
            return null;
        }
        String key = keys.get(fragment);
        if (key == null) {
            removeCleared();
            key = UUID.randomUUID().toString();
            keys.put(fragment, key);
            fragments.put(key, new WeakReference<>(fragment));
        }
        return key;
    }

    public String getPageId(Fragment fragment) {
        return getSessionKey(fragment);
    }

    public String getKey(Fragment fragment) {
        return getSessionKey(fragment);
    }

    public String keyFor(Fragment fragment) {
        return getSessionKey(fragment);
    }

    /**
     * 按key找回网页，页面已销毁或不是网页时返回null
     */
    public synchronized WebAppViewerFragment getFragment(String key) {
        if (key == null) {
            return null;
        }
        WeakReference<Fragment> ref = fragments.get(key);
        Fragment fragment = ref == null ? null : ref.get();
        if (fragment instanceof WebAppViewerFragment) {
            return (WebAppViewerFragment) fragment;
        }
        return null;
    }

    private void removeCleared() {
        Iterator<Map.Entry<String, WeakReference<Fragment>>> it = fragments.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().get() == null) {
                it.remove();
            }
        }
    }

}
