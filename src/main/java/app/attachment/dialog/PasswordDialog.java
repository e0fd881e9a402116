package app.attachment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;

/**
 * A CustomerDialog that asks for a 6-digit password: the digits are typed into a hidden EditText
 * and shown in a VerifyPwdInputView. It can also show a tip text and a close mark at the top.
 */
public class PasswordDialog extends CustomerDialog {
    public TextView closeView;
    public TextView tipView;
    public VerifyPwdInputView inputView;
    public EditText editText;
    public DialogInterface.OnClickListener dismissListener;
    /**
     * True once OK or Cancel was pressed, so the dismiss listener is not called for them.
     */
    private boolean buttonPressed;

    public PasswordDialog(Context context) {
        super(context);
        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextSize(20);
        closeView.setGravity(Gravity.END);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addToContent(closeView);

        tipView = new TextView(context);
        tipView.setVisibility(View.GONE);
        addToContent(tipView);

        inputView = new VerifyPwdInputView(context);
        inputView.setVisibility(View.GONE);
        addToContent(inputView);

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(VerifyPwdInputView.maxLength)});
        // Kept in the layout with no size, so it can take focus and the keyboard.
        editText.setAlpha(0f);
        getContentLayout().addView(editText, new LinearLayout.LayoutParams(1, 1));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!buttonPressed && dismissListener != null) {
                    dismissListener.onClick(PasswordDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    @Override
    public CustomerDialog setMessage(String message) {
        // A password dialog shows the digit boxes under its message.
        inputView.setVisibility(View.VISIBLE);
        return super.setMessage(message);
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A tip dialog shows this text and no digit boxes.
     */
    public void setTipMessage(String message) {
        tipView.setText(message);
        tipView.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the dialog closes other than through its OK or Cancel button: the close mark or
     * the back key.
     */
    public void setDismissListener(DialogInterface.OnClickListener listener) {
        this.dismissListener = listener;
    }

    public VerifyPwdInputView getInputView() {
        return inputView;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public CustomerDialog setOkButton(int button, final OnClickListener l) {
        return super.setOkButton(button, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (l != null) {
                    l.onClick(dialog, which);
                }
                // The listener may keep the dialog open (setDismissOnOk(false)).
                buttonPressed = dismissOnOk;
            }
        });
    }

    @Override
    public CustomerDialog setCancelButton(int button, final OnClickListener l) {
        return super.setCancelButton(button, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonPressed = true;
                if (l != null) {
                    l.onClick(dialog, which);
                }
            }
        });
    }
}
