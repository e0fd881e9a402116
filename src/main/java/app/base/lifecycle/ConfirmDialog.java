package app.base.lifecycle;

import android.content.Context;

import com.elnoren.core.widget.CustomerDialog;

/**
 * 确认对话框: a title, a message and a confirm (positive) and cancel (negative) button, built
 * on {@link CustomerDialog}. Every setter returns the dialog, so calls can be chained.
 */
public class ConfirmDialog extends CustomerDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public ConfirmDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public ConfirmDialog setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public ConfirmDialog setMessage(int resourceId) {
        super.setMessage(resourceId);
        return this;
    }

    public ConfirmDialog setMessageText(String message) {
        return setMessage(message);
    }

    public ConfirmDialog withMessage(int resourceId) {
        return setMessage(resourceId);
    }

    @Override
    public ConfirmDialog setTitleText(String title) {
        super.setTitleText(title);
        return this;
    }

    /**
     * Shows the title in the dialog's own title line.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title == null ? null : title.toString());
    }

    public ConfirmDialog withTitle(int resourceId) {
        super.setTitleResource(resourceId);
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, OnClickListener listener) {
        super.setOkButton(text, listener);
        return this;
    }

    public ConfirmDialog setPositiveButton(int textId, OnClickListener listener) {
        super.setOkButton(textId, listener);
        return this;
    }

    public ConfirmDialog setConfirmButton(String text, OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public ConfirmDialog withPositiveButton(int textId, OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public ConfirmDialog setNegativeButton(String text, OnClickListener listener) {
        super.setCancelButton(text, listener);
        return this;
    }

    public ConfirmDialog setNegativeButton(int textId, OnClickListener listener) {
        super.setCancelButton(textId, listener);
        return this;
    }

    public ConfirmDialog setNegativeButtonText(String text, OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public ConfirmDialog withNegativeButton(int textId, OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }
}
