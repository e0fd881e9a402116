/*
 * An edit text for replies that handles the paste menu action itself. It reads the first clipboard
 * item as text, turns it into a span with smiley icons through SmileUtils at icon size 20, and
 * puts that span where the selection was. Every other menu action goes to the parent class.
 */
package com.elnoren.mobile.group.topic;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;

import app.clipboard.ClipboardHelper;

public class ReplyEditorEditText extends AtToInBlueEditText {

    public ReplyEditorEditText(Context context) {
        super(context);
    }

    public ReplyEditorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyEditorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final static int
            COPY = android.R.id.copy,
            PASTE = android.R.id.paste,
            SELECT_TEXT_MODE = android.R.id.selectTextMode,
            SELECT_ALL = android.R.id.selectAll,
            CUT = android.R.id.cut;

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == PASTE) {
            int start = 0;
            int end = getText().length();
            // Without focus the selection is ignored, and the paste replaces the whole text.
            if (isFocused()) {
                final int selStart = getSelectionStart();
                final int selEnd = getSelectionEnd();

                // The selection ends can come in either order and may be -1. For example, selStart
                // 7 and selEnd 3 give start 3 and end 7, and a -1 is clamped to 0.
                start = Math.max(0, Math.min(selStart, selEnd));
                end = Math.max(0, Math.max(selStart, selEnd));

            }

            ClipboardHelper helper = ClipboardHelper.from(getContext());
            ClipData clipData = helper.getClip();
            CharSequence pasteData = null;
            if (clipData != null && clipData.getItemCount() > 0) {
                final ClipData.Item item = clipData.getItemAt(0);
                // coerceToText turns a non-text item, such as a URI, into text, so any clip kind
                // can be pasted.
                pasteData = item.coerceToText(getContext());
            }
            if (pasteData != null) {
                //ui操作
                Spannable span = SmileUtils.getSmiledTextByIconSize(getContext(), pasteData, 20);
                Editable editTxt = getText();
                Selection.setSelection(getText(), end);
                editTxt.replace(start, end, span);
            }
            // A paste reports the action as handled even when the clipboard held nothing.
            return true;

        } else {
            super.onTextContextMenuItem(id);
        }
        // Other actions also return true, whatever the parent call returned.
        return true;
    }

}
