/*
 * A text field, single-line by default, that shows a clear icon in its right compound-drawable
 * slot while it has focus and holds text, and empties itself when that icon is tapped. Both focus
 * changes and text changes go through setClearIconVisible, and view mode can keep the icon hidden
 * there. Text changes reach the TextChangeListener only while the field is focused. On the first
 * layout the cursor moves to the end of any preset text.
 */
package com.elnoren.mobile.office.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.R;

/**
 * 自动清除输入内容的编辑框
 */
public class AutoClearInputBox extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    public Drawable clearDrawable;
    public boolean hasFocus;
    public boolean firstLayout = true;
    public TextChangeListener editorTextListener;
    public boolean viewMode;

    public AutoClearInputBox(Context context) {
        this(context, null);
    }

    public AutoClearInputBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AutoClearInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Index 2 is the right slot of the left, top, right, bottom array, so an icon set there in
        // XML replaces the default one.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.edit_clear_icon);
        }
        // setCompoundDrawables draws each drawable at its current bounds, so the icon must be
        // sized here before it can show.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        applySingleLine();
    }


    private void applySingleLine() {
        setSingleLine();
    }

    public void setSingleLineEnabled(boolean enabled) {
        setSingleLine(enabled);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        // The icon shows only when the field is focused and not empty. Losing focus always hides
        // it.
        if (hasFocus && getText() != null) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs once, on the first layout with changed bounds and non-null text. For example,
        // preset text of length 5 puts the cursor at 5.
        if (changed && firstLayout && getText() != null) {
            String str = getText().toString();
            if (!TextUtils.isEmpty(str)) {
                setSelection(str.length());
            }
            firstLayout = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While the field is unfocused, text changes update neither the icon nor the listener, and
        // that includes text set from code. The setText("") from a clear tap arrives here and
        // hides the icon.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
            if (editorTextListener != null) {
                editorTextListener.onInputChanged(s);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit band lies between the inner edge of the right padding and the start of
                // the right drawable area. For example, with width 500, total right padding 80 and
                // right padding 20, a tap at x between 420 and 480 clears the field.
                boolean touchable =
                        event.getX() > (getWidth() - getTotalPaddingRight())
                                && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setClearDrawable(Drawable clearDrawable) {
        this.clearDrawable = clearDrawable;
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
    }

    public void setClearIconVisible(boolean visible) {
        // View mode forces null, which removes the right drawable. The other three slots keep
        // their current drawables.
        Drawable drawable = !viewMode && visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                drawable, getCompoundDrawables()[3]);
    }

    public void setInputFilters(int maxCount) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxCount);
        InputFilter[] filters = new InputFilter[]{lengthFilter};
        setFilters(filters);
    }

    public void setOnEditorTextChangedListener(TextChangeListener editorTextListener) {
        this.editorTextListener = editorTextListener;
    }

    public interface TextChangeListener {
        void onInputChanged(CharSequence newStr);
    }

    /**
     * The new mode takes effect on the next setClearIconVisible call. An icon already showing
     * stays until then.
     */
    public void setViewMode(boolean viewMode) {
        this.viewMode = viewMode;
    }

    public void setPasswordMode() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
