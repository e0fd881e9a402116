/*
 * Shows a non-cancelable dialog for the screen-cast connection state, built from a progress bar, a
 * status image and a tip text that callers change through the setters. Its close button dismisses
 * the dialog and then tells an optional listener.
 */
package d.g.w.screencast;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 投屏连接状态显示弹窗
 */
public class ConnectDialog extends Dialog {
    
    public ProgressBar progressBar;
    public ImageView statusImage;
    public TextView tipText;
    public ConnectDialogListener listener;
    
    public ConnectDialog(@NonNull Context context) {
        super(context);
        // Back presses and outside taps cannot close it, so the user's way out is the close
        // button, which is also what fires onClose.
        setCancelable(false);
        setContentView(R.layout.dialog_content_screen_connect);
        // The views are looked up here, after setContentView, because before it findViewById has
        // no layout to search.
        initViews();
    }
    
    private void initViews() {
        Button closeButton = findViewById(R.id.close);
        progressBar = findViewById(R.id.connect_progress);
        statusImage = findViewById(R.id.img_status);
        tipText = findViewById(R.id.tip_status);
        
        closeButton.setOnClickListener(v -> {
            // Dismissal happens before the listener runs, so onClose sees a dialog that is already
            // closing; with no listener set the button only closes.
            dismiss();
            if (listener != null) {
                listener.onClose();
            }
        });
    }
    
    public void setTipTextRes(@StringRes int res) {
        tipText.setText(res);
    }
    
    public void setStatusImageRes(@DrawableRes int res) {
        // The drawable goes to the view background, not the image source.
        statusImage.setBackground(getContext().getResources().getDrawable(res));
    }
    
    public void setStatusImageVisibility(int visibility) {
        statusImage.setVisibility(visibility);
    }
    
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }
    
    public void setListener(ConnectDialogListener listener) {
        this.listener = listener;
    }
    
    public interface ConnectDialogListener {
        void onClose();
    }
}
