/*
 * A password entry field for a live session, with a show/hide button and an error tip. A text
 * watcher swaps the field's background between empty and filled states, shows the button only when
 * there is text and forwards each change to the listener. The button click is only forwarded, so
 * the owner decides visibility by calling setPasswordVisible. Setters return the view for
 * chaining.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 融课堂 直播密码输入
 */
public class RkLivePasswordView extends ConstraintLayout {

    public ConstraintLayout passwordLayout;

    public TextView errorTip;

    public Button controlButton;

    public EditText passwordInput;

    public OnLivePasswordListener livePasswordListener;

    public RkLivePasswordView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_live_password, this);
        passwordLayout = findViewById(R.id.password_layout);
        passwordInput = findViewById(R.id.input_password);
        controlButton = findViewById(R.id.control_password);
        errorTip = findViewById(R.id.error_tip);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field gets the not-input background; any text gets the input-ok
                // background.
                if (s.length() == 0)
                    setPasswordLayoutBackground(R.drawable.bg_live_password_not_input);
                else
                    setPasswordLayoutBackground(R.drawable.bg_live_password_input_ok);
                // Clearing the text hides the toggle button, even if setControlButtonVisibility
                // showed it earlier.
                controlButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);

                if (null != livePasswordListener) {
                    livePasswordListener.onPasswordChanged(s);
                }
            }
        });

        // Nothing is toggled here; the listener has to call setPasswordVisible.
        controlButton.setOnClickListener(v -> {
            if (null != livePasswordListener)
                livePasswordListener.onControlClick();
        });
    }

    public void setOnLivePasswordListener(OnLivePasswordListener l) {
        this.livePasswordListener = l;
    }

    public CharSequence getPassword() {
        // Returns the field's live text, which keeps changing as the user types.
        return passwordInput.getText();
    }

    /**
     * true shows plain text with the show icon; false masks the characters and shows the hide
     * icon.
     */
    public RkLivePasswordView setPasswordVisible(boolean visible) {
        if (visible) {
            controlButton.setBackground(getContext().getResources().getDrawable(R.drawable.live_password_show));
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            controlButton.setBackground(getContext().getResources().getDrawable(R.drawable.live_password_hide));
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 切换方法后 将光标移动至尾部
        passwordInput.setSelection(passwordInput.getText().length());
        return this;
    }

    public RkLivePasswordView setErrorTipVisibility(int visibility) {
        errorTip.setVisibility(visibility);
        return this;
    }

    public RkLivePasswordView setControlButtonVisibility(int visibility) {
        controlButton.setVisibility(visibility);
        return this;
    }

    public RkLivePasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RkLivePasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public interface OnLivePasswordListener {
        void onControlClick();
        void onPasswordChanged(CharSequence password);
    }

    /**
     * The text watcher also calls this, so a background set here is replaced at the next text
     * change.
     */
    public RkLivePasswordView setPasswordLayoutBackground(int resId) {
        passwordLayout.setBackground(getContext().getResources().getDrawable(resId));
        return this;
    }

}
