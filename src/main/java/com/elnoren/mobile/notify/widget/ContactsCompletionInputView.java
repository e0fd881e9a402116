/*
 * Single-line autocomplete field backed by ContactsCompletionAdapter. The adapter reports how many
 * matches it has through onResultCountChanged. The view then shows or hides its full-screen-width
 * drop-down and tells an optional PopStateListener. The reaction runs on the view's own Handler 50
 * ms after the count arrives, and the list refresh follows 150 ms after that.
 */
package com.elnoren.mobile.notify.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.elnoren.mobile.notify.ui.ContactsCompletionAdapter;

import app.core.base.util.DisplayUtils;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;

@SuppressLint("AppCompatCustomView")
public class ContactsCompletionInputView extends AutoCompleteTextView implements ContactsCompletionAdapter.ResultCountListener {

    public ContactsCompletionAdapter adapter;
    public PopStateListener popStateListener;

    public void setOnPopStateChangeListener(PopStateListener listener) {
        this.popStateListener = listener;
    }

    private void initView(Context context) {
        adapter = new ContactsCompletionAdapter(context);
        setMinWidth(DensityUtils.dp2px(context, 1f));
        setTextSize(16f);
        setAdapter(adapter);
        //去掉输入法的联想和自动补全标志
        setInputType(getInputType() & ~ InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                & ~ InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // One typed character is enough to start filtering.
        setThreshold(1);
        setDropDownVerticalOffset(DisplayUtils.dip2px(getContext(), 15f));
        setDropDownWidth(DisplayUtils.getScreenWidth(getContext()));
        setMaxLines(1);
        setSingleLine();
        setBackgroundColor(Color.TRANSPARENT);
        adapter.setResultCountListener(this);
    }

    @Override
    public void onResultCountChanged(final int count) {
        // The runnable uses the count captured now, so several quick calls each post their own
        // check, and the last one to run decides the popup state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posts can still be pending after the activity goes away, so this returns early
                // when the helper reports the context's activity destroyed.
                if (CommonUtils2.isActivityDestroyed(getContext())) {
                    return;
                }
                if (count > 0) {
                    if (popStateListener != null) {
                        popStateListener.onPopStateChanged(true);
                    }
                    //延迟150ms再刷新下拉列表
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 150);

                    if (!isPopupShowing()) {
                        showDropDown();
                    }
                } else {
                    if (popStateListener != null) {
                        popStateListener.onPopStateChanged(false);
                    }
                    if (isPopupShowing()) {
                        dismissDropDown();
                    }
                }
            }
        }, 50);
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view. As a field initializer it runs after super() and before initView, so it exists
     * before the adapter can report a count.
     */
    public Handler handler = new Handler();

    public ContactsCompletionInputView(Context context) {
        super(context);
        initView(context);
    }

    public ContactsCompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public interface PopStateListener {
        void onPopStateChanged(boolean isShow);
    }

}
