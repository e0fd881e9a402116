package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;

/**
 * Holds the epub pages and lets the user pull them down to add or delete the bookmark of the page
 * shown. While pulling, the listener is told the tip to show and whether the pull went far enough
 * (triggered); releasing a triggered pull deletes the page's bookmark when it has one, else adds
 * one. The pages spring back after every pull.
 */
public class PullDownBookMarksView extends FrameLayout {

    public interface OnScrollChangedListener {
        void onPull(boolean headerVisible, String tip, boolean triggered, boolean hasMark, boolean tipVisible);

        void onDelete();

        void onPullStart(boolean force);

        void onAdd();
    }

    private final int touchSlop;
    private final float triggerDistance;
    private OnScrollChangedListener listener;
    private BookMarks bookMarks;
    private int headerVisibility = View.VISIBLE;
    private float downX;
    private float downY;
    private boolean pulling;
    private boolean triggered;
    private int theme;

    public PullDownBookMarksView(Context context) {
        this(context, null);
    }

    public PullDownBookMarksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * getResources().getDisplayMetrics().density;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The bookmark of the page shown, or null when it has none.
     */
    public void setBookMarks(BookMarks bookMarks) {
        this.bookMarks = bookMarks;
    }

    /**
     * INVISIBLE stops pulls from showing the header (an empty page has nothing to mark).
     */
    public void setHeaderVisible(int visibility) {
        this.headerVisibility = visibility;
    }

    /**
     * The reader's style (3 is night), which colours the space the pull opens.
     */
    public void setTheme(int theme) {
        this.theme = theme;
        setBackgroundColor(getResources().getColor(theme == 3
                ? R.color.lib_reader_pull_down_bookmark_background_color_night
                : R.color.lib_reader_pull_down_bookmark_background_color));
    }

    /**
     * Puts the pages back where they were.
     */
    public void reset() {
        pulling = false;
        triggered = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().translationY(0).setDuration(150).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                float dx = Math.abs(event.getX() - downX);
                if (dy > touchSlop * 2 && dx < dy / 2) {
                    pulling = true;
                    if (listener != null) {
                        listener.onPullStart(false);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float distance = Math.max(0, event.getY() - downY) / 2;
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setTranslationY(distance);
                }
                triggered = distance >= triggerDistance;
                boolean hasMark = bookMarks != null;
                String tip = getResources().getString(triggered
                        ? (hasMark ? R.string.lib_reader_release_delete_bookmark : R.string.lib_reader_release_add_bookmark)
                        : (hasMark ? R.string.lib_reader_pull_down_delete_bookmark : R.string.lib_reader_pull_down_add_bookmark));
                if (listener != null) {
                    listener.onPull(headerVisibility == View.VISIBLE, tip, triggered, hasMark,
                            headerVisibility == View.VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (triggered && listener != null && headerVisibility == View.VISIBLE) {
                    if (bookMarks != null) {
                        listener.onDelete();
                    } else {
                        listener.onAdd();
                    }
                }
                reset();
                return true;
            default:
                return true;
        }
    }
}
