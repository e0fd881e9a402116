package app.common.reader.core;

import app.common.reader.core.model.PageInfo;
import app.common.reader.core.result.LoadResult;
import note.shape.AbstractNoteShape;

/**
 * What the pdz page list reports to the reader: pages bound and needing their image or notes,
 * taps by region (0 middle, 1 left, 2 right), zooming, and notes drawn, changed or erased.
 */
public interface PageListener {

    void onPageBound(LoadResult<PageInfo> result, int position);

    void onLoadNotes(LoadResult<PageInfo> result, int position);

    void onLoadPage(LoadResult<PageInfo> result, int position);

    void onPageScaleChanged(int page, float scale);

    void onNoteShapeCreated(AbstractNoteShape shape);

    void onNoteShapeUpdated(AbstractNoteShape shape);

    void onNoteShapeDeleted(AbstractNoteShape shape);

    void onHideBarsRequested();

    void onPageClick(int pos, int region);
}
