/*
 * Decides whether adding one more item to an album selection would exceed a limit. When it would,
 * it shows a toast and returns true; otherwise it returns false.
 */
package app.gallery;

import android.app.Activity;

import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.mobile.R;

import d.g.n.selection.MaxCountChecker;
import d.g.n.selection.SelectionState;

import app.util2.ToastUtils2;

import gallery.util.FormatUtils;

public class AlbumSelectionChecker implements MaxCountChecker {
    @Override
    public boolean checkMaxCount(Activity activity, AlbumOptions options, SelectionState incoming) {
        // The image-only limit is checked first. With selectedImageMaxCount of 3, an incoming
        // image at index 3 or higher is refused.
        if (incoming.getMediaType().isImage() && incoming.getIndex() >= options.selectedImageMaxCount) {
            ToastUtils2.show(activity, activity.getString(R.string.cx_gallery_tip_add_picture));
            return true;
        }
        // The overall limit applies to every media type. The message is filled with the maximum
        // count and a title derived from the select mode.
        if (incoming.getSelectedCount() >= options.selectedMaxCount) {
            String selectType = FormatUtils.getAlbumTitle(activity, options.selectMode);
            ToastUtils2.show(activity, String.format(activity.getString(R.string.cx_gallery_tip_choose), options.selectedMaxCount, selectType), true);
            return true;
        }
        return false;
    }
}
