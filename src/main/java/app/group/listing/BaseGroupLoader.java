/*
 * Defines the shared base for group loaders, which hold a Context and offer normal and
 * keyword-filtered load and refresh operations, each taking a GroupManager.LoadMode. Subclasses
 * supply all four operations.
 */
package app.group.listing;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.group.branch.GroupManager;

public abstract class BaseGroupLoader {

    public Context context;

    public BaseGroupLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns false for a null context or for an Activity that is finishing. Any other context,
     * such as an application context, counts as alive.
     */
    public boolean isContextAlive() {
        if (context == null)
            return false;
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return false;
        }
        return true;
    }

    public abstract void loadGroups(GroupManager.LoadMode loadMode);

    public abstract void loadGroupsByKeyword(GroupManager.LoadMode loadMode, String keyword);

    public abstract void refreshGroups(GroupManager.LoadMode loadMode);

    public abstract void refreshGroupsByKeyword(GroupManager.LoadMode loadMode, String keyword);

}
