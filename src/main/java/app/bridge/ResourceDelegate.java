/*
 * Converts a resource to an object by its category id and opens the resource class list through
 * the app's intent router.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import app.course.create.CollectionListFragment;
import app.list.IntentRouter;
import app.window.controller.listener.ResourceService;

public class ResourceDelegate implements ResourceService {

    @Override
    public Object getResourceObject(Resource resource) {
        return ResourceClassBridge.toObjectByCataid(resource);
    }

    @Override
    public void openResourceClass(Context context, Bundle args) {
        // The Intent names CollectionListFragment as its component and carries args as extras;
        // IntentRouter.startFragment performs the actual navigation.
        Intent intent = new Intent(context, CollectionListFragment.class);
        intent.putExtras(args);
        IntentRouter.startFragment(context, intent);
    }
}
