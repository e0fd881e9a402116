/*
 * Launches the album gallery and the image editor, reads the editor's result back, and shows the
 * text action popup. editImage prepares an output path beside the source image and starts the
 * editor under the caller's request code. getEditedImagePath later turns the returned Intent into
 * a path only when an edited file exists on disk.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;

import app.attachment.menu.AttachmentActions;
import app.util.Md5Util;
import app.callback.AttachmentActionListener;
import app.imageeditor.EditorIntentFactory;
import app.image2.BitmapScaler;
import app.core.main.profile.settings.SwitchSettings;
import app.util2.StringUtils3;
import app.window.controller.listener.MediaService;

import java.io.File;

public class MediaDelegate implements MediaService {

    @Override
    public void openAlbumGallery(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        // A detached fragment gives a null activity, which ends the call without launching
        // anything.
        Activity act = fragment != null ? fragment.getActivity() : activity;
        if (act == null) return;
        Intent intent = new Intent(act, AlbumGalleryActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            act.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void editImage(Activity activity, Fragment fragment, String localPath, int outputType, int quality, int requestCode) {
        String path = localPath;
        if (path.startsWith("file")) {
            Uri fileUri = Uri.parse(path);
            if (fileUri == null) return;
            path = fileUri.getPath();
        }

        File file = new File(path);
        // A missing source file ends the call without feedback.
        if (!file.exists()) {
            return;
        }

        String origName = file.getName();
        // The new name is the MD5 of a fresh BitmapScaler suffix plus .png for outputType 1, or
        // .jpg otherwise. It replaces the original name within the path, so /sdcard/a.jpg becomes
        // /sdcard/<md5>.jpg in the same folder.
        String newName = Md5Util.md5(BitmapScaler.newSuffix());
        String ext = outputType == 1 ? ".png" : ".jpg";
        newName = newName + ext;
        Activity act = fragment != null ? fragment.getActivity() : activity;
        String outputPath = path.replace(origName, newName);
        EditorParams params = new EditorParams();
        params.setImageUri(Uri.fromFile(file));
        params.setOutputPath(outputPath);
        params.setOutputType(outputType);
        params.setInsertGallery(SwitchSettings.getInstance().isSaveImageEnabled(act));

        // With a fragment, the result returns to that fragment; with neither a fragment nor an
        // activity, nothing is launched.
        if (fragment != null) {
            fragment.startActivityForResult(EditorIntentFactory.createIntent(fragment.getContext(), params), requestCode);
        } else if (act != null) {
            act.startActivityForResult(EditorIntentFactory.createIntent(act, params), requestCode);
        }
    }

    @Override
    public String getEditedImagePath(Intent data) {
        // Returns the saved path only when the editor marked the image as edited and the file
        // exists; null covers missing data, an unedited image or a missing file.
        if (data == null) return null;
        String path = data.getStringExtra("save_file_path");
        boolean edited = data.getBooleanExtra("image_is_edit", false);
        if (edited && !StringUtils3.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        return null;
    }

    @Override
    public PopupWindow showEditorPopup(View anchor,
                                       String category,
                                       String content,
                                       int index,
                                       boolean showForward,
                                       Context context,
                                       AttachmentActionListener listener) {
        return AttachmentActions.showTextPopup(anchor, category, content, index, showForward, context, listener);
    }
}
