package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;

import java.util.List;

/**
 * Labels (person groups) laid out in wrapping rows. Tapping a label tells the listener; an
 * editable view ends with an input where a new label is typed and added with the done key, and
 * the delete key on an empty input removes the last label.
 */
public class LabelView extends ViewGroup {

    public interface OnItemOperateListener {
        void onItemClick(int position);

        void onDeleteLast();

        void onInputChanged(String label);

        void onLabelAdded(String newTag);

        boolean isItemSelected(int position);
    }

    private static final int COLOR_SELECTED = 0xFF0099FF;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final int spacing;
    private OnItemOperateListener itemOperateListener;
    private EditText inputView;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setItemOperateListener(OnItemOperateListener listener) {
        this.itemOperateListener = listener;
    }

    /**
     * The text typed in the input that was not added as a label yet; empty without an input.
     */
    public String getEditTextVal() {
        return inputView == null ? "" : inputView.getText().toString().trim();
    }

    /**
     * @param editable    whether an input for a new label ends the labels
     * @param allSelected whether every label shows as selected rather than asking the listener
     */
    public void setLabels(List<PersonGroup> labels, boolean editable, boolean allSelected) {
        String typed = getEditTextVal();
        removeAllViews();
        inputView = null;
        for (int i = 0; labels != null && i < labels.size(); i++) {
            final int position = i;
            TextView labelView = new TextView(getContext());
            labelView.setText(labels.get(i).getName());
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            labelView.setPadding(spacing, spacing / 2, spacing, spacing / 2);
            boolean selected = allSelected || (itemOperateListener != null && itemOperateListener.isItemSelected(position));
            labelView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            labelView.setSelected(selected);
            labelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemOperateListener != null) {
                        itemOperateListener.onItemClick(position);
                    }
                }
            });
            addView(labelView);
        }
        if (editable) {
            addInput(typed);
        }
        requestLayout();
    }

    private void addInput(String text) {
        inputView = new EditText(getContext());
        inputView.setSingleLine(true);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        inputView.setMinWidth(spacing * 10);
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setText(text);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (itemOperateListener != null) {
                    itemOperateListener.onInputChanged(s.toString());
                }
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String label = getEditTextVal();
                if (!TextUtils.isEmpty(label) && itemOperateListener != null) {
                    inputView.setText("");
                    itemOperateListener.onLabelAdded(label);
                }
                return true;
            }
        });
        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && inputView.getText().length() == 0 && itemOperateListener != null) {
                    itemOperateListener.onDeleteLast();
                    return true;
                }
                return false;
            }
        });
        addView(inputView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + width, getPaddingTop() + y + child.getMeasuredHeight());
            x += width + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
