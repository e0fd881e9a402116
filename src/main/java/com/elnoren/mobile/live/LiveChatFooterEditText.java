package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The input of the live chat bar; tells its listener when the back key closes the soft keyboard.
 */
public class LiveChatFooterEditText extends EditText {
    public OnKeyboardListener keyboardListener;

    public interface OnKeyboardListener {
        void onKeyboardChanged();
    }

    public LiveChatFooterEditText(Context context) {
        super(context);
    }

    public LiveChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveChatFooterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardListener(OnKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardListener != null) {
            keyboardListener.onKeyboardChanged();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
