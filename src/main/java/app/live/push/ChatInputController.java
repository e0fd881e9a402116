/*
 * Wraps a chat footer edit text. The constructor configures it at once with a 100-character filter
 * and multi-line input. It then routes clicks, long clicks, text changes and send actions to one
 * optional OnInputListener, which is set later through setListener and dropped by a null check
 * while unset. The setters forward to the edit text and return this so calls can be chained. The
 * inner MaxLengthFilter uses the controller's context to show its toast.
 */
package app.live.push;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.live.LiveChatBaseHeader;
import com.elnoren.mobile.live.LiveChatFooterEditText;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ChatInputController {

    public LiveChatFooterEditText editText;
    public Context context;
    /**
     * Read when each event fires, not when the handlers are bound, so a listener set after
     * construction still gets every later event; null means events are ignored.
     */
    public LiveChatBaseHeader.OnInputListener listener;

    public ChatInputController(Context context, LiveChatFooterEditText editText) {
        this.context = context;
        this.editText = editText;
        // Handlers are bound once here, so the constructor needs a non-null edit text or the first
        // call on it throws.
        bindListeners();
    }

    private void bindListeners() {
        // setFilters replaces the whole filter array, so any filter already on the view is dropped
        // and only the length limit remains.
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(100)});
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onInputClick();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        editText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (listener != null) {
                            listener.afterTextChanged(s);
                        }
                    }
                });
        editText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the send action forwards the current text, but true is returned for
                        // every action id, so the editor treats each action as handled, not just
                        // send.
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            if (listener != null) {
                                listener.onSend(getEditText().getText());
                            }
                        }
                        return true;
                    }
                });

        editText.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onInputClick();
                        }
                        NBSActionInstrumentation.onLongClickEventExit();
                        // Returning false leaves the long click unconsumed, so the view's own
                        // long-press handling still runs after onInputClick.
                        return false;
                    }
                });
        editText.setOnKeyboardListener(
                new LiveChatFooterEditText.OnKeyboardListener() {
                    @Override
                    public void onKeyboardChanged() {
                    }
                });
    }

    public ChatInputController setText(CharSequence text) {
        editText.setText(text);
        return this;
    }

    public ChatInputController setTextRes(int textRes) {
        editText.setText(textRes);
        return this;
    }

    public ChatInputController setHintRes(int hintRes) {
        editText.setHint(hintRes);
        return this;
    }

    public ChatInputController setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        return this;
    }

    public ChatInputController setHint(CharSequence hint) {
        editText.setHint(hint);
        return this;
    }

    public ChatInputController setFocusableInTouchMode(boolean focusableInTouchMode) {
        editText.setFocusableInTouchMode(focusableInTouchMode);
        return this;
    }

    public ChatInputController setBackgroundRes(int resid) {
        editText.setBackgroundResource(resid);
        return this;
    }

    public ChatInputController setFocusable(boolean focusable) {
        editText.setFocusable(focusable);
        return this;
    }

    public ChatInputController requestFocus() {
        editText.requestFocus();
        return this;
    }

    public LiveChatFooterEditText getEditText() {
        return editText;
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setListener(LiveChatBaseHeader.OnInputListener listener) {
        this.listener = listener;
    }

    /**
     * Caps the field at maxLength UTF-16 chars, so an emoji made of a surrogate pair counts as
     * two.
     */
    public class MaxLengthFilter implements InputFilter {

        public int maxLength;

        public MaxLengthFilter(int max) {
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left once the replaced span dstart..dend is taken out of the existing text,
            // e.g. 98 chars with nothing selected gives 100 - 98 = 2.
            int restLength = maxLength - (dest.length() - (dend - dstart));
            // The field is already full, so a toast is shown and an empty string is returned,
            // which drops the whole insertion.
            if (restLength <= 0) {
                Toast.makeText(context, "您的评论不能超过100个字符", Toast.LENGTH_SHORT)
                        .show();
                return "";
            } else if (restLength >= end - start) {
                // Returning null tells the framework to keep the source unchanged because it fits.
                return null;
            }
            // Otherwise the source is cut to the room left, e.g. source abcd with room 2 keeps ab.
            int i = start + restLength;
            // A cut just after a high surrogate would split a pair. Stepping back one char drops
            // the whole pair, e.g. a plus an emoji with room 2 keeps only a. If that leaves
            // nothing, as with an emoji and room 1, the insertion is dropped.
            if (Character.isHighSurrogate(source.charAt(i - 1))) {
                if (--i == start) {
                    return "";
                }
            }

            return source.subSequence(start, i);
        }
    }
}
