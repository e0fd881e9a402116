package lib.common.helper.view;

import android.app.Activity;
import android.view.View;

/**
 * Looks views up by id.
 */
public class ViewFinder {

    public static View find(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
