package app.launch.store;

import android.content.Context;

import com.elnoren.mobile.resource.home.HomeResource;

import app.util2.StringUtils3;
import course.resource.store.HomeResourceDao;

/**
 * The home page's stored resources as the course list editor adds to them: a row is known by its
 * user, cataid and key, and is kept in the main database through {@link HomeResourceDao}.
 */
public class ResourceCache {

    public HomeResourceDao homeResourceDao;

    public ResourceCache(Context context) {
        homeResourceDao = new HomeResourceDao(context.getApplicationContext());
    }

    /**
     * Whether the user already has a home row with this cataid and key.
     */
    public boolean exists(String userId, String cataid, String key) {
        for (HomeResource homeResource : homeResourceDao.getByUser(userId)) {
            if (StringUtils3.isEqual(cataid, homeResource.getCataid())
                    && StringUtils3.isEqual(key, homeResource.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the row; one the user already has with the same cataid and key is rewritten.
     */
    public long insert(HomeResource homeResource) {
        return homeResourceDao.save(homeResource);
    }
}
