/*
 * Shows one floating overlay ball, a VoiceBallView, above other windows while a voice stream
 * records. getInstance lazily creates a single shared instance. After a 200 ms delay, show builds
 * and measures the view, places it through WindowLayoutManager, adds it to the WindowManager,
 * starts recording and forwards progress to an outside listener. An activity lifecycle listener
 * hides the ball when the last started activity stops and shows it again when any activity starts.
 * removeFloatView releases the view and takes the window down 300 ms later.
 */
package app.dalvifen;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import com.elnoren.mobile.live.dalvifen.VoiceParams;

import app.assistant.WindowLayoutManager;
import app.base.lifecycle.ActivityCallbackAdapter;
import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.core.base.util.DisplayUtils;
import d.g.w.e1.liveapi.LiveApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceFloatWindow {
    /**
     * volatile is needed so the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    public static volatile VoiceFloatWindow sInstance;

    public String liveId;
    public VoiceBallView floatView;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final Context appContext;
    public final Handler handler = new Handler();
    public VoiceParams params;
    public ProgressListener listener;


    /**
     * Below Android O the overlay uses TYPE_PHONE and from O onward TYPE_APPLICATION_OVERLAY.
     * FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL passes touches outside the ball to the windows
     * beneath, and the ball gets no key input. START and TOP gravity make x and y offsets from the
     * top-left corner.
     */
    public VoiceFloatWindow(Context context) {
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
    }

    /**
     * Only the context from the first call is used, and later calls ignore theirs.
     */
    public static VoiceFloatWindow getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VoiceFloatWindow.class) {
                if (sInstance == null) {
                    sInstance = new VoiceFloatWindow(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The update is sent without waiting, and both its response and any failure are ignored.
     */
    public void reportStreamStart(VoiceParams params) {
        ApiClient.getClient("https://stream.example/").create(LiveApi.class)
                .updateLiveStatus(params.getStreamName(), params.getVdoid(), 4, 0)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call2, Response<String> response2) {

                    }

                    @Override
                    public void onFailure(Call<String> call2, Throwable throwable) {

                    }
                });
    }

    /**
     * The view is built only when none exists. Calling again while it is shown only replaces
     * params and liveId, though the lifecycle listener is registered again each time.
     */
    public void show(VoiceParams params) {
        this.params = params;
        this.liveId = params.getLiveId();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLifecycleManager.getInstance().addActivityListener(lifecycleCallback);
                if (floatView == null) {
                    floatView = new VoiceBallView(appContext);
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    floatView.measure(widthSpec, heightSpec);
                    int width = floatView.getMeasuredWidth();
                    // This is the default position, 8 dp in from the right edge. For example,
                    // screen 1080, width 200 and 8 dp = 24 px give x = 856. The layout manager
                    // then overwrites it.
                    layoutParams.x = DisplayUtils.getScreenWidth(appContext) - width - DisplayUtils.dp2px(appContext, 8.0f);
                    layoutParams.y = DisplayUtils.dp2px(appContext, 92.0f) - DisplayUtils.getStatusBarHeight(appContext);

                    // The position from the layout manager replaces the default one above
                    WindowLayoutManager.getInstance().removeLayout(getClass().getName());
                    WindowLayoutManager.Bounds layout = WindowLayoutManager.getInstance().computeLayout(appContext);
                    layoutParams.x = layout.getX();
                    layoutParams.y = layout.getY();
                    // Records a 72 dp square at the chosen position under this class's name, and
                    // removeFloatView removes that entry.
                    WindowLayoutManager.getInstance().addLayout(VoiceFloatWindow.class.getName(), new WindowLayoutManager.Bounds().setSize(DisplayUtils.dp2px(appContext, 72.0f)).setX(layoutParams.x).setY(layoutParams.y));

                    floatView.setWindowParams(layoutParams);
                    windowManager.addView(floatView, layoutParams);
                    floatView.startRecording(params);
                    floatView.setListener(new ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            // A progress of 1 forces the ball visible before the value is passed
                            // to the outside listener, if one is set.
                            if (progress == 1) {
                                resume();
                            }
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }
                    });
                }
            }
        }, 200);
    }

    public final ActivityStateListener lifecycleCallback = new ActivityCallbackAdapter() {
        // Held weakly so the listener does not keep a finished activity alive.
        private WeakReference<Activity> lastStarted;

        @Override
        public void onActivityStarted(Activity activity) {
            lastStarted = new WeakReference<>(activity);
            resume();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Activity last = lastStarted != null ? lastStarted.get() : null;
            // On Android the next activity starts before the previous one stops. So stopping the
            // earlier activity while moving between screens leaves the ball shown, and it hides
            // only when the latest started activity stops or has been collected.
            if (last == null || last == activity) {
                pause();
            }
        }
    };

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void pause() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void resume() {
        if (floatView != null) {
            floatView.show();
        }
    }

    /**
     * The view is released at once, but it leaves the window, and the lifecycle listener is
     * unregistered, only after 300 ms. The layout entry is removed at once.
     */
    public void removeFloatView() {
        if (floatView != null) {
            floatView.release();
            handler.postDelayed(() -> {
                if (windowManager != null && floatView != null) {
                    windowManager.removeView(floatView);
                }
                floatView = null;
                AppLifecycleManager.getInstance().removeActivityListener(lifecycleCallback);
            }, 300);
            WindowLayoutManager.getInstance().removeLayout(VoiceFloatWindow.class.getName());
        }
    }

    /**
     * Drops both progress listeners without removing the view or stopping recording.
     */
    public void detach() {
        listener = null;
        if (floatView != null) {
            floatView.clearListener();
        }
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveId() {
        return liveId;
    }

    /**
     * Returns true when both ids are null, false when only the stored id is null, and otherwise
     * compares them with equals.
     */
    public boolean isSameLiveId(String liveId) {
        if (this.liveId == null && liveId == null) {
            return true;
        } else if (this.liveId != null) {
            return this.liveId.equals(liveId);
        }
        return false;
    }

    public VoiceParams getParams() {
        return params;
    }
}
