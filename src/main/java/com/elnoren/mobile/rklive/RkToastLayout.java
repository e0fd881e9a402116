package com.elnoren.mobile.rklive;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 播放器上的提示层：一行提示文字和一个操作按钮，点击按钮把操作回调给监听者
 * action: 1 重新加载, 2 继续播放, 3 关闭
 */
public class RkToastLayout extends LinearLayout {
    public static final int ACTION_RELOAD = 1;
    public static final int ACTION_GO_ON = 2;
    public static final int ACTION_CLOSE = 3;

    public interface OnRkToastListener {
        void onToastAction(int action);
    }

    private TextView messageView;
    private TextView actionView;
    private int action = ACTION_RELOAD;
    private OnRkToastListener listener;

    public RkToastLayout(Context context) {
        super(context);
        initView();
    }

    public RkToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RkToastLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        actionView = new TextView(getContext());
        actionView.setTextColor(Color.WHITE);
        actionView.setGravity(Gravity.CENTER);
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        actionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onToastAction(action);
            }
        });
    }

    public void setOnRkToastListener(OnRkToastListener listener) {
        this.listener = listener;
    }

    public RkToastLayout setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public RkToastLayout setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public RkToastLayout setMessageRes(int resId) {
        return setMessage(resId);
    }

    /**
     * 按钮文字决定点击后的操作：重新加载、继续播放，其余为关闭
     */
    public RkToastLayout setActionText(int resId) {
        actionView.setText(resId);
        if (resId == R.string.cc_reload) {
            action = ACTION_RELOAD;
        } else if (resId == R.string.cc_go_on) {
            action = ACTION_GO_ON;
        } else {
            action = ACTION_CLOSE;
        }
        return this;
    }

    public RkToastLayout setActionRes(int resId) {
        return setActionText(resId);
    }
}
