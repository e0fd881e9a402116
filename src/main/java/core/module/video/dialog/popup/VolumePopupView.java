package core.module.video.dialog.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 手势调节音量时居中显示的音量提示
 */
public class VolumePopupView extends PopupWindow {

    public View anchorView;
    public TextView volumeView;
    public int anchorWidth;
    public int anchorHeight;
    public int[] anchorLocation = new int[2];

    public VolumePopupView(Context context) {
        super(context);
        volumeView = new TextView(context);
        volumeView.setTextColor(Color.WHITE);
        volumeView.setTextSize(16);
        volumeView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        volumeView.setPadding(padding, padding, padding, padding);
        volumeView.setBackgroundColor(0x99000000);
        setContentView(volumeView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(false);
        if (context instanceof android.app.Activity) {
            anchorView = ((android.app.Activity) context).getWindow().getDecorView();
        }
    }

    public void setAnchor(int width, int height, int[] location) {
        this.anchorWidth = width;
        this.anchorHeight = height;
        this.anchorLocation = location;
    }

    /**
     * @param volume 音量百分比，限制在 0 到 100
     */
    public void setVolume(int volume) {
        volumeView.setText(Math.max(0, Math.min(100, volume)) + "%");
    }

    public void show() {
        if (anchorView == null) {
            return;
        }
        volumeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = anchorLocation[0] + (anchorWidth - volumeView.getMeasuredWidth()) / 2;
        int y = anchorLocation[1] + (anchorHeight - volumeView.getMeasuredHeight()) / 2;
        showAtLocation(anchorView, Gravity.TOP | Gravity.START, x, y);
    }
}
