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
 * 手势调节亮度时居中显示的百分比提示
 */
public class SeekPopupView extends PopupWindow {

    public View anchorView;
    public TextView percentView;
    public int anchorWidth;
    public int anchorHeight;
    public int[] anchorLocation = new int[2];

    public SeekPopupView(Context context) {
        super(context);
        percentView = new TextView(context);
        percentView.setTextColor(Color.WHITE);
        percentView.setTextSize(16);
        percentView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        percentView.setPadding(padding, padding, padding, padding);
        percentView.setBackgroundColor(0x99000000);
        setContentView(percentView);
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
     * @param percent 亮度，0 到 1
     */
    public void setPercent(float percent) {
        percentView.setText((int) (percent * 100) + "%");
    }

    public void show() {
        if (anchorView == null) {
            return;
        }
        percentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = anchorLocation[0] + (anchorWidth - percentView.getMeasuredWidth()) / 2;
        int y = anchorLocation[1] + (anchorHeight - percentView.getMeasuredHeight()) / 2;
        showAtLocation(anchorView, Gravity.TOP | Gravity.START, x, y);
    }
}
