/*
 * Makes a list row that slides horizontally to uncover an action menu behind its content. The
 * layout must supply two children, the menu first and the content second. ViewDragHelper moves
 * whichever child is dragged, the callback moves the other by the same dx, and on release the
 * content snaps to x 0 (closed) or to -menuWidth (open). Status is recomputed from the content's
 * left edge after each move, and a static openItems list shared by all rows lets the start of a
 * swipe on a closed row close the others. canSlide controls whether a drag can start at all.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.cache.store.Logger2;
import app.common.util.tools.DensityUtil;

import java.util.ArrayList;

public class TopicFolderListItem extends FrameLayout {

    public static final String TAG = "TopicFolderListItem";

    /**
     * Minimum horizontal travel, 5dp in pixels, before a move counts as a swipe.
     */
    public int touchSlop;
    public ViewDragHelper dragHelper;
    /**
     * Where the touch went down; later move events in onInterceptTouchEvent are measured from
     * here.
     */
    public int lastTouchX, lastTouchY;
    public boolean canSlide = true;//是否可以滑动


    public View menuView;
    public View contentView;
    /**
     * Cached in onSizeChanged; the layout rectangles and drag clamps are all built from these.
     */
    public int menuWidth;
    public int itemWidth;
    public int itemHeight;
    public float dragOffset;
    public SwipeListener swipeListener;

    /**
     * Static, so one list serves every row: a row joins when it reaches Open and leaves when it
     * closes or starts swiping.
     */
    public static ArrayList<TopicFolderListItem> openItems = new ArrayList<>();

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public enum Status {
        Close, Open, Swiping
    }

    public Status status = Status.Close;

    public TopicFolderListItem(Context context) {
        this(context, null);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = DensityUtil.dp2px(context, 5.0F);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    /**
     * Closed content sits at x 0 and open content is shifted left by menuWidth; for example, with
     * itemWidth 1080, menuWidth 200 and open, the rectangle is (-200, 0, 880, itemHeight).
     */
    private Rect getContentRect(boolean isOpen) {
        int contentLeft = 0;
        if (isOpen) {
            contentLeft = -menuWidth;
        }
        return new Rect(contentLeft, 0,
                contentLeft + itemWidth, 0 + itemHeight
        );
    }

    /**
     * Puts the menu directly right of the content at the same height; in the open example above it
     * spans 880 to 1080, inside the item.
     */
    private Rect getMenuRect(Rect contentRect) {
        return new Rect(contentRect.right, 0,
                contentRect.right + menuWidth, 0 + itemHeight);
    }


    private void layoutChildren(boolean isOpen) {
        Rect contentRect = getContentRect(isOpen);
        contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        Rect menuRect = getMenuRect(contentRect);
        menuView.layout(menuRect.left, menuRect.top, menuRect.right, menuRect.bottom);
        // the content is over the menu.
        bringChildToFront(contentView);
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a settle started by smoothSlideViewTo is still moving, another frame is requested
        // so this method keeps running until the settle ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            postInvalidate();
        }
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed: index 0 is the menu and index 1 is the content.
        menuView = getChildAt(0);
        contentView = getChildAt(1);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) ev.getX();
            lastTouchY = (int) ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - lastTouchX;
            float dy = ev.getY() - lastTouchY;
            Logger2.getInstance().w(TAG, "onInterceptTouchEvent: dex:" + dx + "," + dy + " ; status:" + status.name());
            // Takes the gesture only when horizontal travel reaches touchSlop, is at least the
            // vertical travel, and does not point right on a closed row or left on an open one.
            // For example, with status Close, dx -12, dy 3 and touchSlop 10, the parent is told
            // not to intercept; otherwise false lets the list keep scrolling.
            if (Math.abs(dx) >= touchSlop && Math.abs(dx) >= Math.abs(dy)
                    && !(dx > 0 && status == Status.Close) && !(dx < 0 && status == Status.Open)
                    ) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else
                return false;
        }
        // Down events and accepted moves go to the drag helper, which decides whether to capture.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every layout pass puts the content back at x 0 and sets the status to Close, so an open
        // row shows closed after it is laid out again.
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren(false);
        status = Status.Close;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onSizeChanged runs before onLayout in the same pass, so these sizes are ready when
        // layoutChildren reads them.
        menuWidth = menuView.getMeasuredWidth();
        itemWidth = getMeasuredWidth();
        itemHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always consumes the event so the helper receives the rest of the gesture.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either child can be captured while canSlide is true; the adapter sets it to false in
            // multi-select.
            return canSlide;
        }

        // A non-zero range lets the helper capture horizontal drags that start on clickable
        // children.
        public int getViewHorizontalDragRange(View child) {
            return menuWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content's left stays within -menuWidth to 0, and the menu's left within
            // itemWidth - menuWidth to itemWidth; for example, with menuWidth 200, content dragged
            // to -260 is held at -200.
            if (child == contentView) {
                if (left < -menuWidth) {
                    return -menuWidth;
                } else if (left > 0) {
                    return 0;
                }
            } else if (child == menuView) {
                if (left < itemWidth - menuWidth) {
                    return itemWidth - menuWidth;
                } else if (left > itemWidth) {
                    return itemWidth;
                }
            }
            return left;
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // opened more than half: snap open
            if (xvel == 0 && contentView.getLeft() < -menuWidth * 0.5f) {
                open();
            } else if (xvel < 0) {
                open();
            } else {
                close();
            }
        }


        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Moves the other child by the same dx so the two stay joined, the menu by a new
            // layout and the content by an offset.
            if (changedView == contentView) {
                menuView.layout(menuView.getLeft() + dx, menuView.getTop(), menuView.getRight() + dx,
                        menuView.getBottom());
            } else if (changedView == menuView) {
                contentView.offsetLeftAndRight(dx);
            }
            // Runs on every position change, including each frame of a smooth slide.
            updateStatus();
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {

        }

    };


    /**
     * Keeps openItems in step with status changes; if the status is unchanged, the list is not
     * touched.
     */
    public void updateStatus() {
        Status lastStatus = status;
        status = computeStatus();
        if (lastStatus != status) {
            //集合保存状态相同的viewitem。
            if (status == Status.Open) {
                openItems.add(this);
            } else if (status == Status.Close) {
                openItems.remove(this);
            } else if (status == Status.Swiping) {
                openItems.remove(this);//swiping 肯定会移除itemView
                // Starting to swipe a row that was closed smoothly closes every row that is still
                // open.
                if (lastStatus == Status.Close && openItems.size() > 0) {
                    for (TopicFolderListItem item : openItems) {
                        item.closeItem(true);
                    }
                } else if (lastStatus == Status.Open) {

                }
            }
        }
    }

    /**
     * Only the exact end positions count: left 0 is Close and left -menuWidth is Open, so with
     * menuWidth 200 a left of -50 is Swiping.
     */
    private Status computeStatus() {
        int left = contentView.getLeft();
        if (left == 0) {
            return Status.Close;
        } else if (left == -menuWidth) {
            return Status.Open;
        } else {
            return Status.Swiping;
        }
    }

    public void open() {
        openItem(true);
    }

    /**
     * make sure when invoke close(), the content view has layout.
     */
    public void closeItem(boolean isSmooth) {
        // The smooth path animates the content to x 0 through computeScroll, while the other path
        // lays it out at once; in both cases the status becomes Close immediately, before any
        // animation finishes.
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(contentView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutChildren(false);
        }
        status = Status.Close;
    }

    /**
     * Animates the content to -menuWidth; the status follows through onViewPositionChanged as it
     * moves.
     */
    public void openItem(boolean isSmooth) {
        int dstX = -menuWidth;
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(contentView, dstX, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutChildren(false);
        }
    }

    public void close() {
        closeItem(true);
    }

    public interface SwipeListener {
        void onMenuOpened(TopicFolderListItem item);

        void onMenuClosed(TopicFolderListItem item);

        void onContentClick(TopicFolderListItem item);

        void onMenuClick(TopicFolderListItem item);
    }
}
