/*
 * Overlay that places a log image and an instruction arrow relative to an anchor view's position
 * on screen. initViews inflates the layout and must run before positionArrows. positionArrows
 * reads both images' pixel sizes by decoding them, then sets the views' left and top margins.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import app.core.base.util.DisplayUtils;

public class MainTabFlagRoomView extends RelativeLayout {

    public ImageView logView;
    public ImageView instructView;

    public MainTabFlagRoomView(Context context) {
        super(context);
        initViews();
    }

    public MainTabFlagRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_main_tab_flagroomview, this);
        logView = (ImageView) findViewById(R.id.ivShowLog);
        instructView = (ImageView) findViewById(R.id.ivShowInstruct);
    }

    /**
     * 重新设置箭头的位置
     * @param isLeft     箭头是否对齐锚点View的左侧
     * @param log        日志图片资源
     * @param instruct   指令图片资源
     * @param parentView 锚点View
     */
    public void positionArrows(Context context, boolean isLeft, int log, int instruct, View parentView) {
        // Screen coordinates are used directly as margins, so they line up only when this view's
        // origin is the screen's origin.
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int w = parentView.getWidth();
        logView.setBackgroundResource(log);
        instructView.setBackgroundResource(instruct);
        int[] instructSize = getResourceSize(instruct);
        int[] logSize = getResourceSize(log);
        // The width used for centering and clamping comes from the log image.
        int instructionMaxWith = logSize[0];
        int centerX = x + w / 2;
        // Example: anchor x=300 and width 100 with a log width of 200 give centerX 350 and xl 250.
        int xl = centerX - (instructionMaxWith / 2);
        //获取屏幕宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps at least 20dp from the left edge. The next check then leaves 20dp at the right
        // edge; if both checks apply, the right one wins.
        if (DisplayUtils.dp2px(context, 20) > xl) {
            xl = DisplayUtils.dp2px(context, 20);
        }
        if (xl + instructionMaxWith > screenWidth) {
            xl = screenWidth - instructionMaxWith - DisplayUtils.dp2px(context, 20);
        }
        ViewGroup.MarginLayoutParams log_params = (ViewGroup.MarginLayoutParams)logView.getLayoutParams();
        // Example: y=1000, instruction height 40, log height 120 and 30dp = 90px give a top margin
        // of 750.
        log_params.topMargin = (y - instructSize[1] - logSize[1])-DisplayUtils.dp2px(context, 30);
        log_params.leftMargin = xl;
        logView.setLayoutParams(log_params);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)instructView.getLayoutParams();
        // With isLeft the arrow starts 5dp right of the anchor's left edge; otherwise it starts
        // 5dp left of the anchor's center.
        if (isLeft) {
            params.leftMargin = x + DisplayUtils.dp2px(context, 5);
        } else {
            params.leftMargin = centerX - DisplayUtils.dp2px(context, 5);
        }
        instructView.setLayoutParams(params);
    }

    /**
     * 获得图片的大小
     */
    private int[] getResourceSize(int id) {
        // Returns {0,0} if decoding fails. The bitmap is recycled at once because only its pixel
        // dimensions are needed.
        int[] arrays = new int[2];
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), id);
        if (bitmap != null) {
            arrays[0] = bitmap.getWidth();
            arrays[1] = bitmap.getHeight();
            bitmap.recycle();
        }
        return arrays;
    }
}
