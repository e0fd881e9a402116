package app.core.course;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import app.common.util.tools.DensityUtil;
import app.image3.WebViewLauncher;

/**
 * The floating ball (悬浮圆球) a web page leaves behind when it closes: one overlay icon over the
 * app; a tap reopens the page's url and removes the ball.
 */
public class SyncManager {

    private static volatile SyncManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public WindowManager windowManager;
    public ImageView ballView;
    public String url;
    public int ballType;

    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called when a page sends its ball config: the page is open again, so a ball left by an
     * earlier page is removed.
     */
    public void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Shows the ball for url when showBall is 1; a ball already shown is replaced. May be called
     * from any thread.
     */
    public void showBall(final Activity activity, final String url, final int showBall, final int ballType) {
        if (showBall != 1 || activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                SyncManager.this.url = url;
                SyncManager.this.ballType = ballType;
                addBall(context);
            }
        });
    }

    private void addBall(final Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.x = DensityUtil.dip2px(context, 5);
        layoutParams.y = DensityUtil.dip2px(context, 127);
        layoutParams.width = DensityUtil.dip2px(context, 56);
        layoutParams.height = DensityUtil.dip2px(context, 56);
        layoutParams.format = PixelFormat.TRANSPARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        ballView = new ImageView(context);
        ballView.setImageResource(R.drawable.ic_float_ball);
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageUrl = url;
                dismiss();
                WebViewLauncher.openUrl(context, pageUrl);
            }
        });
        windowManager.addView(ballView, layoutParams);
    }

    /**
     * Removes the ball; nothing happens when none is shown.
     */
    public void dismiss() {
        if (windowManager != null && ballView != null) {
            windowManager.removeView(ballView);
        }
        ballView = null;
    }
}
