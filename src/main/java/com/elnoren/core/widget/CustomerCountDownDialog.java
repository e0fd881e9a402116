/*
 * Builds a modal dialog from a fixed layout with an optional title, a stack of message views, an
 * optional text field and up to three buttons, where the ok button can carry a shrinking seconds
 * suffix and close the dialog when the count runs out. Setters return the dialog so calls chain,
 * and each button setter checks which other buttons are already visible to decide which divider to
 * reveal. The countdown is built by the ok setter but only started by show() or startCountDown(),
 * and dismiss() cancels and drops it. Button clicks pass through one shared listener that runs the
 * stored callback and then dismisses.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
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
import app.common.util.tools.DensityUtil;
import app.swipeback.PopupManager;
import app.base2.util.StringUtils2;

public class CustomerCountDownDialog extends BaseDialog {
    public Context context;
    public TextView titleView;
    public Button okButton, cancelButton, neutralButton;
    public View dividerLine, secondDividerLine;
    public DialogInterface.OnClickListener okListener;
    public DialogInterface.OnClickListener cancelListener, neutralListener;

    public EditText contentEditText;
    public LinearLayout contentLayout;
    /**
     * Created only by setOkCountDownButton; null means the ok button has no countdown, and
     * dismiss() resets it to null.
     */
    public CountDownTimer countDownTimer;
    public CountDownFinishListener finishListener;//倒计时结束的通知
    /**
     * Holds the total seconds of the countdown, not the tick interval; show() starts the timer
     * only when this is above zero.
     */
    public int countDownSeconds;
    public boolean dismissOnOk = true;//确定按钮被点击后是否调用dismiss

    /**
     * Uses the dialog theme from resources; initViews() must follow super so findViewById searches
     * the content it sets.
     */
    public CustomerCountDownDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    /**
     * Keeps the platform's cancelable and cancel-listener behaviour instead of applying the custom
     * theme.
     */
    public CustomerCountDownDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * Layout and view ids are passed as type and name pairs to ResourceUtils.getIdentifier rather
     * than as R constants. Every later setter relies on the fields assigned here, since none of
     * them null-checks a view.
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
        CountDownButtonListener listener = new CountDownButtonListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        neutralButton.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        // Cancelling and clearing the timer stops onTick and onFinish from touching a closed
        // dialog, and also means a later show() does not count down again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The keyboard is hidden before super.dismiss, while the focused field is still attached
        // and its window token still valid.
        View v = this.getCurrentFocus();
        if (v instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // The guard lets dismiss() run more than once, as when onFinish and a button click both
        // close the dialog, without dismissing a window that is not showing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // The window is shown and registered with PopupManager before the countdown starts, so the
        // first tick updates a visible button.
        super.show();
        PopupManager.getInstance().register(this);

        // Starts only if a countdown ok button was set and dismiss() has not cleared the timer
        // since.
        if (countDownTimer != null && countDownSeconds > 0) {
            countDownTimer.start();
        }
    }
    /**
     * Each call inflates a fresh message view and appends it, so several setMessage calls stack
     * messages in call order. The view is inflated without a parent, so addView gives it the
     * layout's default parameters.
     */
    private TextView createMessageView() {
        View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getIdentifier(context, "layout", "customer_dialog_message"), null);
        TextView content = (TextView) messageView.findViewById(ResourceUtils.getIdentifier(context, "id", "tvMessage"));
        addToContent(messageView);
        return content;
    }

    public CustomerCountDownDialog setMessage(String message) {
        TextView content = createMessageView();
        content.setText(message);
        return this;
    }

    public CustomerCountDownDialog setLeftAlignedMessage(String message) {
        TextView content = createLeftMessageView();
        content.setText(message);
        return this;
    }

    public CustomerCountDownDialog setMessage(CharSequence str) {
        TextView content = createMessageView();
        content.setText(str);
        return this;
    }

    public CustomerCountDownDialog setMessage(int resourceId) {
        TextView content = createMessageView();
        content.setText(resourceId);
        return this;
    }

    public CustomerCountDownDialog setLeftAlignedMessage(int resourceId) {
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
        content.setPadding(DensityUtil.dp2px(context, 15), 0, DensityUtil.dp2px(context, 15), 0);
        addToContent(messageView);
        return content;
    }

    public CustomerCountDownDialog setIntroMessage(CharSequence str, int textSize, int color) {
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
    public CustomerCountDownDialog setTitleText(String msg) {
        titleView.setText(msg);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }


    public CustomerCountDownDialog setTitleResource(int resourceId) {
        titleView.setText(resourceId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }


    public CustomerCountDownDialog setOkButton(String button, OnClickListener l) {
        return setOkButton(button, 0, l);
    }

    public CustomerCountDownDialog setOkButton(int button, OnClickListener l) {
        return setOkButton(null, button, l);
    }

    /**
     * 设置在倒计时
     *
     * @param totalSeconds     总共时间秒
     * @param countDownSeconds 倒计时时间间隔秒
     */
    public CustomerCountDownDialog setOkButton(String button, OnClickListener l, int totalSeconds, int countDownSeconds) {
        // A total of zero or less falls back to a plain ok button with no suffix, leaving
        // countDownTimer as it was.
        if (totalSeconds <= 0) {
            return setOkButton(button, 0, l);
        }
        return setOkCountDownButton(button, 0, l, totalSeconds, countDownSeconds);
    }

    /**
     * Same as the string version, but the label comes from a string resource, so null text forces
     * the resource branch below.
     */
    public CustomerCountDownDialog setOkButton(int button, OnClickListener l, int totalSeconds, int countDownSeconds) {
        if (totalSeconds <= 0) {
            return setOkButton(null, button, l);
        }
        return setOkCountDownButton(null, button, l, totalSeconds, countDownSeconds);
    }

    /**
     * Text wins over textId; the public overloads pass either a string with id 0 or a null string
     * with an id.
     */
    private CustomerCountDownDialog setOkButton(String text, int textId, OnClickListener l) {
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

    private CustomerCountDownDialog setOkCountDownButton(String text, int textId, OnClickListener l, int totalSeconds, int countDownSeconds) {
        okButton.setVisibility(View.VISIBLE);
        if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            secondDividerLine.setVisibility(View.VISIBLE);
        }
        // The label shows the full total at once, so text "OK" with 5 seconds reads "OK(5s)" even
        // before the timer starts.
        if (text != null) {
            okButton.setText(text + "(" + totalSeconds + "s)");
        } else {
            okButton.setText(getContext().getText(textId) + "(" + totalSeconds + "s)");
        }

        // The field takes the total, shadowed here by the interval parameter of the same name;
        // show() tests it to decide whether to start.
        this.countDownSeconds = totalSeconds;
        // The extra 600 ms keeps the first tick on the full total: with 5 seconds at a 1 second
        // interval the timer runs 5600 ms, and 5600 / 1000 truncates to 5. Both products are int
        // arithmetic before widening to long.
        countDownTimer = new CountDownTimer(totalSeconds * 1000 + 600, countDownSeconds * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String s = "-----onTick----" + millisUntilFinished;
                // Integer division truncates, so 1999 ms reads as 1s, and a tick with under 1000
                // ms left reads 0 and restores the bare label below.
                long seconds = millisUntilFinished / 1000;

                if (seconds > 0) {
                    if (text != null) {
                        getOkButton().setText(text + "(" + seconds + "s)");
                    } else {
                        getOkButton().setText(getContext().getText(textId) + "(" + seconds + "s)");
                    }

                } else {
                    if (text != null) {
                        getOkButton().setText(text);
                    } else {
                        getOkButton().setText(getContext().getText(textId));
                    }
                }
            }

            @Override
            public void onFinish() {
                // The finish listener is told before dismiss(), which cancels and clears this
                // timer.
                if (finishListener != null) {
                    finishListener.onCountDownFinished();
                }
                dismiss();
            }
        };

        // This callback runs only when ok is pressed; onFinish never calls it.
        okListener = l;
        return this;
    }


    public CustomerCountDownDialog setCancelButton(String button, OnClickListener l) {
        return setCancelButton(button, 0, l);
    }

    public CustomerCountDownDialog setCancelButton(int button, OnClickListener l) {
        return setCancelButton(null, button, l);
    }

    /**
     * Mirrors the ok setter but reveals dividerLine, checking both the ok and neutral buttons.
     */
    private CustomerCountDownDialog setCancelButton(String text, int textId, OnClickListener l) {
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
     * These configure the neutral button, whose clicks report BUTTON_NEUTRAL.
     */
    public CustomerCountDownDialog setCancelButton2(String button, OnClickListener l) {
        return setNeutralButton(button, 0, l);
    }

    public CustomerCountDownDialog setCancelButton2(int button, OnClickListener l) {
        return setNeutralButton(null, button, l);
    }

    /**
     * The neutral button can reveal both dividers: secondDividerLine when ok is visible and
     * dividerLine when cancel is visible.
     */
    private CustomerCountDownDialog setNeutralButton(String text, int textId, OnClickListener l) {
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
    public CustomerCountDownDialog setContent(String content) {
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
    public CustomerCountDownDialog setContentHint(String hint) {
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
    public CustomerCountDownDialog setMaxMessageLines(int lines) {
        createMessageView().setMaxLines(lines);
        return this;
    }

    public Button getOkButton() {
        return okButton;
    }

    /**
     * Starts the timer without showing the dialog; does nothing if no countdown ok button was set
     * or dismiss() has cleared it.
     */
    public void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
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
    public class CountDownButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The enter and exit hooks bracket every click, including clicks on a view that
            // matches none of the buttons.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.equals(okButton)) {
                if (okListener != null) {
                    okListener.onClick(CustomerCountDownDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (dismissOnOk) {
                    dismiss();
                }
            } else if (v.equals(cancelButton)) {
                if (cancelListener != null) {
                    cancelListener.onClick(CustomerCountDownDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            } else if (v.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(CustomerCountDownDialog.this, DialogInterface.BUTTON_NEUTRAL);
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

    public void setFinishListener(CountDownFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface CountDownFinishListener {
        public void onCountDownFinished();
    }


    /**
     * Passing false leaves the dialog open after ok, so the callback decides, for example after
     * checking getContent(), whether to call dismiss() itself.
     */
    public void setDismissOnOk(boolean dismissOnOk) {
        this.dismissOnOk = dismissOnOk;
    }
}
