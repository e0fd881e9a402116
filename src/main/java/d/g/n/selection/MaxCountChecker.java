package d.g.n.selection;

import android.app.Activity;

import com.elnoren.gallery.internal.AlbumOptions;

/**
 * 最大数量检查器
 */
public interface MaxCountChecker {

    /**
     * 检查超过最大数量
     */
    boolean checkMaxCount(Activity activity, AlbumOptions albumOptions, SelectionState selectionState);
}
