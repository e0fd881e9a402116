package app.window.controller.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import app.callback.AttachmentActionListener;

/**
 * Opens the album gallery and the image editor, reads the edited image and shows the editor popup.
 */
public interface MediaService {
    void openAlbumGallery(Activity activity, Fragment fragment, Bundle args, int requestCode);
    void editImage(Activity activity, Fragment fragment, String localPath, int outputType, int quality, int requestCode);
    /**
     * Returns null when the editor made no edit or the saved file is missing.
     */
    String getEditedImagePath(Intent data);
    PopupWindow showEditorPopup(View anchor, String category, String content, int index, boolean showForward,
                                Context context, AttachmentActionListener listener);

    MediaService NO_OP = new NoOpMediaService();

    /**
     * Opens nothing; getEditedImagePath and showEditorPopup return null.
     */
    class NoOpMediaService implements MediaService {
        @Override
        public void openAlbumGallery(Activity activity, Fragment fragment, Bundle args, int requestCode) {

        }

        @Override
        public void editImage(Activity activity, Fragment fragment, String localPath, int outputType, int quality, int requestCode) {

        }

        @Override
        public String getEditedImagePath(Intent data) {
            return null;
        }

        @Override
        public PopupWindow showEditorPopup(View anchor, String category, String content, int index, boolean showForward,
                                           Context context, AttachmentActionListener listener) {
            return null;
        }
    }
}
