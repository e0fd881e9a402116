/*
 * Contract exposing a current index and the matching current NestedChildRecyclerView.
 */
package home.nested;

import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;

public interface NestedPageHost {
    int getCurrentIndex();

    NestedChildRecyclerView getCurNestedChildRecyclerView();
}
