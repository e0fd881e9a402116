/*
 * Starts and stops screen sharing through LocalScreenSharingService, a bound service. The first
 * startScreenSharing binds the service, passing the encoder settings as intent extras. Once
 * connected, the service receives the current listener and starts sharing at once; later calls use
 * the connected service directly. The service reference is static and shared by all callers, and
 * unbindService releases it and drops the binding.
 */
package app.course.agora;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.mobile.conferencesw.impl.LocalScreenSharingService;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * 类描述：屏幕分享服务辅助类
 */
public class ScreenSharingManager {

    public static final String TAG = "e0";

    public static volatile ScreenSharingManager instance;

    /**
     * Null until onServiceConnected runs, and again after a disconnect or unbindService; the start
     * and stop methods branch on it.
     */
    public static LocalScreenSharingService service;

    public LocalScreenSharingService.ScreenSharingListener listener;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((LocalScreenSharingService.LocalBinder) binder).getService();
            // Uses the listener held at connect time; a listener set afterwards is not passed to
            // the already connected service.
            service.setScreenListener(listener);
            service.startSharing();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static ScreenSharingManager getInstance() {
        if (instance == null) {
            synchronized (ScreenSharingManager.class) {
                if (instance == null) {
                    instance = new ScreenSharingManager();
                }
            }
        }
        return instance;
    }

    public void setListener(LocalScreenSharingService.ScreenSharingListener listener) {
        this.listener = listener;
    }
    @TargetApi(21)
    public void startScreenSharing(Context context, VideoEncoderConfiguration configuration) {
        if (service == null) {
            // 开启服务
            Intent intent = new Intent(context, LocalScreenSharingService.class);
            // The extras carry width, height, frame rate, bit rate and the integer value of the
            // orientation mode. They are sent only when binding, so a new configuration has no
            // effect on a connected service.
            intent.putExtra("width", configuration.dimensions.width);
            intent.putExtra("height", configuration.dimensions.height);
            intent.putExtra("frame_rate", configuration.frameRate);
            intent.putExtra("bit_rate", configuration.bitrate);
            intent.putExtra("orientation_mode", configuration.orientationMode.getValue());
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            service.startSharing();
        }
    }

    @TargetApi(21)
    public void stopSharing() {
        if (service != null) {
            service.stopSharing();
        }
    }

    @TargetApi(21)
    public void unbindService(Context context) {
        if (service != null) {
            // The service is released before the reference is cleared, and the connection is
            // unbound either way.
            service.release();
            service = null;
        }
        context.unbindService(connection);
    }
}
