/*
 * Builds a modal dialog from a fixed layout with an optional title, stacked message views, an
 * optional text field and up to three buttons. Setters return the dialog so calls chain, and
 * several names such as setPositiveButton, setMessageText and setMessageRes forward to the same
 * core setters. Each button setter stores its callback and reveals a divider only when another
 * button is already visible, so the call order decides which divider appears. A shared click
 * listener runs the stored callback and then dismisses, with the ok button able to keep the dialog
 * open.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.swipeback.ResourceUtils;
import app.util2.DensityUtils;
import app.swipeback.PopupManager;
import app.base2.util.StringUtils2;

//默认提示框
public class CustomerDialog extends BaseDialog {
    public Context context;
    public TextView titleView;
    public Button okButton, cancelButton, neutralButton;
    public View dividerLine, secondDividerLine;
    public DialogInterface.OnClickListener okListener;
    public DialogInterface.OnClickListener cancelListener, neutralListener;

    public EditText contentEditText;
    public LinearLayout contentLayout;
    public boolean dismissOnOk = true;//确定按钮被点击后是否调用dismiss


    /**
     * Uses the dialog theme from resources; initViews() must follow super so findViewById searches
     * the content it sets.
     */
    public CustomerDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    /**
     * Keeps the platform's cancelable and cancel-listener behaviour instead of applying the custom
     * theme.
     */
    public CustomerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * Layout and view ids are passed as type and name pairs to ResourceUtils.getIdentifier; every
     * setter relies on the fields assigned here without null checks.
     */
    private void initViews() {
        super.setContentView(ResourceUtils.getIdentifier(context, "layout", "customer_dialog"));
        titleView = (TextView) findViewById(ResourceUtils.getIdentifier(context, "id", "tvTitle"));
        cancelButton = (Button) findViewById(ResourceUtils.getIdentifier(context, "id", "btnCancel"));
        okButton = (Button) findViewById(ResourceUtils.getIdentifier(context, "id", "btnOk"));
        neutralButton = (Button) findViewById(ResourceUtils.getIdentifier(context, "id", "btnNeutral"));
        dividerLine = findViewById(ResourceUtils.getIdentifier(context, "id", "vDividerLine"));
        secondDividerLine = findViewById(ResourceUtils.getIdentifier(context, "id", "vDividerLine1"));
        contentLayout = (LinearLayout) findViewById(ResourceUtils.getIdentifier(context, "id", "vContent"));
        contentEditText = (EditText) findViewById(ResourceUtils.getIdentifier(context, "id", "etContent"));


        // One listener instance serves all three buttons and tells them apart by identity in
        // onClick.
        ButtonListener listener = new ButtonListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        neutralButton.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while the focused field is still attached
        // and its window token still valid.
        View v = this.getCurrentFocus();
        if (v instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        }

        super.dismiss();
    }

    @Override
    public void show() {
        // Registration with PopupManager follows super.show, so the dialog is already on screen
        // when registered.
        super.show();
        PopupManager.getInstance().register(this);
    }

    /**
     * Each call inflates a fresh message view and appends it, so several setMessage calls stack
     * messages in call order; inflating without a parent lets addView apply the layout's default
     * parameters.
     */
    private TextView createMessageView() {
        View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getIdentifier(context, "layout", "customer_dialog_message"), null);
        TextView content = (TextView) messageView.findViewById(ResourceUtils.getIdentifier(context, "id", "tvMessage"));
        addToContent(messageView);
        return content;
    }

    public CustomerDialog setMessage(String message) {
        TextView content = createMessageView();
        content.setText(message);
        return this;
    }

    public CustomerDialog setLeftAlignedMessage(String message) {
        TextView content = createLeftMessageView();
        content.setText(message);
        return this;
    }

    public CustomerDialog setMessage(CharSequence str) {
        TextView content = createMessageView();
        content.setText(str);
        return this;
    }

    public CustomerDialog setMessage(int resourceId) {
        TextView content = createMessageView();
        content.setText(resourceId);
        return this;
    }

    /**
     * Same as setMessage(int); kept as a separate name for callers.
     */
    public CustomerDialog setMessageRes(int resourceId) {
        return setMessage(resourceId);
    }

    public CustomerDialog setLeftAlignedMessage(int resourceId) {
        TextView content = createLeftMessageView();
        content.setText(resourceId);
        return this;
    }

    /**
     * Same layout as createMessageView, but left-aligned with 15 dp converted to pixels as padding
     * on each side.
     */
    private TextView createLeftMessageView() {
        View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getIdentifier(context, "layout", "customer_dialog_message"), null);
        TextView content = (TextView) messageView.findViewById(ResourceUtils.getIdentifier(context, "id", "tvMessage"));
        content.setGravity(Gravity.LEFT);
        content.setPadding(DensityUtils.dp2px(context, 15), 0, DensityUtils.dp2px(context, 15), 0);
        addToContent(messageView);
        return content;
    }

    public CustomerDialog setIntroMessage(CharSequence str, int textSize, int color) {
        TextView textView = createIntroView(textSize, color);
        textView.setText(str);

        return this;
    }


    /**
     * textSize goes to setTextSize(float), which reads it as scaled pixels; color is a packed
     * color value, not a resource id.
     */
    private TextView createIntroView(int textSize, int color) {
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getIdentifier(context, "layout", "customer_dialog_message_introduce"), null);
        TextView content = (TextView) view.findViewById(ResourceUtils.getIdentifier(context, "id", "tvMessage"));
        content.setTextColor(color);
        content.setTextSize(textSize);
        addToContent(view);
        return content;
    }

    /**
     * Setting a title also makes the title view visible; neither title setter hides it again.
     */
    public CustomerDialog setTitleText(String msg) {
        titleView.setText(msg);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }


    public CustomerDialog setTitleResource(int resourceId) {
        titleView.setText(resourceId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }


    public CustomerDialog setOkButton(String button, OnClickListener l) {
        return setOkButton(button, 0, l);
    }

    public CustomerDialog setOkButton(int button, OnClickListener l) {
        return setOkButton(null, button, l);
    }

    /**
     * Text wins over textId; the public overloads pass either a string with id 0 or a null string
     * with an id.
     */
    private CustomerDialog setOkButton(String text, int textId, OnClickListener l) {
        okButton.setVisibility(View.VISIBLE);
        // A divider appears only if a partner button is already visible, so call order picks it:
        // ok then cancel reveals only dividerLine, cancel then ok only secondDividerLine.
        if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            secondDividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(textId);
        }
        okListener = l;
        return this;
    }


    public CustomerDialog setCancelButton(String button, OnClickListener l) {
        return setCancelButton(button, 0, l);
    }

    public CustomerDialog setCancelButton(int button, OnClickListener l) {
        return setCancelButton(null, button, l);
    }

    /**
     * Mirrors the ok setter but reveals dividerLine, checking both the ok and neutral buttons.
     */
    private CustomerDialog setCancelButton(String text, int textId, OnClickListener l) {
        cancelButton.setVisibility(View.VISIBLE);
        if (okButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            this.dividerLine.setVisibility(View.VISIBLE);
        }

        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(textId);
        }
        cancelListener = l;
        return this;
    }


    /**
     * Forwards to setMessage(String), so it also appends a new message view rather than replacing
     * one.
     */
    public CustomerDialog setMessageText(String message) {
        return setMessage(message);
    }

    /**
     * A dialog with only the OK button.
     */
    public CustomerDialog setSingleButton(int button, OnClickListener l) {
        // Hiding the other buttons and both dividers first means setOkButton finds no visible
        // partner and reveals no divider; callbacks stored earlier for the hidden buttons stay
        // set.
        cancelButton.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        secondDividerLine.setVisibility(View.GONE);
        return setOkButton(button, l);
    }

    /**
     * Same as setSingleButton but with a literal label instead of a string resource.
     */
    public CustomerDialog setSingleButtonText(String button, OnClickListener l) {
        cancelButton.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        secondDividerLine.setVisibility(View.GONE);
        return setOkButton(button, l);
    }

    /**
     * The positive and negative setters forward to the ok and cancel setters, so clicks report
     * BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    public CustomerDialog setPositiveButton(String button, OnClickListener l) {
        return setOkButton(button, l);
    }

    public CustomerDialog setPositiveButton(int button, OnClickListener l) {
        return setOkButton(button, l);
    }

    public CustomerDialog setNegativeButton(String button, OnClickListener l) {
        return setCancelButton(button, l);
    }

    public CustomerDialog setNegativeButton(int button, OnClickListener l) {
        return setCancelButton(button, l);
    }


    /**
     * These configure the neutral button, whose clicks report BUTTON_NEUTRAL.
     */
    public CustomerDialog setCancelButton2(String button, OnClickListener l) {
        return setNeutralButton(button, 0, l);
    }

    public CustomerDialog setCancelButton2(int button, OnClickListener l) {
        return setNeutralButton(null, button, l);
    }

    /**
     * The neutral button can reveal both dividers: secondDividerLine when ok is visible and
     * dividerLine when cancel is visible.
     */
    private CustomerDialog setNeutralButton(String text, int textId, OnClickListener l) {
        neutralButton.setVisibility(View.VISIBLE);
        if (okButton.getVisibility() == View.VISIBLE) {
            secondDividerLine.setVisibility(View.VISIBLE);
        }
        if (cancelButton.getVisibility() == View.VISIBLE) {
            this.dividerLine.setVisibility(View.VISIBLE);
        }

        if (text != null) {
            neutralButton.setText(text);
        } else {
            neutralButton.setText(textId);
        }
        neutralListener = l;
        return this;
    }

    /**
     * content must not be null, since its length puts the cursor at the end. Showing the text
     * field hides contentLayout, so messages added before or after stay off screen.
     */
    public CustomerDialog setContent(String content) {
        contentEditText.setText(content);
        contentEditText.setSelection(content.length());
        contentEditText.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        return this;
    }

    /**
     * An empty hint keeps the current hint, but the field is shown either way; unlike setContent,
     * contentLayout stays visible.
     */
    public CustomerDialog setContentHint(String hint) {
        if (!StringUtils2.isEmpty(hint)) {
            contentEditText.setHint(hint);
        }
        contentEditText.setVisibility(View.VISIBLE);
        return this;
    }

    public EditText getContentEditText() {
        return contentEditText;
    }

    public String getContent() {
        return contentEditText.getText().toString();
    }

    /**
     * Adds a new, empty message view and limits only that view; message views added earlier keep
     * their own line limit.
     */
    public CustomerDialog setMaxMessageLines(int lines) {
        createMessageView().setMaxLines(lines);
        return this;
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getCancelButton2() {
        return cancelButton;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void addToContent(View view) {
        contentLayout.addView(view);
    }

    /**
     * Each click runs the stored callback first, so it can still read getContent() while the
     * dialog is open, then dismisses; only ok honours dismissOnOk.
     */
    @NBSInstrumented
    public class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The enter and exit hooks bracket every click, including clicks on a view that
            // matches none of the buttons.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.equals(okButton)) {
                if (okListener != null) {
                    okListener.onClick(CustomerDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (dismissOnOk) {
                    dismiss();
                }
            } else if (v.equals(cancelButton)) {
                if (cancelListener != null) {
                    cancelListener.onClick(CustomerDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            } else if (v.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(CustomerDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Posts the request to the main looper 200 ms later, so it can be called from any thread; null
     * arguments are checked only when the task runs, and then nothing happens.
     */
    public static void showKeyboard(final Context targetContext, final View targetView) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (targetContext != null && targetView != null) {
                    InputMethodManager imm = (InputMethodManager) targetContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(targetView, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 200);
    }

    /**
     * Passing false leaves the dialog open after ok, so the callback decides, for example after
     * checking getContent(), whether to call dismiss() itself.
     */
    public void setDismissOnOk(boolean dismissOnOk) {
        this.dismissOnOk = dismissOnOk;
    }
}
