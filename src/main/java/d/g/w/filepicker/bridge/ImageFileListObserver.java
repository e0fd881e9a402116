/*
 * Takes the list of files loaded from picked uris and, when the list has entries, starts a
 * multi-file form upload to the stored URL. The upload reports its start to
 * ImageListLoadingCallback and its result to ImageListResultObserver. Both of those read this
 * object's public activity and protocol fields, so these fields are the state the three classes
 * share.
 */
package d.g.w.filepicker.bridge;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.android.file.UriFile;

import java.util.List;

import app.mobile.module.upload.manager.FormFileUploadManager;

public class ImageFileListObserver implements Observer<List<UriFile>> {
    public final MediaPickerBridge bridge;
    public final Activity activity;
    public final String uploadUrl;
    public final BaseProtocol protocol;

    public ImageFileListObserver(MediaPickerBridge bridge, Activity activity, String uploadUrl, BaseProtocol protocol) {
        this.bridge = bridge;
        this.activity = activity;
        this.uploadUrl = uploadUrl;
        this.protocol = protocol;
    }

    @Override
    public void onChanged(@Nullable List<UriFile> files) {
        // A null or empty list ends here quietly: no loading view is shown and the page gets no
        // response.
        if (files == null || files.isEmpty()) {
            return;
        }
        // The activity is cast to LifecycleOwner, so an activity that doesn't implement it fails
        // here with a ClassCastException.
        FormFileUploadManager.getInstance().uploadMultiple(
                (LifecycleOwner) activity,
                 uploadUrl,
                 new ImageListLoadingCallback(this),
                files,
                 new ImageListResultObserver(this));
    }
}
