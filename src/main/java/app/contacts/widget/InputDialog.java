package app.contacts.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A dialog with one line of input (a group name) and a cancel and an OK button.
 */
public class InputDialog extends AlertDialog {

    public EditText editText;

    public InputDialog(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        setView(editText);
    }

    public InputDialog setCancelButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public InputDialog setOkButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    /**
     * The entered text with surrounding blanks removed.
     */
    public String getText() {
        return editText.getText().toString().trim();
    }
}
