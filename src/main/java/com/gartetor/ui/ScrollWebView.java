/*
 * Adds touch arbitration with the grandparent view, scroll listener forwarding and a
 * text-extraction action on selection to NestedScrollWebView. Its onTouchEvent ends in the parent
 * class's onTouchEvent, so nested-scroll dispatch still happens. While a finger moves, the
 * grandparent may take the gesture only after the last overscroll was clamped horizontally.
 * overScrollBy reports each step to the pull listener and, during a touch below the top, to the
 * touch listener. A JsBridge registered as CJSBridge receives the selected text from injected
 * JavaScript and posts it to extractTextListener on the UI thread. startActionMode adds the
 * extract item that runs that JavaScript.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.refresh.PullToRefreshWebView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.AppConfig;
import app.core.web.JsBridge;
import app.core.web.TextExtractListener;
import app.core.web.widget.listener.TouchScrollListener;

public class ScrollWebView extends NestedScrollWebView {

    /**
     * touchScrollListener gets onScroll from overScrollBy and onScrollCancel when a single-pointer
     * touch ends.
     */
    public void setOnScrollListener2(TouchScrollListener onScrollListener2) {
        this.touchScrollListener = onScrollListener2;
    }

    public static interface OverScrollListener{
		void onOverScrolled2(int scrollX, int scrollY, int clampedX, int clampedY,
                             int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
	}
	
	/**
	 * Gets every overScrollBy call, whether or not a touch is in progress.
	 */
	public PullToRefreshWebView.PullOverScrollCallback pullScrollListener;
	public TouchScrollListener touchScrollListener;

    public void setOnScrollListener(PullToRefreshWebView.PullOverScrollCallback pullScrollListener) {
        this.pullScrollListener = pullScrollListener;
    }

    /**
     * Besides receiving extracted text, this gates startActionMode: while it is null, the menu
     * gets no extract item.
     */
    public TextExtractListener extractTextListener;
    public void setExtractTextListener(TextExtractListener extractTextListener){
        this.extractTextListener = extractTextListener;
    }
    /**
     * Every constructor registers the JavaScript bridge after its super constructor has set up the
     * helper.
     */
    public  ScrollWebView(Context context){
        super(context);
        initJsBridge();
    }
    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initJsBridge();
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initJsBridge();
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initJsBridge();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initJsBridge();
    }

    /**
     * Updated from each onOverScrolled, reset to false on touch down, and read on move to decide
     * whether the grandparent may intercept.
     */
    public boolean clampedX = false;
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        this.clampedX = clampedX;
    }

    /**
     * Set only on single-pointer down and cleared on single-pointer up or cancel; overScrollBy
     * reads it.
     */
    public boolean touching = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With one pointer the action has no pointer index bits, so raw getAction matches the
        // constants. With more pointers every event tells the grandparent not to intercept. All
        // branches need the view nested at least two levels deep, because getParent().getParent()
        // is used without a null check.
        if (ev.getPointerCount()==1) {
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    clampedX = false;
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    // The touch listener hears about the gesture ending before the grandparent is
                    // allowed to intercept again.
                    if(touchScrollListener != null)touchScrollListener.onScrollCancel();
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While clampedX is false the grandparent may not intercept. Once the page
                    // hits a side edge (clampedX true), the flag flips to false and the
                    // grandparent may take the horizontal swipe.
                    getParent().getParent().requestDisallowInterceptTouchEvent(!clampedX);
                    // 禁止父类接收touch事件
                    return super.onTouchEvent(ev);
                default:
                    // Other single-pointer actions let the grandparent intercept again.
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        } else {
            // 禁止父类接收touch事件
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Goes to NestedScrollWebView.onTouchEvent, which handles nested scrolling.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The touch listener hears about the step only during a touch and below the top: with
        // getScrollY()=0 it gets nothing, even while touching.
        if(pullScrollListener != null)pullScrollListener.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        if(touchScrollListener != null && touching && getScrollY() > 0){
            touchScrollListener.onScroll(deltaX, deltaY);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * The name CJSBridge must match the object that the script in evaluateSelection calls.
     */
    private void initJsBridge() {
        //接口注入
        addJavascriptInterface(new JsBridge(getContext(),new JsBridge.JsBridgeListener() {
            @Override
            public void onTextExtracted(final String text) {
                // Posting delivers the text on this view's UI thread queue instead of the thread
                // the bridge callback runs on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read again when the runnable runs. Delivery is skipped
                        // if it is gone or if the hosting Activity is finishing.
                        if(getExtractTextListener(ScrollWebView.this) != null){
                            Context context = getContext();
                            if(context instanceof Activity){
                                if(((Activity) context).isFinishing()){
                                    return;
                                }
                            }
                            getExtractTextListener(ScrollWebView.this).onTextExtracted(text);
                        }
                    }
                });
            }
        }),"CJSBridge");
    }

    @Override
    public float getScaleY() {
        return super.getScaleY();
    }

    public ActionMode startActionMode(final ActionMode.Callback actionModeCallback, int type) {

        // Guests, a disabled textExtractEnabled flag or a missing extractTextListener all get the
        // stock action mode untouched.
        if (AccountManager.getInstance().isGuest() || !AppConfig.textExtractEnabled) return super.startActionMode(actionModeCallback,type);

        if(extractTextListener == null) return super.startActionMode(actionModeCallback,type);
        try {
            final ActionMode actionMode = super.startActionMode(actionModeCallback, type);
            if(actionMode != null){
                Menu menu = actionMode.getMenu();
                if(menu != null) {
                    // Other groups are hidden before the extract item is added, so the hiding loop
                    // never sees the new item, which goes into the default group.
                    hideNonCopyItems(menu);
                    final int titleId = R.string.web_view_extract;
                    menu.add(titleId).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem itemCopy) {
                            NBSActionInstrumentation.onMenuItemClickEnter(itemCopy, this);
                            try {
                                //执行提取操作
                                evaluateSelectedText(ScrollWebView.this, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        //通知系统销毁弹框
                                        actionMode.finish();
                                    }
                                });
                            } catch (Throwable e) {
                                e.printStackTrace();
                                // If running the script throws, the menu still closes.
                                actionMode.finish();
                            }
                            NBSActionInstrumentation.onMenuItemClickExit();
                            return true;
                        }
                    });
                }
            }
            // May be null if the stock call returned null; then no items were added.
            return actionMode;
        } catch (Throwable e) {
            e.printStackTrace();
            // After an exception the stock action mode is started again without any changes to its
            // menu.
            return super.startActionMode(actionModeCallback, type);//若异常则执行默认操作
        }
    }

    /**
     * Static accessors that the anonymous classes above use to reach the view's listener and
     * script runner.
     */
    public static TextExtractListener getExtractTextListener(ScrollWebView ssb) {
        return ssb.extractTextListener;
    }

    public static void evaluateSelectedText(ScrollWebView ssb, ValueCallback<String> valueCallback) {
        ssb.evaluateSelection(valueCallback);
    }

    private void evaluateSelection(ValueCallback<String> valueCallback){
        // Takes the text of the first selection range, or '' if there is none, and passes it to
        // CJSBridge.extractText inside an immediately invoked function.
        String jsFunction = "(function getSelectedContent(){var text = null;var sel = window.getSelection();if (sel && sel.rangeCount>0){text = sel.getRangeAt(0).toString();}else{text = '';}CJSBridge.extractText(text);})()";
        String url = "javascript:"+jsFunction;
        evaluateJavascript(url, valueCallback);
    }

    /**
     * Finds the group of the first item whose title equals the platform "Copy" string in the
     * current locale, then hides every other group. With no such item, nothing is hidden.
     * Exceptions are printed and leave the menu as it was.
     */
    private void hideNonCopyItems(Menu menu) {
        try {
            int copyGroupId = -1;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item != null && item.getTitle() != null
                        && item.getTitle().toString().equals(getContext().getString(android.R.string.copy))) {
                    copyGroupId = item.getGroupId();
                    break;
                }
            }
            if (copyGroupId != -1) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item != null && item.getGroupId() != copyGroupId) {
                        // The call is made once per item outside the copy group, so a group with
                        // several items is hidden more than once, with the same result.
                        menu.setGroupVisible(item.getGroupId(), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
