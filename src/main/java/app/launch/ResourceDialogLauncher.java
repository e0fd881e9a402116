package app.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;

import app.course.create.MoveFolderListener;
import app.util2.StringUtils3;
import course.resource.store.ResourceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The move-to-folder dialog of the shelf: lists the top of the shelf and the user's stored
 * folders, leaving out the rows being moved, and hands the tapped folder to the listener.
 */
public class ResourceDialogLauncher {

    private final Activity activity;
    private int titleRes;
    private MoveFolderListener.OnFolderSelectedListener listener;

    public ResourceDialogLauncher(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setHubListener(MoveFolderListener.OnFolderSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the folders. The folder the rows are in is listed too; the listener decides what a
     * choice of it means. The level and the two flags are kept in the callers' form: every
     * folder is listed.
     */
    public AlertDialog showDialogWithResources(long currentCfid, int level, boolean showGroups, boolean showRoot,
                                               List<Resource> filters) {
        final List<Resource> folders = new ArrayList<>();
        List<String> names = new ArrayList<>();
        folders.add(null);
        names.add(activity.getString(R.string.move_folder_root));
        String uid = AccountManager.getInstance().getAccount().getUid();
        for (Resource row : ResourceDao.getInstance(activity).queryAll(uid)) {
            if (!StringUtils3.isEqual(row.getCataid(), "100000017") || isFiltered(row, filters)) {
                continue;
            }
            FolderInfo info = ResourceClassBridge.toFolderInfo(row);
            folders.add(row);
            names.add(info.getFolderName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Resource folder = folders.get(which);
                if (listener != null) {
                    listener.onFolderSelected(folder == null ? -1 : ResourceClassBridge.toFolderInfo(folder).getCfid(),
                            folder);
                }
            }
        });
        return builder.show();
    }

    private static boolean isFiltered(Resource row, List<Resource> filters) {
        if (filters == null) {
            return false;
        }
        for (Resource filter : filters) {
            if (StringUtils3.isEqual(filter.getCataid(), row.getCataid())
                    && StringUtils3.isEqual(filter.getKey(), row.getKey())) {
                return true;
            }
        }
        return false;
    }
}
