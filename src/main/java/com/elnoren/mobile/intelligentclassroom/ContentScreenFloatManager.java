/*
 * Singleton that owns the draggable floating control shown during content casting, together with a
 * copy of that cast's PushParams. initFloatView creates the view once, and the view's listener
 * hides it and opens ContentScreenFinishActivity with the params. releaseFloatView removes the
 * view and clears the params. mPushParams is only read and written under mLock and is handed out
 * as copies.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

import d.g.w.screencast.DraggableFloatView;

/**
 * 管理内容投屏时的操作悬浮窗
 */

public enum  ContentScreenFloatManager {
    INSTANCE;

    public DraggableFloatView mFloatView;
    public PushParams mPushParams;
    public final Object mLock = new Object();

    public boolean isScreening() {
        return mFloatView != null;
    }

    public void releaseFloatView() {
        if (mFloatView != null) {
            mFloatView.setListener(null);
            mFloatView.removeFromWindow();
            mFloatView = null;
            synchronized (mLock) {
                mPushParams = null;
            }
        }
    }

    public void hideFloatView() {
        if (mFloatView != null) {
            mFloatView.hideFloat();
        }
    }

    public void showFloatView() {
        if (mFloatView != null) {
            mFloatView.resizeToContent();
        }
    }

    public void initFloatView(Context context, PushParams params) {
        if (mFloatView == null) {
            if (params != null) {
                synchronized (mLock) {
                    mPushParams = new PushParams(params);
                }
            }
            mFloatView = new DraggableFloatView(context);
            mFloatView.setListener(() -> {
                mFloatView.hideFloat();
                Intent intent = new Intent(mFloatView.getContext(), ContentScreenFinishActivity.class);
                // Passes the params object given to the call that created the view, not the copy
                // stored in mPushParams.
                intent.putExtra(ContentScreenFinishActivity.EXTRA_PUSH_PARAMS, params);
                mFloatView.getContext().startActivity(intent);
            });
        }
        // addToWindow runs on every call, including when the view already existed.
        mFloatView.addToWindow();
    }

    public PushParams getPushParams() {
        synchronized (mLock) {
            // Returns a new copy so callers cannot change the stored params; it is null once the
            // view is released or if no params were given.
            return mPushParams != null ? new PushParams(mPushParams):null;
        }
    }


}
