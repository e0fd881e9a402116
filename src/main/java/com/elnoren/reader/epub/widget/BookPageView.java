/*
 * ImageView that draws paged book content through a PageAnimation and turns touches into page
 * turns, taps, long presses and note marking. Touch events go to down, move and up handlers that
 * set gesture flags, choose between a horizontal drag, which is fed to the animation, and a
 * vertical drag, which the parent may intercept; a GestureDetector adds tap and long-press
 * callbacks to pageListener. When the animation needs the neighbouring page, animationListener
 * calls loadNextPage or loadPreviousPage, which notify touchListener and then ask pageController.
 * initAnimation must run before any touch, and pageListener must be set, because the touch
 * handlers dereference both without null checks.
 */
package com.elnoren.reader.epub.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.animation.PageAnimation;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.mark.PageMark;

import reader.pages.PageCallback;
import lib.core.reader.pages.Pager;
import lib.core.reader.pages.animation.CoverPageAnimation;
import lib.core.reader.pages.animation.DefaultPageAnimation;
import lib.core.reader.pages.animation.RefreshablePageAnimation;
import lib.core.reader.pages.animation.SlidePageAnimation;
import lib.core.reader.pages.mark.MicroCourseSaver;
import reader.common.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页页面的view，在此view中处理绘制，手势避免问题，会调用page进行相关处理
 */

public class BookPageView extends AppCompatImageView {

    public static final String TAG = BookPageView.class.getSimpleName();

    /**
     * 宽度与高度
     */
    public int viewWidth, viewHeight;
    /**
     * Touch-down coordinates, truncated to int, used as the reference for slop and tap distance
     * checks.
     */
    public int downX = 0, downY = 0;
    /**
     * Set by onSizeChanged and prepareLayout; both notify methods do nothing while it is false.
     */
    public boolean layoutPending;
    /**
     * Touch状态
     */
    public boolean singleTap, horizontalDrag, doubleTap, verticalDrag, longPress, cancelled;
    /**
     * While true, touches are routed to pageListener and the animation receives only the down
     * event, so no page turn starts.
     */
    public boolean isMarking;
    /**
     * List owned by the view; setMarkList copies into it instead of keeping the caller's list.
     */
    public List<PageMark> markList = new ArrayList<>();

    public EpubViewModel viewModel;

    /**
     * 笔记标注画笔
     */
    public MicroCourseSaver pageMarkPainter;
    /**
     * Drawn on top of the page only while marking is on.
     */
    public PageMark editMark;

    public boolean isMarking() {
        return isMarking;
    }

    public void setMarking(boolean marking) {
        isMarking = marking;
    }

    /**
     * 记录已经选中的笔记
     */
    public final List<PageMark> openedShareNoteList = new ArrayList<>();

    public List<PageMark> getMarkList() {
        return markList;
    }

    /**
     * 滑动效果Controller
     */
    public PageAnimation animation;

    public Pager pageController;

    public PageTouchListener touchListener;

    /**
     * 滑动效果的监听类
     */
    public final PageAnimation.Listener animationListener = new PageAnimation.Listener() {
        // Asking whether a next page exists already notifies touchListener and advances the
        // controller, because loadNextPage does both.
        @Override
        public boolean hasNext() {
            return loadNextPage();
        }

        @Override
        public boolean hasPrev() {
            return loadPreviousPage();
        }

        // A cancelled flip sets the cancelled flag and tells the touch listener and the controller
        // to roll back.
        @Override
        public void onCancel() {
            abortFlip();
        }
    };

    public EpubPage epubPage;

    /**
     * 页面交互监听器
     */
    public PageCallback pageListener;

    /**
     * 手势检测器Detector
     */
    public final GestureDetector gestureDetector =  new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
        // Returning true on down lets the detector keep receiving the rest of the gesture; without
        // it the tap and long-press callbacks would not fire.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // This flag later blocks drag detection and keeps the up event away from the
            // animation.
            longPress = true;
            pageListener.onLongPress(BookPageView.this, e);
            super.onLongPress(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doubleTap = true;
            pageListener.onDoubleTap(BookPageView.this, e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed only after the double-tap timeout, so it can arrive after onTouchUp has
            // run; onTouchUp also sets singleTap itself through isTap.
            singleTap = true;
            pageListener.onSingleTap(BookPageView.this, e);
            return true;
        }
    });


    public BookPageView(Context context) {
        this(context, null);
    }

    public BookPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        setScaleType(ScaleType.MATRIX);
        pageMarkPainter = new MicroCourseSaver();
    }

    /**
     * 强制布局
     */
    public void prepareLayout(){
        // The controller is refreshed only once the size is known; before onSizeChanged both sizes
        // are 0, so only the flag is set.
        this.layoutPending = true;
        if (viewWidth != 0 && viewHeight != 0) {
            if (pageController != null) {
                pageController.refreshPage();
            }
        }
    }

    public EpubPage getEpubPage() {
        return epubPage;
    }

    public List<PageMark> getOpenedShareNoteList() {
        return openedShareNoteList;
    }

    public int getStyle() {
        // Requires setViewModel to have been called; a null viewModel throws NullPointerException
        // here.
        return viewModel.getReaderState().getConfig().getPageStyle();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isAnimating() {
        if (animation == null) {
            return false;
        }
        return animation.isRunning();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Any exception from drawing, including a null animation before initAnimation, is caught
        // so that layout and drawing continue.
        try {
            super.onDraw(canvas);
            drawPage(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        layoutPending = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only these three actions reach the handlers; every event, others included, still goes to
        // the gesture detector, whose result is returned.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    private void onTouchDown(MotionEvent event) {
        // Flags from the previous gesture are cleared first so that an earlier long press or drag
        // does not affect this one; isMarking is left untouched.
        resetTouchState();
        downX = (int) event.getX();
        downY = (int) event.getY();
        if (isMarking()) {
            pageListener.onTouchDown(this, event);
        }
        // The animation always sees the down event, even while marking, so it has the start point
        // for a later drag.
        animation.onTouch(event);
    }

    private void onTouchMove(MotionEvent event) {
        // Thresholds use twice the system slop; with a slop of 8 px, moving 20 px down and 10 px
        // sideways is a vertical drag, while 16 px or more sideways is a horizontal one; upward
        // movement never counts as vertical.
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        //drag note
        if (isMoveHandled()) {
            pageListener.onTouchMove(BookPageView.this, event);
        }
        if(!horizontalDrag && !longPress && !isMarking()) {
            if ((event.getY() - downY > slop * 2) && Math.abs(downX - event.getX()) < slop * 2) {
                horizontalDrag = false;
                verticalDrag = true;
                //drag Y direction
                getParent().requestDisallowInterceptTouchEvent(false);
            } else if (Math.abs(downX - event.getX()) >= slop * 2) {
                horizontalDrag = true;
                verticalDrag = false;
            }
        }
        // Once the drag is horizontal, the parent is stopped from intercepting so a scrolling
        // container cannot take the gesture, and each move is fed to the animation.
        if (horizontalDrag && !longPress && !isMarking() && !verticalDrag) {
            //drag X direction
            getParent().requestDisallowInterceptTouchEvent(true);
            animation.onTouch(event);
        }
    }

    private void onTouchUp(MotionEvent event) {
        // A fixed 5 px tolerance in raw pixels, not the scaled slop, decides a tap.
        if (isTap(event)) {
            singleTap = true;
        }
        pageListener.onTouchUp(this, event);
        // The animation gets the up event only for gestures that are not taps, double taps, long
        // presses, vertical drags or marking, so only a real drag can finish a flip.
        if (!doubleTap && !verticalDrag && !longPress && !isMarking() && !singleTap) {
            animation.onTouch(event);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Whatever type is requested, including the one passed by the superclass constructor,
        // MATRIX is used.
        scaleType = ScaleType.MATRIX;
        super.setScaleType(scaleType);
    }

    /**
     * 根据PageMode设置滑动控制器
     * @param w
     * @param h
     * @param mode
     */
    public void initAnimation(int w, int h, PageMode mode) {
        // Sizes are stored even when zero, but with a zero width or height no animation is created
        // and the previous one, possibly null, is kept; modes other than COVER and SLIDE get the
        // default animation.
        viewWidth = w;
        viewHeight = h;
        if (viewWidth != 0 && viewHeight != 0) {
            switch (mode) {
                case COVER:
                    animation = new CoverPageAnimation(viewWidth, viewHeight, this, animationListener, true);
                    break;
                case SLIDE:
                    animation = new SlidePageAnimation(viewWidth, viewHeight, this, animationListener, true);
                    break;
                default:
                    animation = new DefaultPageAnimation(viewWidth, viewHeight, this, animationListener, true);
                    break;
            }
        }
    }


    /**
     * 重置touch状态
     */
    private void resetTouchState() {
        horizontalDrag = singleTap = cancelled = doubleTap = verticalDrag = longPress = false;
    }

    public void nextPage() {
        startPageTurn(PageAnimation.Direction.NEXT);
    }

    public void prevPage() {
        startPageTurn(PageAnimation.Direction.PRE);
    }

    @MainThread
    public void setEditMark(PageMark mark) {
        editMark = mark;
    }

    public void stopAnimation() {
        if (animation != null) {
            animation.abortAnim();
        }
    }

    private boolean isMoveHandled() {
        return isMarking() || longPress;
    }

    private boolean isTap(MotionEvent event) {
        // For example, down at (100, 200) and up at (104, 197) is a tap, while up at (105, 200) is
        // not.
        return (Math.abs(downX - event.getX()) < 5) && (Math.abs(downY - event.getY()) < 5);
    }

    private void abortFlip() {
        // Cancelled is reset only at the next touch down, so it stays readable through isCancelled
        // after the flip ends.
        cancelled = true;
        if(touchListener != null)touchListener.cancel();
        if (pageController != null) pageController.cancelPage();
    }

    @Override
    public void computeScroll() {
        if (animation != null) {
            // The framework calls this while drawing, which lets the animation advance its scroll
            // position frame by frame.
            animation.scrollAnim();
        }
        super.computeScroll();
    }

    /**
     * 绘制当前View
     * @param canvas
     */
    private void drawPage(Canvas canvas) {
        animation.draw(canvas);
        //笔记标注功效
        if (pageMarkPainter != null && isMarking()) {
            if (editMark != null) {
                pageMarkPainter.drawMark(this, canvas, editMark);
            }
        }
        // During a vertical drag each redraw tells the controller that page dragging is over.
        if (verticalDrag && !isMarking()) {
            if (pageController != null) {
                pageController.setDragging(false);
            }
        }
    }

    /**
     * @return 获取下一页的数据，用于绘制分页，该方法主要用于页面Animation绘制时所需的数据传
     */
    public Bitmap getNextBitmap() {
        return animation.getNextBitmap();
    }

    /**
     * 绘制下一页
     * @return false表示没有下一页
     */
    public boolean loadNextPage() {
        // Notifies touchListener and asks the controller to load the next page; false means no
        // next page or no controller.
        if (touchListener != null)touchListener.onNextRequested();
        return pageController != null && pageController.nextPage();
    }

    /**
     * 绘制上一页
     * @return false表示没有上一页
     */
    private boolean loadPreviousPage() {
        // Mirror of loadNextPage: the listener is notified first, then false is returned when
        // there is no controller or no previous page.
        if (touchListener != null)touchListener.onPrevRequested();
        return pageController != null && pageController.prePage();
    }

    private void startPageTurn(final PageAnimation.Direction direction) {
        // Programmatic turns do nothing until a touch listener is set.
        if (touchListener == null) return;
        stopAnimation();
        if (direction == PageAnimation.Direction.NEXT) {
            // A next turn starts from the bottom-right corner, for example (1080, 1920) on a
            // 1080x1920 view; a previous turn starts from the bottom-left corner, (0, 1920).
            int x = viewWidth;
            int y = viewHeight;
            animation.setStartPoint(x, y);
            animation.setTouchPoint(x, y);
            boolean hasNext = loadNextPage();
            animation.setDirection(direction);
            // Without a next page the start point and direction stay set but no animation starts
            // and no redraw is posted.
            if (!hasNext) return;
        } else {
            int x = 0;
            int y = viewHeight;
            animation.setStartPoint(x, y);
            animation.setTouchPoint(x, y);
            animation.setDirection(direction);
            if (!loadPreviousPage()) {
                return;
            }
        }
        animation.startAnim();
        this.postInvalidate(); //刷新UI
    }

    /**
     * 通知创建下一页数据
     */
    public void notifyPageBitmap(Bitmap bitmap, boolean cacheNextPage){
        // The started flag of each known animation type is reset before the controller draws the
        // new bitmap into the animation's next-page bitmap.
        if(!layoutPending) return;
        if(animation instanceof DefaultPageAnimation)((DefaultPageAnimation)animation).setStarted(false);
        else if(animation instanceof CoverPageAnimation)((CoverPageAnimation)animation).setStarted(false);
        else if(animation instanceof SlidePageAnimation)((SlidePageAnimation)animation).setStarted(false);//RESET
        pageController.drawPage(getNextBitmap(), bitmap, cacheNextPage);
    }

    /**
     * epub电子书通知创建下一页数据
     */
    public void notifyEpubPageBitmap(Bitmap bitmap){
        if(!layoutPending) return;
        if(animation instanceof DefaultPageAnimation)((DefaultPageAnimation)animation).setStarted(false);
        else if(animation instanceof CoverPageAnimation)((CoverPageAnimation)animation).setStarted(false);
        else if(animation instanceof SlidePageAnimation)((SlidePageAnimation)animation).setStarted(false);//RESET
        // Unlike notifyPageBitmap, this also refreshes refreshable animations, skips drawing when
        // there is no controller, and lets the controller decide caching for the current epubPage.
        if(animation instanceof RefreshablePageAnimation)((RefreshablePageAnimation)animation).refresh();
        if (pageController != null) {
            pageController.drawPage(getNextBitmap(), bitmap, pageController.shouldCacheNextPage(epubPage));
        }
    }

    /**
     * 添加标注
     * {@link PageMark}
     * @param pageMark
     */
    @MainThread
    public void addMark(PageMark pageMark) {
        // Appended without a duplicate check, so adding the same mark twice lists it twice.
        markList.add(pageMark);
    }

    public void setEpubPage(EpubPage epubPage) {
        this.epubPage = epubPage;
    }

    public void setMarkList(List<PageMark> markList) {
        // The list is cleared first; a null or empty argument simply leaves it empty.
        this.markList.clear();
        if (!ListUtil.isEmpty(markList)) {
            this.markList.addAll(markList);
        }
    }

    public void setOpenedShareNoteList(List<PageMark> list) {
        // Same copy rule as setMarkList, applied to the opened-note list, which stays the same
        // final instance.
        List<PageMark> markList = openedShareNoteList;
        markList.clear();
        if (!ListUtil.isEmpty(list)) {
            markList.addAll(list);
        }
    }

    public void setPageController(Pager control) {
        this.pageController = control;
    }

    /**
     * 设置页面交互监听
     * @param listener
     */
    public void setPageListener(PageCallback listener) {
        this.pageListener = listener;
    }

    public void setTouchListener(PageTouchListener listener){
        this.touchListener = listener;
    }

    public void setViewModel(EpubViewModel viewModel){
        this.viewModel = viewModel;
    }

    /**
     * Callbacks for page-turn requests, fired before the controller loads a page, and for
     * cancelled flips.
     */
    public interface PageTouchListener{
        void onPrevRequested();
        void onNextRequested();
        void cancel();
        void onTouchRelease();
    }
}
