/*
 * Answers whether scrollable views are at their top or bottom, and scrolls lists and ScrollViews
 * to their end. The RecyclerView and ListView bottom checks look up the nearest
 * NoteDetailStickyNavLayout ancestor through findStickyNavLayout. When one exists, they compare
 * on-screen bottoms against that container instead of the list's own bounds. The RecyclerView top
 * check subtracts margin, padding and the decoration inset read by getDecorInsetTop through
 * reflection. Scroll helpers post their work so that it runs later from the view's UI-thread
 * queue.
 */
package app.note.launch;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.elnoren.mobile.note.widget.NoteDetailStickyNavLayout;

import java.lang.reflect.Field;

public class ScrollUtils {

    /**
     * 通过反射读取LayoutParams中mDecorInsets的top值，读取失败则返回0
     *
     * @param outRect 子View的LayoutParams
     * @return 装饰边距的top值
     */
    public static int getDecorInsetTop(RecyclerView.LayoutParams outRect) {
        try {
            // The field is private to RecyclerView.LayoutParams, so it is looked up and unlocked
            // on every call. Any failure, including a missing field or null params, yields 0.
            Field mDecorInsetField = RecyclerView.LayoutParams.class.getDeclaredField("mDecorInsets");
            mDecorInsetField.setAccessible(true);
            Rect mDecorInset = (Rect) mDecorInsetField.get(outRect);//通过反射获取到关键点mDecorInsets
            return mDecorInset.top;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 判断View是否滚到了顶部
     *
     * @param scrollableView 可以滚动的view
     * @return true：是，false：否
     */
    public static boolean isAtTop(View scrollableView) {
        if (scrollableView != null) {
            // A null view counts as not at top.
            return scrollableView.getScrollY() == 0;
        }
        return false;
    }

    /**
     * 滚动列表到底部
     *
     * @param listView 要滚动的列表
     */
    public static void scrollListViewToBottom(final AbsListView listView) {
        if (listView == null || listView.getAdapter() == null) return;
        if (listView.getAdapter().getCount() > 0) {
            // The last position is re-read when the posted task runs, so items added before then
            // are included.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(listView.getAdapter().getCount() - 1);
                }
            });
        }
    }

    /**
     * 判断ListView是否滚到了顶部
     *
     * @param listView 要检测的列表
     * @return true:在顶部，false:未到顶部
     */
    public static boolean isListViewAtTop(AbsListView listView) {
        if (listView != null) {
            // Example: a first child at top 12 with top padding 12 gives 0, so a first visible
            // position of 0 means at top. With no children the offset is taken as 0.
            int topDistance = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() - listView.getPaddingTop() : 0;
            if (listView.getFirstVisiblePosition() == 0 && topDistance == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 滚动RecyclerView列表到最底部
     *
     * @param recyclerView 要滚动的列表
     */
    public static void scrollRecyclerToBottom(final RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        if (recyclerView.getAdapter().getItemCount() > 0) {
            // smoothScrollToPosition animates, so the list reaches the end some time after the
            // posted task runs.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                }
            });
        }
    }

    /**
     * 判断RecyclerView是否到达顶部
     *
     * @param recyclerView 要检测的列表
     * @return true:在顶部，false:未到顶
     */
    public static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        //判断RecyclerView是否滑动到了顶部，这个不同的情况不同的对待
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // No layout manager or no items counts as at top, whereas a null view returns false.
            if (layoutManager == null) return true;
            if (layoutManager.getItemCount() == 0) return true;
            //线性布局的情况
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int topRowVerticalPosition;
                if (recyclerView.getChildCount() > 0) {
                    View topChildView = recyclerView.getChildAt(0);
                    // A first child at least as tall as the list scrolls within itself, so its
                    // offset says nothing, and the framework scroll check is used instead.
                    if (topChildView != null && topChildView.getMeasuredHeight() >= recyclerView.getMeasuredHeight()) {
                        //当第一个可见view不低于整个list的高度时，用canScrollVertically判断
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            return !ViewCompat.canScrollVertically(recyclerView, -1) && recyclerView.getScrollY() <= 0;
                        } else {
                            return !ViewCompat.canScrollVertically(recyclerView, -1);
                        }
                    } else {
                        View topChild = recyclerView.getChildAt(0);
                        RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) topChild.getLayoutParams());
                        // Example: top 20, top margin 8, decoration inset 4 and padding 8 give 0,
                        // so the first row sits flush.
                        topRowVerticalPosition = topChild.getTop() - layoutParams.topMargin - getDecorInsetTop(layoutParams) - recyclerView.getPaddingTop();
                    }
                } else {
                    //没有子View时，距离视为0
                    topRowVerticalPosition = 0;
                }
                // findFirstCompletelyVisibleItemPosition returns 0, or -1 when no item is fully
                // visible, to pass the < 1 test, and the offset must also be 0.
                boolean result = linearLayoutManager.findFirstCompletelyVisibleItemPosition() < 1 && topRowVerticalPosition == 0;
                return result;
            }
            //瀑布流布局的情况
            else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int[] into = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                // Only the first span's position is checked, and 0 or -1 passes.
                boolean result = into[0] < 1;
                return result;
            }
        }
        // Layout managers other than linear or staggered also end here and report false.
        return false;
    }

    /**
     * 导读页（stickyNavLayout）是否滚到了顶部
     *
     * @param nestedScrollView stickyNavLayout对象
     * @return true:在顶部，false:未到顶
     */
    public static boolean isStickyNavAtTop(NoteDetailStickyNavLayout nestedScrollView) {
        //ScrollY == 0说明在顶部
        boolean isAtTop = isAtTop(nestedScrollView);
        // Both a scrollY of 0 and a hidden top are required. A null argument fails at isAtTop and
        // returns false.
        if (isAtTop && nestedScrollView.isTopHidden()) {
            return true;
        }
        return false;
    }

    /**
     * 判断WebView是否到达页面底部
     *
     * @param webView 需要判断的WebView
     * @return true:到底部，false:未到底部
     */
    public static boolean isWebViewAtBottom(WebView webView) {
        // Content height is in CSS pixels, so it is scaled to screen pixels first. The scaled
        // height is truncated to whole pixels, so a fractional scale still reports the real bottom.
        return webView != null && (int) (webView.getContentHeight() * webView.getScale()) <= webView.getScrollY() + webView.getMeasuredHeight();
    }

    /**
     * 判断ScrollView是否到底部
     *
     * @param scrollView 需要判断的ScrollView
     * @return true:到底部，false:未到底部
     */
    public static boolean isScrollViewAtBottom(ScrollView scrollView) {
        // Equality is exact: scrollY plus the height inside the padding must match the child's
        // height. For example, height 1000 with no padding and a 3000-pixel child needs scrollY of
        // exactly 2000.
        return scrollView != null && scrollView.getScrollY() + scrollView.getMeasuredHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom() == scrollView.getChildAt(0).getMeasuredHeight();
    }

    /**
     * 判断ListView是否到底部
     *
     * @param listView 需要判断的ListView
     * @return true:到底部，false:未到底部
     */
    public static boolean isListViewAtBottom(AbsListView listView) {
        if (listView != null && listView.getAdapter() != null && listView.getChildCount() > 0) {
            // A last view is taken only when the adapter's last item is on screen; otherwise the
            // list is not at bottom.
            View lastView = listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 ? listView.getChildAt(listView.getChildCount() - 1) : null;
            if (lastView != null) {
                NoteDetailStickyNavLayout nestedScrollView = ScrollUtils.findStickyNavLayout(listView);
                if (nestedScrollView != null) {
                    //找到了StickyNavView容器层，需要比较最后一个子View的底部与容器的底部
                    int[] location = new int[2];
                    lastView.getLocationOnScreen(location);
                    int distance = location[1];
                    distance = distance + lastView.getMeasuredHeight();
                    nestedScrollView.getLocationOnScreen(location);
                    int distance2 = location[1];
                    distance2 = distance2 + nestedScrollView.getMeasuredHeight();
                    // The list's bottom padding is added, so the last row plus the padding below
                    // it must fit inside the container's bottom edge.
                    return distance + listView.getPaddingBottom() <= distance2;
                }
                //没有找到StickyNavLayout容器层，按普通列表处理
                return lastView.getBottom() <= listView.getMeasuredHeight();
            }
        }
        return false;
    }

    /**
     * 判断RecyclerView是否到底部了
     *
     * @param recyclerView 需要判断的RecyclerView
     * @return true:到底部了，false:未到底部
     */
    public static boolean isRecyclerViewAtBottom(RecyclerView recyclerView) {
        //需要区分列表是不是在StickyNavLayout层里
        if (recyclerView == null) return false;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager.getItemCount() == 0) return false;
        //线性布局的情况
        if (layoutManager instanceof LinearLayoutManager) {
            // With no children, getChildAt returns null and the check falls to the
            // completely-visible test.
            View lastChildView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            //当最后一个可见view不低于整个list的高度时，用canScrollVertically判断
            if (lastChildView != null && lastChildView.getMeasuredHeight() >= recyclerView.getMeasuredHeight()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return !ViewCompat.canScrollVertically(recyclerView, 1) && recyclerView.getScrollY() >= 0;
                } else {
                    return !ViewCompat.canScrollVertically(recyclerView, 1);
                }
            } else {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // When this is false, the method falls through to the final false.
                boolean bottom = linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1;
                if (bottom) {
                    //RecyclerView最底部完全可见了，看看是不是到了StickyNavLayout的最底部
                    NoteDetailStickyNavLayout nestedScrollView = ScrollUtils.findStickyNavLayout(recyclerView);
                    if (nestedScrollView != null) {
                        //找到了StickyNavView容器层，需要比较最后一个子View的底部与容器的底部
                        View lastView = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition());
                        // If the fully visible last item has no view, the list is taken as at
                        // bottom.
                        if (lastView == null) return true;
                        int[] location = new int[2];
                        lastView.getLocationOnScreen(location);
                        int distance = location[1];
                        distance = distance + lastView.getMeasuredHeight();
                        nestedScrollView.getLocationOnScreen(location);
                        int distance2 = location[1];
                        distance2 = distance2 + nestedScrollView.getMeasuredHeight();
                        // Example: the last row ends at screen y 1800 and the container at 1900,
                        // so the list is at bottom. Unlike the ListView check, no bottom padding
                        // is added.
                        return distance <= distance2;
                    } else {
                        //没有找到StickyNavLayout容器层，按普通列表处理
                        return true;
                    }
                }
            }
        }
        //瀑布流布局的情况
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            //只要最后一个元素完全可见就算到底部
            int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
            //最后一个元素的下标
            int lastItemIndex = staggeredGridLayoutManager.getItemCount() - 1;
            //判断最后一个item是否可见
            for (int lastVisibleItemPosition : lastVisibleItemPositions) {
                // Any span showing the last item completely is enough.
                if (lastVisibleItemPosition == lastItemIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 滚动ScrollView到最底部
     *
     * @param scrollView 需要滚动的ScrollView
     */
    public static void scrollScrollViewToBottom(final ScrollView scrollView) {
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                public void run() {
                    // fullScroll moves to the bottom edge and can move focus there as well.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * 查找StickyNavLayout对象
     *
     * @param view 要向上查找父布局的View
     * @return StickyNavLayout容器
     */
    public static NoteDetailStickyNavLayout findStickyNavLayout(View view) {
        // Starts at the direct parent, so the view itself is never returned. A null view throws
        // NullPointerException, and having no such ancestor yields null.
        ViewParent layout = view.getParent();
        while (layout != null) {
            if (layout instanceof NoteDetailStickyNavLayout) {
                return (NoteDetailStickyNavLayout) layout;
            }
            layout = layout.getParent();
        }
        return null;
    }

    /**
     * 获取当前屏幕的高度。
     *
     * @param context 上下文
     * @return 当前屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

}
