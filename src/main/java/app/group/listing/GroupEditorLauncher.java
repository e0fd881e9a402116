/*
 * Opens GroupListEditorActivity for a result, in one of two ways: editing one group, or moving a
 * list of groups. Each method builds a Bundle whose "option" string is "edit" or "move" and
 * attaches it to the intent. The editor reports back through the caller's onActivityResult under
 * the given request code.
 */
package app.group.listing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListEditorActivity;

import java.util.ArrayList;

public class GroupEditorLauncher {

    public static void startEditGroup(Activity activity, GroupId groupId, int area, int requestCode) {
        Intent intent = new Intent(activity, GroupListEditorActivity.class);
        Bundle b = new Bundle();
        b.putString("option", "edit");
        // Any area other than 1 is sent as 0, so the editor only ever receives 0 or 1. For
        // example, area 2 arrives as "editArea" 0.
        b.putInt("editArea", area != 1 ? 0 : 1);
        b.putParcelable("editFolderId", groupId);
        intent.putExtras(b);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startMoveGroups(Activity activity, ArrayList<GroupId> movedIdList, int requestCode) {
        Intent intent = new Intent(activity, GroupListEditorActivity.class);
        Bundle b = new Bundle();
        b.putString("option", "move");
        b.putParcelableArrayList("movedIdList", movedIdList);
        intent.putExtras(b);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startMoveGroups but also passes the folder the groups currently sit in, under
     * "currentFolder".
     */
    public static void startMoveGroupsFrom(Activity activity, ArrayList<GroupId> movedIdList, Group currentFolder, int requestCode) {
        Intent intent = new Intent(activity, GroupListEditorActivity.class);
        Bundle b = new Bundle();
        b.putString("option", "move");
        b.putParcelableArrayList("movedIdList", movedIdList);
        b.putParcelable("currentFolder", currentFolder);
        intent.putExtras(b);
        activity.startActivityForResult(intent, requestCode);
    }

}
