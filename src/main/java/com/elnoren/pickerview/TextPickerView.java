package com.elnoren.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts in a dialog with cancel and submit buttons; submit hands the shown text and
 * its position to the listener.
 */
public class TextPickerView {

    public interface OnTextSelectListener {
        void onTextSelect(String text, int position);
    }

    public final Builder builder;
    public AlertDialog dialog;

    public TextPickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        final List<String> items = builder.items;
        final NumberPicker picker = new NumberPicker(builder.context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (!items.isEmpty()) {
            picker.setMinValue(0);
            picker.setMaxValue(items.size() - 1);
            picker.setDisplayedValues(items.toArray(new String[0]));
            picker.setValue(Math.max(0, Math.min(builder.selectedPosition, items.size() - 1)));
        }
        picker.setWrapSelectorWheel(builder.cyclic);
        FrameLayout container = new FrameLayout(builder.context);
        container.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, builder.gravity));
        dialog = new AlertDialog.Builder(builder.context)
                .setView(container)
                .setCancelable(builder.outSideCancelable)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (builder.listener != null && !items.isEmpty()) {
                        int position = picker.getValue();
                        builder.listener.onTextSelect(items.get(position), position);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        dialog.show();
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (cancel != null && builder.cancelColor != 0) {
            cancel.setTextColor(builder.cancelColor);
        }
        if (submit != null && builder.submitColor != 0) {
            submit.setTextColor(builder.submitColor);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static class Builder {
        public final Context context;
        public final OnTextSelectListener listener;
        public List<String> items = new ArrayList<>();
        public boolean cyclic;
        public int selectedPosition;
        public float lineSpacing;
        public boolean cancelAlwaysVisible = true;
        public boolean wheelOnly;
        public boolean isDialog = true;
        public boolean outSideCancelable = true;
        public int cancelColor;
        public int submitColor;
        public int gravity = Gravity.CENTER;

        public Builder(Context context, OnTextSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            return this;
        }

        public Builder setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setCancelAlwaysVisible(boolean cancelAlwaysVisible) {
            this.cancelAlwaysVisible = cancelAlwaysVisible;
            return this;
        }

        public Builder setWheelOnly(boolean wheelOnly) {
            this.wheelOnly = wheelOnly;
            return this;
        }

        public Builder setDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setData(List<String> items) {
            this.items = items == null ? new ArrayList<>() : items;
            return this;
        }

        public Builder setItems(List<String> items) {
            return setData(items);
        }

        public TextPickerView build() {
            return new TextPickerView(this);
        }
    }
}
