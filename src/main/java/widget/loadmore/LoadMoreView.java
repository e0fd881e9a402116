/*
 * A view that renders a LoadMoreState; getView returns it cast to the caller's chosen View type.
 */
package widget.loadmore;

import android.support.annotation.NonNull;
import android.view.View;

public interface LoadMoreView {
    @NonNull
    <T extends View> T getView();

    void setLoadMoreState(@NonNull LoadMoreState state);
}
