package note.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A menu at the bottom of the screen: an optional title, two options and a cancel button.
 * The first option is the one that leaves or turns back (不保存 by default: discard, give up,
 * restore, call), the second the one that keeps or removes (保存 by default, or the confirm text:
 * save, save draft, delete, copy). Callers name the two callbacks after what the options do, so
 * the listener offers each of these names; the dialog calls the names of the tapped option and
 * the caller overrides the one it uses.
 */
public class BottomMenuDialog extends PopupWindow implements View.OnClickListener {

    public interface BottomMenuListener {
        // First option
        default void onGiveUp() {
        }

        default void onDiscard() {
        }

        default void onDeleteClick() {
        }

        default void onCall() {
        }

        default void onRename() {
        }

        // Second option
        default void onSaveDraft() {
        }

        default void onSave() {
        }

        default void onSaveClick() {
        }

        default void onConfirm() {
        }

        default void onCopy() {
        }

        default void onDelete() {
        }

        // Cancel button
        default void onCancel() {
        }

        default void onCancelClick() {
        }

        default void onDismiss() {
        }
    }

    public Context context;
    public TextView titleView;
    public TextView firstView;
    public TextView secondView;
    public TextView cancelView;
    public BottomMenuListener listener;

    public BottomMenuDialog(Context context) {
        super(context);
        this.context = context;
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.BOTTOM);
        rootView.setBackgroundColor(0x66000000);
        rootView.setOnClickListener(this);

        LinearLayout menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setBackgroundColor(0xFFFFFFFF);
        rootView.addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = createItem(menuView, 13, 0xFF999999);
        titleView.setVisibility(View.GONE);
        firstView = createItem(menuView, 17, 0xFF333333);
        firstView.setText("不保存");
        secondView = createItem(menuView, 17, 0xFF333333);
        secondView.setText("保存");
        View divider = new View(context);
        divider.setBackgroundColor(0xFFF5F6F8);
        menuView.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
        cancelView = createItem(menuView, 17, 0xFF333333);
        cancelView.setText(android.R.string.cancel);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    private TextView createItem(LinearLayout parent, int textSize, int textColor) {
        TextView item = new TextView(context);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        item.setTextColor(textColor);
        item.setOnClickListener(this);
        parent.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        return item;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setConfirmText(String text) {
        setSecondText(text);
    }

    public void setFirstText(String text) {
        firstView.setText(text);
    }

    public void setSecondText(String text) {
        secondView.setText(text);
    }

    public void addOption(String text) {
        setFirstText(text);
    }

    public void addSecondOption(String text) {
        setSecondText(text);
    }

    /**
     * Colour of the second option (the one that saves or deletes).
     */
    public void setSecondTextColor(int color) {
        secondView.setTextColor(color);
    }

    public void setTextColor(int color) {
        setSecondTextColor(color);
    }

    public void setHighlightColor(int color) {
        setSecondTextColor(color);
    }

    public void setListener(BottomMenuListener listener) {
        this.listener = listener;
    }

    public void setMenuListener(BottomMenuListener listener) {
        setListener(listener);
    }

    @Override
    public void onClick(View v) {
        BottomMenuListener l = listener;
        dismiss();
        if (l == null) {
            return;
        }
        if (v == firstView) {
            l.onGiveUp();
            l.onDiscard();
            l.onDeleteClick();
            l.onCall();
            l.onRename();
        } else if (v == secondView) {
            l.onSaveDraft();
            l.onSave();
            l.onSaveClick();
            l.onConfirm();
            l.onCopy();
            l.onDelete();
        } else if (v == cancelView || v != titleView) {
            l.onCancel();
            l.onCancelClick();
        }
    }
}
