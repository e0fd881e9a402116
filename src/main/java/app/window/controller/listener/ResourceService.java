package app.window.controller.listener;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;

/**
 * Converts a resource to its content object and opens a person's resource collection.
 */
public interface ResourceService {
    Object getResourceObject(Resource resource);
    /**
     * args must not be null.
     */
    void openResourceClass(Context context, Bundle args);

    default void launch(Context context, Bundle args) {
        openResourceClass(context, args);
    }

    default void open(Context context, Bundle args) {
        openResourceClass(context, args);
    }

    default void openFriendFavorites(Context context, Bundle args) {
        openResourceClass(context, args);
    }

    ResourceService NO_OP = new NoOpResourceService();

    /**
     * Converts nothing (null) and opens nothing.
     */
    class NoOpResourceService implements ResourceService {
        @Override
        public Object getResourceObject(Resource resource) {
            return null;
        }

        @Override
        public void openResourceClass(Context context, Bundle args) {

        }
    }
}
