/*
 * Draggable overlay view that hosts the screen capture while a push runs. Construction inflates a
 * SurfaceView and starts CapScreenService; startPush stores the PushParams and, 300 ms later,
 * configures LiveRtspConfig and starts EasyScreenLiveAPI on that surface. While attached it takes
 * PushCommandEvent over EventBus and connectivity broadcasts, and a tap hides the window and opens
 * StudentShowFinishActivity. finishShow and stopPushWithNotice stop the stream and send
 * PushController the stop command paired with the start command held in pushParams.
 */
package d.g.w.screencast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.StudentShowFinishActivity;
import com.elnoren.mobile.intelligentclassroom.StudentShowNetActivity;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

import app.cache.store.Logger2;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.core.feature.screencast.event.PushCommandEvent;
import app.core.feature.screencast.event.ScreenStateEvent;

import org.easydarwin.easyscreenlive.config.Config;
import org.easydarwin.easyscreenlive.screen_live.CapScreenService;
import org.easydarwin.easyscreenlive.screen_live.EasyScreenLiveAPI;
import org.easydarwin.easyscreenlive.screen_live.LiveRtspConfig;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 推流中悬浮窗
 */
public class StudentShowFloatView extends RelativeLayout {
    
    public SurfaceView surfaceView;
    public WindowManager windowManager;
    /**
     * The same object FloatWindowManager adds the window with, so dragging here moves that window.
     */
    public WindowManager.LayoutParams layoutParams;
    public NetworkChangeReceiver receiver;
    /**
     * Reused buffer for the real screen size on each drag step.
     */
    public final Point screenSize = new Point();
    /**
     * Set only by startPush; startPushing and stopPushWithNotice read it, so startPush must come
     * first.
     */
    public PushParams pushParams;
    
    public float touchOffsetX;
    public float touchOffsetY;
    public float rawX;
    public float rawY;
    public float downRawX;
    public float downRawY;
    
    public StudentShowFloatView(Context context) {
        super(context);
        setup();
    }
    
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also delivers wifi state changes, but only a connectivity change with no
            // network available opens StudentShowNetActivity.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                if (!StringUtils2.isNetworkAvailable(context)) {
                    launchShowActivity(StudentShowFloatView.this);
                }
            }
        }
    }
    
    private void setup() {
        initSurface();
        // The capture service starts at construction, before the view is attached or startPush
        // runs.
        startCapService();
    }
    
    private void startCapService() {
        Intent intent = new Intent(getContext(), CapScreenService.class);
        getContext().startService(intent);
    }
    
    private void initSurface() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(getContext()).inflate(R.layout.view_student_show, this);
        surfaceView = (SurfaceView) findViewById(R.id.sv);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // Placing the surface on top draws it above the window contents, and the translucent
        // format lets its transparent pixels show through.
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
    
    private void stopCapService() {
        Logger2.getLogger().e("推流已结束");
        // The service is only stopped on API 26 and above; on older versions this method just
        // logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(getContext(), CapScreenService.class);
            getContext().stopService(intent);
        }
    }
    
    private void registerBus() {
        EventBus.getDefault().register(this);
    }
    
    private static void launchShowActivity(StudentShowFloatView view) {
        view.openShowActivity();
    }
    
    private void openShowActivity() {
        Intent intent = new Intent(getContext(), StudentShowNetActivity.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
    
    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }
    
    private void moveWithTouch() {
        // Until FloatWindowManager hands over its params, drag moves do nothing.
        if (layoutParams != null) {
            windowManager.getDefaultDisplay().getRealSize(screenSize);
            float maxX = screenSize.x - getWidth();
            float maxY = screenSize.y - getHeight();
            float newX = rawX - touchOffsetX;
            float newY = rawY - touchOffsetY;
            // Top-start gravity makes x and y offsets from the top-left corner, matching the clamp
            // below.
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            
            if (newX < 0.0f) newX = 0.0f;
            if (newY < 0.0f) newY = 0.0f;
            // For a 1080 by 2340 real screen and a 105 by 240 view, x stays within 0..975 and y
            // within 0..2100.
            if (newX > maxX) newX = maxX;
            if (newY > maxY) newY = maxY;
            
            layoutParams.x = (int) newX;
            layoutParams.y = (int) newY;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }
    
    @Subscribe
    public void handlePush(PushCommandEvent event) {
        // Type 0 starts the share request with the event data, 2 shows the failure dialog with a
        // fixed ic_push_fail text, 1 stops the capture service; other types are ignored.
        int type = event.getType();
        if (type == 0) {
            startPushing(event.getData());
        } else if (type == 2) {
            showFailDialog(event.getMessage());
        } else if (type == 1) {
            stopCapService();
        }
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing on attach and unsubscribing on detach limits event delivery to the time the
        // view is in a window.
        registerBus();
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on every attach; the receiver object is reused when one already exists.
        getContext().registerReceiver(receiver, intentFilter);
        setKeepScreenOn(true);
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBus();
        try {
            if (receiver != null) {
                getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        setKeepScreenOn(false);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw positions are updated before the switch, so the move step uses the current finger
        // position.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveWithTouch();
                break;
            case MotionEvent.ACTION_UP:
                touchOffsetX = 0.0f;
                touchOffsetY = 0.0f;
                // A tap is under 4 px of movement on both axes; it shrinks the window to zero
                // size, leaving it attached, and opens the finish screen.
                if (Math.abs(rawX - downRawX) < 4.0f && Math.abs(rawY - downRawY) < 4.0f) {
                    FloatWindowManager.getInstance(getContext()).hideFloatView();
                    Intent intent = new Intent(getContext(), StudentShowFinishActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                break;
        }
        return true;
    }
    
    /**
     * Overloads View.setLayoutParams with a narrower type, so a call made with
     * WindowManager.LayoutParams only stores the reference and skips View's own layout handling.
     */
    public void setLayoutParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }
    
    private void showFailDialog(String msg) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleResource(R.string.common_dialog_title);
        dialog.setMessage(R.string.ic_push_fail);
        dialog.setCancelable(false);
        dialog.setOkButton(R.string.sure, (dialog1, which) -> {
            dialog1.dismiss();
            // Removing the float view calls finishShow, which stops the stream and sends the stop
            // command.
            FloatWindowManager.getInstance(getContext()).removeFloatView();
        });
        dialog.show();
    }
    
    private void startPushing(String payload) {
        ToastUtils2.showToast(getContext(), R.string.ic_push_success);
        
        // Replaces any callback on the shared PushController; a stop reply from the endpoint
        // removes this overlay.
        PushController.getInstance().setCallback(new PushController.PushCallback() {
            @Override
            public void onSuccess() {
            }
            
            @Override
            public void onPushStopped() {
                FloatWindowManager.getInstance(getContext()).removeFloatView();
            }
        });
        
        // Sends the start command from pushParams with the event payload as the share request.
        PushController.getInstance().sendRawCommand(getContext(),
                pushParams.getCommand(), pushParams.getIp(), pushParams.getPort(), payload);
    }
    
    public void startPush(Intent intent, int requestCode, PushParams params) {
        this.pushParams = params;
        // pushParams is read inside the delayed task, 300 ms after startPush stores it.
        postDelayed(() -> {
            LiveRtspConfig config = new LiveRtspConfig();
            config.pushdev = 1;
            config.capScreenIntent = intent;
            config.capScreenCode = requestCode;
            // The audio type is saved as its string form before initLiveRtspConfig reads the
            // config.
            Config.saveEnableAudio(getContext(), "" + pushParams.getAudioType());
            config.initLiveRtspConfig(getContext());
            // The stream renders into this view's SurfaceView.
            EasyScreenLiveAPI.startPush(config, surfaceView);
        }, 300L);
    }
    
    public void finishShow() {
        stopPushWithResource(R.string.ic_show_finish2);
    }
    
    public void stopPushWithNotice(String message) {
        ToastUtils2.showToast(getContext(), message);
        // The local flag drops before the endpoint replies.
        PushController.getInstance().stopPushing();
        EasyScreenLiveAPI.stopPush();
        
        // Start and stop commands pair up as 10 with 11, 21 with 22 and 4 with 5; any other
        // command only stops the stream locally.
        if (pushParams.getCommand() == 10) {
            PushController.getInstance().sendCommand(getContext(), 11,
                    pushParams.getIp(), pushParams.getPort());
        } else if (pushParams.getCommand() == 21) {
            PushController.getInstance().sendCommand(getContext(), 22,
                    pushParams.getIp(), pushParams.getPort());
        } else if (pushParams.getCommand() == 4) {
            PushController.getInstance().sendCommand(getContext(), 5,
                    pushParams.getIp(), pushParams.getPort());
            // Posted at once on the calling thread; PushController posts another ScreenStateEvent
            // when the reply to command 5 arrives.
            EventBus.getDefault().post(new ScreenStateEvent(false));
        }
    }
    
    public void stopPushWithResource(int resId) {
        stopPushWithNotice(getContext().getResources().getString(resId));
    }
}
