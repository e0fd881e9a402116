package app.mobile.main.group.topic;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Hands the state of a group's resource list to the edit and move screens
 * (GroupResourceMoveFragment) and takes their changes back. The list screen sets a listener before
 * opening a screen and clears it when it closes; the screens read the listener while open.
 */
public class ResourceMover {

    private static ResourceMover instance;

    public MoveListener moveListener;
    public MoveListener2 moveListener2;

    /**
     * For the edit screen: the folder being edited, and where its moved items went.
     */
    public interface MoveListener {
        void onResourceAdded(Resource folder, Resource resource);

        Resource getCurrentFolder();
    }

    /**
     * For the move screen: the folder tree to choose from, the items to move, and where they went.
     */
    public interface MoveListener2 {
        Resource getRootFolder();

        List<Resource> getSelectedResources();

        void onResourceAdded(Resource folder, Resource resource);
    }

    public static synchronized ResourceMover getInstance() {
        if (instance == null) {
            instance = new ResourceMover();
        }
        return instance;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setMoveListener2(MoveListener2 moveListener2) {
        this.moveListener2 = moveListener2;
    }

    public MoveListener getMoveListener() {
        return moveListener;
    }

    public MoveListener2 getMoveListener2() {
        return moveListener2;
    }

    /**
     * The edit screen for the items of MoveListener.getCurrentFolder(): select, move or delete.
     */
    public Intent createEditIntent(Context context, Group group) {
        return createIntent(context, group, GroupResourceMoveFragment.MODE_EDIT);
    }

    /**
     * The folder chooser that moves MoveListener2.getSelectedResources(); its result carries
     * "folderId" and "folderCfid" of the destination.
     */
    public Intent createMoveIntent(Context context, Group group) {
        return createIntent(context, group, GroupResourceMoveFragment.MODE_MOVE);
    }

    private Intent createIntent(Context context, Group group, int mode) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", GroupResourceMoveFragment.class.getName());
        intent.putExtra("group", group);
        intent.putExtra("mode", mode);
        return intent;
    }
}
