package shared.study.mobile.notice.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Bottom sheet shown when leaving an unsent notice: save it as a draft, discard it, or stay.
 */
public class ExitNoticePopup extends PopupWindow implements View.OnClickListener {

    public TextView saveButton;
    public TextView discardButton;
    public TextView cancelButton;
    public View backgroundView;
    public ExitCallback callback;

    public ExitNoticePopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_exit_notice, null);
        backgroundView = view.findViewById(R.id.fl_exit_notice_bg);
        saveButton = view.findViewById(R.id.tv_save_draft);
        discardButton = view.findViewById(R.id.tv_discard);
        cancelButton = view.findViewById(R.id.tv_cancel);
        backgroundView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
    }

    public void setCallback(ExitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before the callback runs, so a callback that finishes the
        // activity does not leak the window.
        dismiss();
        if (callback == null) {
            return;
        }
        if (v == saveButton) {
            callback.onSave();
        } else if (v == discardButton) {
            callback.onDiscard();
        } else {
            callback.onCancel();
        }
    }

    public interface ExitCallback {
        void onSave();

        void onDiscard();

        void onCancel();
    }
}
