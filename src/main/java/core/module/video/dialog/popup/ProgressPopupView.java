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
 * 手势拖动进度时居中显示的时间提示
 */
public class ProgressPopupView extends PopupWindow {

    public View anchorView;
    public TextView timeView;
    public int anchorWidth;
    public int anchorHeight;
    public int[] anchorLocation = new int[2];
    public float delta;

    public ProgressPopupView(Context context) {
        super(context);
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(16);
        timeView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        timeView.setPadding(padding, padding, padding, padding);
        timeView.setBackgroundColor(0x99000000);
        setContentView(timeView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(false);
        if (context instanceof android.app.Activity) {
            anchorView = ((android.app.Activity) context).getWindow().getDecorView();
        }
    }

    /**
     * 播放控件的宽高和屏幕位置，弹窗显示在其中央
     */
    public void setAnchor(int width, int height, int[] location) {
        this.anchorWidth = width;
        this.anchorHeight = height;
        this.anchorLocation = location;
    }

    /**
     * @param seekTime  拖动到的时间
     * @param totalTime 总时长
     */
    public void setTime(String seekTime, String totalTime) {
        timeView.setText(seekTime + " / " + totalTime);
    }

    /**
     * 拖动方向，大于0为快进
     */
    public void setDelta(float delta) {
        this.delta = delta;
        timeView.setText((delta > 0 ? ">> " : "<< ") + timeView.getText().toString().replace(">> ", "").replace("<< ", ""));
    }

    public void show() {
        if (anchorView == null) {
            return;
        }
        timeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = anchorLocation[0] + (anchorWidth - timeView.getMeasuredWidth()) / 2;
        int y = anchorLocation[1] + (anchorHeight - timeView.getMeasuredHeight()) / 2;
        showAtLocation(anchorView, Gravity.TOP | Gravity.START, x, y);
    }
}
