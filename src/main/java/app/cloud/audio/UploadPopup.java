package app.cloud.audio;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Popup over the anchor's window showing one upload: its progress, then success or failure. On
 * failure the user may retry; closing it tells the UploadStateListener, which stops the upload.
 */
public class UploadPopup {

    public interface UploadStateListener {
        void onRetry();

        void onClose();
    }

    public Context context;
    public View anchor;
    public PopupWindow popupWindow;
    public ProgressBar progressBar;
    public TextView statusView;
    public View retryButton;
    public UploadStateListener listener;

    public UploadPopup(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_upload_state, null);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_upload_state);
        statusView = (TextView) contentView.findViewById(R.id.tv_upload_state);
        retryButton = contentView.findViewById(R.id.btn_upload_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        contentView.findViewById(R.id.btn_upload_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setOutsideTouchable(false);
    }

    public void setListener(UploadStateListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the popup filling the window with the given background colour, in the uploading state;
     * nothing happens when it already shows or the anchor is not attached.
     */
    public void showWithBackground(int color) {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        statusView.setText(R.string.upload_state_uploading);
        if (popupWindow.isShowing() || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(color));
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void updateProgress(int progress, int max) {
        int percent = max > 0 ? (int) (progress * 100L / max) : 0;
        progressBar.setProgress(percent);
        statusView.setText(context.getString(R.string.upload_state_uploading) + " " + percent + "%");
    }

    public void showSuccess() {
        progressBar.setProgress(100);
        retryButton.setVisibility(View.GONE);
        statusView.setText(R.string.upload_state_success);
    }

    public void showFailure() {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        statusView.setText(R.string.upload_state_failure);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
