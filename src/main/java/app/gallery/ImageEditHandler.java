/*
 * Opens an image editor for a file or media Uri and reports the edited image back. startEdit
 * resolves the Uri to a file and takes its extension. It builds a timestamped output path in an
 * external cache subdirectory and launches the editor with REQUEST_EDIT_IMAGE. onActivityResult
 * reads the editor's edit flag and saved path, and notifies the file's Uri only when an edit was
 * made and that file exists.
 */
package app.gallery;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.android.file.UriFile;
import com.elnoren.gallery.AbsEditHandler;
import com.elnoren.imageeditlibrary.EditorParams;

import app.file.util.FileTypes;
import app.file.util.FileUtils2;
import app.file.util.StorageDirs;

import app.imageeditor.EditorIntentFactory;
import app.core.main.profile.settings.SwitchSettings;
import app.base2.util.StringUtils2;

import java.io.File;

public class ImageEditHandler extends AbsEditHandler {
    /**
     * The same code ties the launch in startEdit to the check in onActivityResult.
     */
    public static final int REQUEST_EDIT_IMAGE = 40961;

    @Override
    public void startEdit(Activity activity, Uri sourceUri) {
        if (sourceUri == null) {
            return;
        }

        // Uris of any other scheme are ignored without feedback.
        if (UriFile.isFileUri(sourceUri) || UriFile.isMediaUri(sourceUri)) {
            UriFile.factory().createLoader().loadUriFile(activity, sourceUri)
                    .observe((LifecycleOwner) activity, file -> {
                        if (file == null) return;

                        String fileName = file.getName();
                        String ext = FileTypes.getExtension(fileName);
                        // A file name without an extension stops the edit, because the output file
                        // name is built from the extension.
                        if (StringUtils2.isEmpty(ext)) {
                            return;
                        }

                        String tempDir = StorageDirs.externalCacheSubdirectory(activity, "image").getDirectory().getAbsolutePath();
                        String tempFileName = FileUtils2.timestampFileName(ext);
                        String path = tempDir + '/' + tempFileName;
                        EditorParams params = new EditorParams();
                        params.setImageUri(file.getUri());
                        params.setShowMenu(0);
                        // Whether the edited image is also inserted into the gallery follows the
                        // user's save-image switch.
                        params.setInsertGallery(SwitchSettings.getInstance().isSaveImageEnabled(activity));
                        params.setOutputPath(path);

                        Intent intent = EditorIntentFactory.createIntent(activity, params);
                        activity.startActivityForResult(intent, REQUEST_EDIT_IMAGE);
                    });
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_IMAGE) {
            // A cancelled result, missing data, an unedited image, an empty path or a missing
            // output file all fall through to false. The event is then left unclaimed.
            if (data != null && resultCode == android.app.Activity.RESULT_OK) {
                boolean isEdit = data.getBooleanExtra("image_is_edit", false);
                String path = data.getStringExtra("save_file_path");
                if (isEdit && StringUtils2.isNotEmpty(path)) {
                    File outFile = new File(path);
                    if (outFile.exists()) {
                        notifyResult(Uri.fromFile(outFile));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Joins every element except the last with no separator. For example, {"a","b","c"} gives
     * "ab", an empty or one-element array gives "", and null gives null.
     */
    private String concatExceptLast(String[] array) {
        if (array == null) return null;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length - 1; i++) {
            builder.append(array[i]);
        }
        return builder.toString();
    }
}
