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
 * Popup over a screen's root view showing a video upload's progress. Cancelling or otherwise
 * dismissing it tells the DismissListener, which stops the upload.
 */
public class VideoUploadPopup {

    public interface DismissListener {
        void onDismiss();
    }

    public Context context;
    public View rootView;
    public PopupWindow popupWindow;
    public ProgressBar progressBar;
    public TextView progressView;
    public DismissListener dismissListener;

    public VideoUploadPopup(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_video_upload, null);
        progressBar = contentView.findViewById(R.id.pb_video_upload);
        progressView = contentView.findViewById(R.id.tv_video_upload_progress);
        contentView.findViewById(R.id.btn_video_upload_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Shows the popup in the middle of the root view; nothing happens when it already shows or the
     * root view is not attached.
     */
    public void show() {
        if (popupWindow.isShowing() || rootView == null || rootView.getWindowToken() == null) {
            return;
        }
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Shows the popup if needed, then the given progress.
     */
    public void showProgress(long progress, long total) {
        show();
        updateProgress(progress, total);
    }

    /**
     * Sets the bar to progress out of total (bytes) and writes "sent / size" under it.
     */
    public void updateProgress(long progress, long total) {
        int percent = total > 0 ? (int) (progress * 100 / total) : 0;
        progressBar.setProgress(percent);
        progressView.setText(FileSizeFormatter.formatSize(progress) + " / " + FileSizeFormatter.formatSize(total));
    }
}
