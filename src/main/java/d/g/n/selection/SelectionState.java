/*
 * Mutable selection details passed to MaxCountChecker: how many items are selected, which position
 * was tapped, and the media type.
 */
package d.g.n.selection;

import com.elnoren.gallery.data.MediaMineType;

/**
 * 选择信息
 */
public class SelectionState {

    /**
     * 选中的数量
     */
    public int selectedCount;
    /**
     * 点击的位置
     */
    public int index;

    public MediaMineType mediaType;

    /**
     * Only the media type is set here; selectedCount and index stay 0 until their setters run.
     */
    public SelectionState(MediaMineType mediaType) {
        this.mediaType = mediaType;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public int getIndex() {
        return index;
    }

    public MediaMineType getMediaType() {
        return mediaType;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
