/*
 * A dialog that shows the page_loading_circle layout and can't be cancelled; the one-argument
 * constructor passes theme 0, which makes Dialog use the context's default dialog theme.
 */
package group.topic.detail;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.gartetor.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        this(context, 0);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    private void initDialog() {
        super.setContentView(R.layout.page_loading_circle);
        // Back presses and outside taps don't close it, so callers must dismiss it themselves.
        setCancelable(false);
    }
}
