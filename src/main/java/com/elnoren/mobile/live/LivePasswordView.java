/*
 * Builds a password entry widget by inflating view_live_password into this ConstraintLayout. It
 * then reacts to typing by swapping the field's background and showing the show/hide button only
 * while text is present. Typing and button clicks are reported to a single OnLivePasswordListener.
 * The view does not toggle masking by itself: the listener is expected to call setPasswordVisible
 * from onControlClick. The setters return this so calls can be chained.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LivePasswordView extends ConstraintLayout {

    /**
     * These child views are looked up once in initView. They are null only if the layout lacks the
     * matching ids.
     */
    public ConstraintLayout passwordLayout;
    public EditText passwordInput;
    public Button controlButton;
    public TextView errorTip;
    public OnLivePasswordListener listener;

    public LivePasswordView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LivePasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LivePasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns the EditText's live Editable, so later typing changes what the caller holds. Call
     * toString() for a snapshot.
     */
    public CharSequence getPassword() {
        return passwordInput.getText();
    }

    public LivePasswordView setPasswordLayoutBackground(int resId) {
        passwordLayout.setBackground(getContext().getResources().getDrawable(resId));
        return this;
    }

    public LivePasswordView setControlButtonVisibility(int visibility) {
        controlButton.setVisibility(visibility);
        return this;
    }

    public LivePasswordView setErrorTipVisibility(int visibility) {
        errorTip.setVisibility(visibility);
        return this;
    }

    public void setOnLivePasswordListener(OnLivePasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Called from every constructor. Inflation must come first, because the findViewById calls
     * below search the children it attaches to this view.
     */
    private void initView() {
        ViewGroup.inflate(getContext(), R.layout.view_live_password, this);
        passwordLayout = (ConstraintLayout) findViewById(R.id.password_layout);
        passwordInput = (EditText) findViewById(R.id.input_password);
        controlButton = (Button) findViewById(R.id.control_password);
        errorTip = (TextView) findViewById(R.id.error_tip);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field gets the not-input background and any text gets the input-ok one.
                // Clearing the field reverts the look.
                if (s.length() == 0) {
                    setPasswordLayoutBackground(R.drawable.bg_live_password_not_input);
                }else{
                    setPasswordLayoutBackground(R.drawable.bg_live_password_input_ok);
                }
                // The show/hide button appears only while text exists. Deleting the last character
                // hides it with GONE, which also removes its layout space.
                controlButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);
                // Both callbacks check for null, so typing and clicks are simply ignored until a
                // listener is set.
                if (listener != null) {
                    listener.onPasswordChanged(s);
                }
            }
        });
        // Only forwards the click, without changing masking or the icon itself.
        controlButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onControlClick();
            }
        });
    }

    /**
     * When visibility is true, it shows the "show" icon and plain text; when false, it shows the
     * "hide" icon and bullets. Both cases replace the button's background.
     */
    public LivePasswordView setPasswordVisible(boolean visibility) {
        if (visibility) {
            controlButton.setBackground(getContext().getResources().getDrawable(R.drawable.live_password_show));
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            controlButton.setBackground(getContext().getResources().getDrawable(R.drawable.live_password_hide));
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation method can move the cursor, so it is placed back after the
        // last character. For text "abc", the selection goes to index 3.
        passwordInput.setSelection(passwordInput.getText().length());
        return this;
    }


    /**
     * Callers implement this to receive button clicks and every text change after it has been
     * applied.
     */
    public interface OnLivePasswordListener {
        void onControlClick();

        void onPasswordChanged(CharSequence password);
    }
}
