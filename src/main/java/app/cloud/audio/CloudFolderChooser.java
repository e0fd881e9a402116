/*
 * Opens the cloud folder-choosing screen and routes its outcome back to one caller-supplied
 * listener kept in a static field. Both open methods store the listener before starting the
 * activity with a mode extra, and openChooserFrom also adds a from extra. Each of the three result
 * methods notifies the stored listener, if there is one, and then clears it. So a listener hears
 * at most one result, and a later open call replaces an earlier listener that has not yet been
 * answered.
 */
package app.cloud.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudChooseFolderActivity;

/**
 * 网盘文件夹选择(Choose a folder from cloud)
 */
public class CloudFolderChooser {


    public static FolderChooseListener currentListener;
    /**
     * 网盘文件夹选择
     */
    public static void openChooser(Context ctx, FolderChooseListener chooser) {
        currentListener = chooser;
        Intent intent = new Intent(ctx, CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        // Starting an activity from a non-Activity context, such as an Application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * 网盘文件夹选择
     */
    public static void openChooserFrom(Context ctx, int from, FolderChooseListener chooser) {
        currentListener = chooser;
        Intent intent = new Intent(ctx, CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        intent.putExtra("from", from);
        if (!Activity.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static void onFileChosen(DalneTiaFile1 cloudFile) {
        if (currentListener != null) {
            // The folder argument is null here; only onFilesChosen fills both arguments.
            currentListener.onChosen(null, cloudFile);
        }
        currentListener = null;
    }

    public static void onFilesChosen(DalneTiaFile1 picDocument, DalneTiaFile1 cloudFile) {
        if (currentListener != null) {
            currentListener.onChosen(picDocument, cloudFile);
        }
        currentListener = null;
    }

    public static void onCancelled() {
        if (currentListener != null) {
            currentListener.onCancel();
        }

        currentListener = null;
    }


    public interface FolderChooseListener {
        void onChosen(DalneTiaFile1 folder, DalneTiaFile1 dalneTiaFile);

        void onCancel();
    }
}
