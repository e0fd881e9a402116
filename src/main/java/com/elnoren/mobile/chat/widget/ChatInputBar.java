package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatQuickAction;

import java.util.List;

/**
 * The input area at the bottom of the chat screen: a row of quick actions above the text field
 * and its send button.
 */
public class ChatInputBar extends LinearLayout {

    public LinearLayout quickActionLayout;// 快捷操作
    public OnQuickActionClickListener listener;// 回调

    public ChatInputBar(Context context) {
        super(context);
    }

    public ChatInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        quickActionLayout = findViewById(R.id.llQuickActions);
    }

    public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows one button per action, in list order; an empty list hides the row.
     */
    public void setQuickActions(List<ChatQuickAction> actions) {
        quickActionLayout.removeAllViews();
        if (actions == null || actions.isEmpty()) {
            quickActionLayout.setVisibility(View.GONE);
            return;
        }
        for (final ChatQuickAction action : actions) {
            Button button = new Button(getContext());
            button.setText(action.getId());
            button.setCompoundDrawablesWithIntrinsicBounds(action.getIconRes(), 0, 0, 0);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onQuickActionClick(action.getId(), action.getData());
                    }
                }
            });
            quickActionLayout.addView(button);
        }
        quickActionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the soft keyboard of the text field, so a popup shown next is not covered.
     */
    public void hidePanel() {
        View focused = findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public interface OnQuickActionClickListener {
        void onQuickActionClick(int id, Object data);
    }
}
