/*
 * Shows a small transparent popup holding a percentage label, placed so that it sits centered
 * above a given point. showAtPosition sets the text, measures the container and shows the window.
 * updatePosition then moves the window already on screen to a new point and sets a new value.
 */
package app.imageedit.watermark.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.R;

public class WatermarkAlphaPopup extends PopupWindow {

    public Context context;

    public TextView percentText;

    public FrameLayout container;

    public WatermarkAlphaPopup(Context mContext){
        super(mContext);
        this.context = mContext;
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.image_edit_watermark_view_alpha_popup_window, null);
        setContentView(view);
        configureWindow();
        bindViews(view);
    }

    private void configureWindow() {
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The background is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void bindViews(View view){
        this.container = view.findViewById(R.id.fl_container);
        this.percentText = view.findViewById(R.id.tv_alpha_percent);
    }

    public void showAtPosition(View parent,int alpha,int scrollX,int scrollY){
        percentText.setText(String.valueOf(alpha));
        // measure(0, 0) passes unspecified specs so the sizes are known before showing; x centers
        // the container on scrollX, and y lifts the window by the label's height, e.g. width 80 at
        // scrollX 200 gives x 160.
        container.measure(0,0);
        showAtLocation(parent, Gravity.TOP | Gravity.LEFT, scrollX-container.getMeasuredWidth()/2,
                scrollY-percentText.getMeasuredHeight());
    }

    public void updatePosition(int alpha,int scrollX,int scrollY){
        percentText.setText(String.valueOf(alpha));
        // Reuses the sizes from the last measure in showAtPosition, so this call has to follow
        // that one; a longer value is not remeasured.
        update(scrollX-container.getMeasuredWidth()/2,
                scrollY-percentText.getMeasuredHeight(), getWidth(), getHeight());
    }
}
