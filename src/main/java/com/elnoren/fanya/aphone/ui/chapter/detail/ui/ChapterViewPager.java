/*
 * Turns the edge overscroll of StretchViewPager into chapter navigation. Two inflated load-more
 * labels become the stretch views. While the user drags past the first or last page, the listener
 * callbacks switch each label between a swipe prompt and a release prompt. A release beyond
 * triggerDistance asks ChapterLoadListener for the adjacent chapter. With scrolling disabled, a
 * drag only reports its direction, once per gesture, through onTriggerDrag. onTouchEvent clears
 * that per-gesture flag before the base class handles each down, up or cancel.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.base.util.DisplayUtils;
import app.cache.store.Logger2;

public class ChapterViewPager extends StretchViewPager implements StretchViewPager.StretchListener {

    public ChapterLoadListener chapterLoadListener;
    public TextView prevLoadView;
    public TextView nextLoadView;

    /**
     * Updated from onPageSelected, but getCurrentPage reads the pager's current item instead of
     * this field.
     */
    public int currentPage = 0;

    /**
     * 0 while the drag is short of triggerDistance and 1 once past it. It is shared by both
     * directions, so a label is only rewritten when the state flips.
     */
    public int stretchState;
    /**
     * Set once onTriggerDrag has fired in the current gesture, so the callback is not repeated on
     * every move event.
     */
    public boolean triggered;
    public int minScrollDistance;
    public int triggerDistance;
    public boolean scrollEnabled = true;

    public interface ChapterLoadListener {

        /**
         * after is true for the next chapter and false for the previous one.
         */
        void loadChapter(boolean after);

        void onTriggerDrag(int stretchDirection);

        void onPageSelected(int position);
    }

    public ChapterViewPager(@NonNull Context context) {
        this(context, null);
    }

    public ChapterViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With scrolling disabled, the drag must exceed this length before onTriggerDrag is
        // reported.
        minScrollDistance = DisplayUtils.dpToPx(getContext(), 20.0F);
        initLoadViews();
        setupListeners();
    }

    private void initLoadViews() {
        View prevLoadView = LayoutInflater.from(getContext()).inflate(R.layout.view_chapter_load_more, null);
        View nextLoadView = LayoutInflater.from(getContext()).inflate(R.layout.view_chapter_load_more, null);
        // Passing two non-null views sets both the PREV and NEXT bits of refreshModel, so
        // shouldStretch allows a stretch at either end.
        setStretchViews(prevLoadView, nextLoadView);
        // Only looks up the label inside the inflated view; the base class adds the view to the
        // pager when a stretch begins.
        attachView(prevLoadView);
        initNextLoadView(nextLoadView);
    }

    private void setupListeners() {
        setOnStretchListener(this);
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger2.getLogger().debug("滑动");
            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                currentPage = position;
                if (chapterLoadListener != null)
                    chapterLoadListener.onPageSelected(position);
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger2.getLogger().debug("滑动");
            }
        });
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }

    private void attachView(View view) {
        prevLoadView = (TextView) view.findViewById(R.id.tv_chapter_load_pre);
        prevLoadView.setVisibility(VISIBLE);
    }

    @Override
    public void onStretchReleased(int stretchDirection, int scrollDistance) {
        if (!scrollEnabled) {
            return;
        }
        if (STRETCH_PREV == stretchDirection) {
            // scrollDistance arrives as an absolute value. With triggerDistance 152, a release at
            // 160 loads the previous chapter, while one at 140 just springs back.
            if (scrollDistance >= triggerDistance) {
                if (chapterLoadListener != null) {
                    chapterLoadListener.loadChapter(false);
                }
            }
        } else if (STRETCH_NEXT == stretchDirection) {
            if (scrollDistance >= triggerDistance) {
                if (chapterLoadListener != null) {
                    chapterLoadListener.loadChapter(true);
                }
            }
        }
    }

    @Override
    public void onStretching(int stretchDirection, int scrollDistance) {
        if (scrollEnabled) {
            if (STRETCH_PREV == stretchDirection) {
                // Here scrollDistance is signed (target minus current scroll), hence the abs
                // before comparing.
                int state = Math.abs(scrollDistance) > triggerDistance ? 1 : 0;
                if (state != stretchState) {
                    prevLoadView.setText(state != 0 ? "释放加载上一章节" : "滑动加载上一章节");
                }
                stretchState = state;
            } else if (STRETCH_NEXT == stretchDirection) {
                int state = Math.abs(scrollDistance) > triggerDistance ? 1 : 0;
                if (state != stretchState) {
                    nextLoadView.setText(state != 0 ? "释放加载下一章节" : "滑动加载下一章节");
                }
                stretchState = state;
            }
        } else {
            // With scrolling disabled, the labels stay at the swipe prompt and onStretchReleased
            // requests no chapter.
            prevLoadView.setText("滑动加载上一章节");
            nextLoadView.setText("滑动加载下一章节");
            // With minScrollDistance 40, the first move past 40 px reports the direction. Later
            // moves in the same gesture are ignored until the next down event clears triggered.
            if (!triggered && Math.abs(scrollDistance) > minScrollDistance) {
                triggered = true;
                if (chapterLoadListener != null)
                    chapterLoadListener.onTriggerDrag(stretchDirection);
            }
        }
    }

    private void initNextLoadView(View view){
        nextLoadView = (TextView) view.findViewById(R.id.tv_chapter_load_after);
        nextLoadView.setVisibility(VISIBLE);
    }

    /**
     * Called when the spring-back animation ends. It resets the state so the next stretch starts
     * short of the trigger, and it restores the swipe prompt.
     */
    @Override
    public void onRelease(int stretchDirection) {
        stretchState = STRETCH_NONE;
        if (STRETCH_PREV == stretchDirection) {
            prevLoadView.setText("滑动加载上一章节");
        }else if (STRETCH_NEXT == stretchDirection){
            nextLoadView.setText("滑动加载下一章节");
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change this is 0, so any stretch counts as past the trigger.
        triggerDistance = DisplayUtils.dpToPx(getContext(), 76.0F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Clearing triggered here, before the base class handles the event, lets each new
                // gesture report onTriggerDrag again.
                triggered = false;
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setOnChapterLoadListener(ChapterLoadListener chapterLoadListener) {
        this.chapterLoadListener = chapterLoadListener;
    }

    public void setScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public void reset() {
        super.reset();
        // The base reset does not touch the label state, so it is cleared here.
        stretchState = 0;
    }
}
