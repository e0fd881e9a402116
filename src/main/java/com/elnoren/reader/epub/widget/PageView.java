package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.ArrayList;
import java.util.List;

import lib.core.reader.pages.mark.MicroCourseSaver;
import reader.common.ListUtil;
import reader.pages.PageCallback;

/**
 * One page of the epub page list: the page image with the marks of its chapter painted over it.
 * Touches go to the page listener.
 */
public class PageView extends AppCompatImageView {

    private final List<PageMark> markList = new ArrayList<>();
    private final List<PageMark> fileIdMarkList = new ArrayList<>();
    private final MicroCourseSaver markPainter = new MicroCourseSaver();
    private EpubPage epubPage;
    private PageCallback pageListener;
    private int style;

    private final GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (pageListener != null) {
                        pageListener.onLongPress(PageView.this, e);
                    }
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (pageListener != null) {
                        pageListener.onDoubleTap(PageView.this, e);
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (pageListener != null) {
                        pageListener.onSingleTap(PageView.this, e);
                    }
                    return true;
                }
            });

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageListener(PageCallback pageListener) {
        this.pageListener = pageListener;
    }

    public EpubPage getEpubPage() {
        return epubPage;
    }

    public void setEpubPage(EpubPage epubPage) {
        this.epubPage = epubPage;
    }

    /**
     * The marks of the book; copied, so later changes to the argument do not show.
     */
    public void setMarkList(List<PageMark> marks) {
        markList.clear();
        if (!ListUtil.isEmpty(marks)) {
            markList.addAll(marks);
        }
        invalidate();
    }

    /**
     * The marks of the chapter shown, which are the ones painted.
     */
    public void setFileIdMarkList(List<PageMark> marks) {
        fileIdMarkList.clear();
        if (!ListUtil.isEmpty(marks)) {
            fileIdMarkList.addAll(marks);
        }
        invalidate();
    }

    public List<PageMark> getMarkList() {
        return markList;
    }

    /**
     * The reader's style (3 is night).
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (epubPage == null) {
            return;
        }
        List<PageMark> marks = fileIdMarkList.isEmpty() ? markList : fileIdMarkList;
        for (PageMark mark : marks) {
            if (epubPage.getPageInfo() != null && mark.getFileId() == epubPage.getPageInfo().getChapterIndex()) {
                markPainter.drawMark(this, canvas, mark);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pageListener.onTouchDown(this, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pageListener.onTouchMove(this, event);
                    break;
                case MotionEvent.ACTION_UP:
                    pageListener.onTouchUp(this, event);
                    break;
                default:
                    break;
            }
        }
        return gestureDetector.onTouchEvent(event);
    }
}
