/*
 * Shows a toast and returns true once the selection has reached the configured maximum.
 */
package d.g.n.selection;

import android.app.Activity;

import app.util2.ToastUtils2;
import gallery.util.FormatUtils;
import com.elnoren.gallery.R;
import com.elnoren.gallery.internal.AlbumOptions;

/**
 * 默认的最大数量检测实现
 */
public class DefaultMaxCountChecker implements MaxCountChecker {
    @Override
    public boolean checkMaxCount(Activity activity, AlbumOptions albumOptions, SelectionState selectionState) {
        // With selectedMaxCount 9, a count of 9 already returns true, so true means no further
        // item fits.
        if (selectionState.getSelectedCount() >= albumOptions.selectedMaxCount) {
            String selectTitle = FormatUtils.getAlbumTitle(activity, albumOptions.selectMode);
            // The tip text is filled with the maximum count and a title derived from the select
            // mode.
            ToastUtils2.showToast(activity, String.format(activity.getString(R.string.cx_gallery_tip_choose),
                    albumOptions.selectedMaxCount, selectTitle), true);
            return true;
        }
        return false;
    }
}
