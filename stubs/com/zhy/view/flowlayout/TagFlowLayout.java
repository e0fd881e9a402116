// Stand-in for com.zhy.view.flowlayout.TagFlowLayout of hongyangAndroid FlowLayout 1.x (not served by the
// registry): a FlowLayout filled with one view per item of a TagAdapter.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the shown tags with the adapter's views.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            if (tagView.getLayoutParams() instanceof MarginLayoutParams) {
                addView(tagView);
            } else {
                addView(tagView, generateDefaultLayoutParams());
            }
        }
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }
}
