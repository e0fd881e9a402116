package app.main.mobile.chat.view.selection;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Text selection of a message's text view: a long press selects the whole text (drawn with the
 * selection color) and hands it to the callback, which shows its own menu; the next touch on the
 * text, or reset(), clears the selection again.
 */
public class SelectableTextHelper {

    public TextView textView;
    public int selectionColor;
    public int handleColor;
    public SelectionCallback callback;
    public BackgroundColorSpan selectionSpan;
    public boolean selected;

    public SelectableTextHelper(Builder builder) {
        textView = builder.textView;
        selectionColor = builder.selectionColor;
        handleColor = builder.handleColor;
        init();
    }

    private void init() {
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onLongClick(v);
                }
                selectAll();
                return true;
            }
        });
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (selected && event.getAction() == MotionEvent.ACTION_DOWN) {
                    reset();
                    if (callback != null) {
                        callback.onDismiss();
                    }
                    // the tap only ends the selection
                    return true;
                }
                return false;
            }
        });
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Selects the whole text and reports it.
     */
    public void selectAll() {
        CharSequence text = textView.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        removeSelectionSpan(spannable);
        selectionSpan = new BackgroundColorSpan(selectionColor);
        spannable.setSpan(selectionSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (spannable != text) {
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
        selected = true;
        if (callback != null) {
            callback.onTextSelected(spannable.toString());
            callback.onSelectAllShowCustomPop();
        }
    }

    /**
     * Clears the selection, if any.
     */
    public void reset() {
        if (!selected) {
            return;
        }
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            removeSelectionSpan((Spannable) text);
        }
        selected = false;
        if (callback != null) {
            callback.onReset();
            callback.onDismissCustomPop();
        }
    }

    private void removeSelectionSpan(Spannable spannable) {
        if (selectionSpan != null) {
            spannable.removeSpan(selectionSpan);
            selectionSpan = null;
        }
    }

    public static class Builder {
        private final TextView textView;
        private int selectionColor;
        private int handleColor;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectionColor(int selectionColor) {
            this.selectionColor = selectionColor;
            return this;
        }

        public Builder setHandleColor(int handleColor) {
            this.handleColor = handleColor;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }

    public interface SelectionCallback {
        /** The whole text was selected; the host shows its menu. */
        void onSelectAllShowCustomPop();

        /** The selection was cleared. */
        void onReset();

        void onTextSelected(CharSequence content);

        /** The host's menu for the selection should go away. */
        void onDismissCustomPop();

        void onScrolling();

        /** A tap ended the selection. */
        void onDismiss();

        void onLongClick(View v);

        void onClickUrl(String url);

        void onClick(View v);
    }
}
