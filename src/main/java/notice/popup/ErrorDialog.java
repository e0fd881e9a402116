package notice.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Shown when the server refuses to send a notice with result -1 or -2: the server's message, a
 * field for the verification code it asks for, and (for -2, a wrong code) the code error line.
 * Submitting hands the entered code to the listener, which sends the notice again with it.
 */
public class ErrorDialog extends PopupWindow {
    public final Activity activity;
    public TextView messageView;
    public EditText codeEdit;
    public TextView codeErrorView;
    public OnCodeSubmitListener listener;

    public interface OnCodeSubmitListener {
        void onSubmit(String code);
    }

    public ErrorDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void init() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_notice_error, null);
        messageView = view.findViewById(R.id.tv_message);
        codeEdit = view.findViewById(R.id.et_code);
        codeErrorView = view.findViewById(R.id.tv_code_error);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubmit(codeEdit.getText().toString().trim());
                }
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setFocusable(true);
        setOutsideTouchable(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The code entered last time was wrong.
     */
    public void showCodeError() {
        codeErrorView.setVisibility(View.VISIBLE);
    }

    public void setOnCodeSubmitListener(OnCodeSubmitListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
