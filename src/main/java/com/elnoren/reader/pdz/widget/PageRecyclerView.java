package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import app.common.reader.core.note.config.NoteConfig;

/**
 * The list of pdz pages. In portrait (1) the pages turn one at a time from side to side; in
 * landscape (0) they scroll on from top to bottom at the width of the screen. While notes are
 * drawn the list does not scroll, so the strokes reach the page.
 */
public class PageRecyclerView extends RecyclerView {

    private NoteConfig config;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private boolean snapAttached;

    public PageRecyclerView(Context context) {
        super(context);
    }

    public PageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfig(NoteConfig config) {
        this.config = config;
    }

    private boolean isScrollLocked() {
        return config != null && config.isEditMode();
    }

    /**
     * Turns off item animations, so a page that finished loading is shown without a flash.
     */
    public void setup() {
        setItemAnimator(null);
    }

    public void setPageLayoutManager(int orientation) {
        boolean paging = orientation == 1;
        setLayoutManager(new PageLayoutManager(getContext(),
                paging ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL));
        if (paging && !snapAttached) {
            snapHelper.attachToRecyclerView(this);
            snapAttached = true;
        } else if (!paging && snapAttached) {
            snapHelper.attachToRecyclerView(null);
            snapAttached = false;
        }
    }

    private class PageLayoutManager extends LinearLayoutManager {

        PageLayoutManager(Context context, int orientation) {
            super(context, orientation, false);
        }

        @Override
        public boolean canScrollHorizontally() {
            return !isScrollLocked() && super.canScrollHorizontally();
        }

        @Override
        public boolean canScrollVertically() {
            return !isScrollLocked() && super.canScrollVertically();
        }
    }
}
