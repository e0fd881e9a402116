/*
 * Shows a confirm dialog from a fixed layout and takes its message and click listener from a
 * Builder. Views are looked up and bound in onCreate, so nothing is bound until the dialog is
 * first shown.
 */
package d.g.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.reader.R;

public class ConfirmDialog extends Dialog {

    public final String message;
    public final View.OnClickListener confirmListener;

    public ConfirmDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.lib_reader_dialog_style);
        this.message = builder.message;
        this.confirmListener = builder.listener;
    }

    /**
     * Only the message and the listener reach the dialog: build passes this Builder to the
     * constructor, which copies those two fields.
     */
    public static class Builder {
        public final Context context;
        public String message;
        public final View.OnClickListener listener;

        public Builder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            return this;
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(context, this);
        }

    }

    private void bindViews() {
        // 更新数据
        TextView confirmView = findViewById(R.id.tv_confirm);
        TextView messageView = findViewById(R.id.tv_message);
        TextView cancelView = findViewById(R.id.tv_cancel);
        // The confirm and cancel views get the same listener, which can tell them apart by the
        // clicked view's id; a null listener leaves both views without a click handler.
        if (confirmListener != null) {
            confirmView.setOnClickListener(confirmListener);
            cancelView.setOnClickListener(confirmListener);
        }

        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_delete_dialog);
        bindViews();
    }
}
