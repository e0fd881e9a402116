/*
 * Keeps one shared controller that binds to the recording service and passes its events on to
 * registered callbacks. requestRecording stores the video name and then either starts recording at
 * once, when a bound service is already active, or opens the system screen-capture prompt. The
 * caller hands the prompt's result to startServiceWithPermission, which binds the service, gives
 * it the projection result and starts recording. Below API level 21 or with no service bound,
 * isRecording and isActive return false and stopRecording does nothing. release unbinds, drops the
 * service and clears the callbacks.
 */
package app.screenrecord;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import app.base.lifecycle.AppLifecycleManager;

import com.elnoren.mobile.course.screenRecorder.ScreenRecordService;

import java.util.ArrayList;
import java.util.List;

public class ScreenRecordHelper {

  /**
   * volatile lets the double-checked lock in getInstance hand a fully built object to other
   * threads.
   */
  public static volatile ScreenRecordHelper instance;
  public ScreenRecordService service;
  public ServiceConnection serviceConnection;
  /**
   * Set by requestRecording and read only when recording starts, so the name outlasts the prompt
   * and the asynchronous bind.
   */
  public String recordName;
  public List<ScreenRecordCallback> callbacks = new ArrayList<>();



  public static ScreenRecordHelper getInstance() {
    if (instance == null) {
      synchronized (ScreenRecordHelper.class) {
        if (instance == null) {
          instance = new ScreenRecordHelper();
        }
      }
    }
    return instance;
  }

  public static boolean isSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  /**
   * Looks through up to 1000 running services for one whose class name matches the recording
   * service; unbindRecordService skips unbinding when none is found.
   */
  private boolean isServiceRunning() {
    ActivityManager am = (ActivityManager)
        AppLifecycleManager.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(1000);
    for (ActivityManager.RunningServiceInfo svc : services) {
      if (ScreenRecordService.class.getName().equals(svc.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  public void startServiceWithPermission(final int resultCode, final Intent data) {
    // Only a granted result with intent data goes on; a cancelled prompt leaves everything unbound
    // and no callback is told.
    if (isSupported() && resultCode == Activity.RESULT_OK && data != null) {
      bindRecordService(resultCode, data);
    }
  }

  public boolean isRecording() {
    return isSupported() && service != null && service.isRecording();
  }

  public boolean isActive() {
    return isSupported() && service != null && service.isActive();
  }

  public void stopRecording() {
    if (isSupported() && service != null && service.isRecording()) {
      service.stopRecord();
    }
  }

  private void bindRecordService(final int resultCode, final Intent data) {
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        // On connect, the service is initialised, given the projection result and then told to
        // record, in that order.
        ScreenRecordService.RecordBinder svcBinder = (ScreenRecordService.RecordBinder) binder;
        service = svcBinder.getService();
        service.init();
        service.setProjectionResult(resultCode, data);
        startRecordingService();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        // Only the connection is cleared; the service reference stays, so isActive and isRecording
        // still ask it until release.
        serviceConnection = null;
      }
    };
    Context ctx = AppLifecycleManager.getInstance().getApplication();
    Intent intent = new Intent(ctx, ScreenRecordService.class);
    ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  private void startRecordingService() {
    // The guard keeps a second call during a running recording from restarting it or renaming it.
    if (isSupported() && service != null && !service.isRecording()) {
      service.setVideoName(recordName);
      service.startRecord();
    }
  }

  private void unbindRecordService() {
    if (serviceConnection != null && isServiceRunning()) {
      AppLifecycleManager.getInstance().getApplication().unbindService(serviceConnection);
    }
    // Cleared even when no unbind took place, so a later release does not try again.
    serviceConnection = null;
  }

  public void release() {
    if (isSupported() && service != null) {
      unbindRecordService();
      service = null;
    }
    if (callbacks != null && callbacks.size() > 0) {
      callbacks.clear();
    }
  }

  public void addCallback(ScreenRecordCallback callback) {
    if (callback != null && !callbacks.contains(callback)) {
      callbacks.add(callback);
    }
  }

  public void removeCallback(ScreenRecordCallback callback) {
    if (callback != null && callbacks.contains(callback)) {
      callbacks.remove(callback);
    }
  }

  public void notifyProgress(String progress) {
    // This walks the live list, so listeners must not add or remove callbacks from onProgress or
    // onStarted.
    if (callbacks.size() > 0) {
      for (ScreenRecordCallback callback : callbacks) {
        callback.onProgress(progress);
      }
    }

  }

  public void notifyError(String error) {
    if (callbacks.size() > 0) {
      // callbacks may release this helper and clear the list while being notified
      for (ScreenRecordCallback callback : new ArrayList<>(callbacks)) {
        callback.onError(error);
      }
    }

  }

  public void notifyStarted() {
    if (callbacks.size() > 0) {
      for (ScreenRecordCallback callback : callbacks) {
        callback.onStarted();
      }
    }

  }

  public void notifyStopped(String path) {
    if (callbacks.size() > 0) {
      // callbacks may release this helper and clear the list while being notified
      for (ScreenRecordCallback callback : new ArrayList<>(callbacks)) {
        callback.onStopped(path);
      }
    }

  }

  /**
   * Returns an empty string, not null, when no service is bound.
   */
  public String getVideoName() {
      if (service != null) {
          return service.getVideoName();
      } else {
          return "";
      }
  }


  public interface ScreenRecordCallback {
    void onStarted();

    void onProgress(String progress);

    void onError(String error);

    void onStopped(String path);
  }

  public void requestRecording(Activity activity, String name, int requestCode) {
    this.recordName = name;
    if (isSupported()) {
      // An already active service reuses its projection, so no prompt is shown.
      if (service != null && service.isActive()) {
        startRecordingService();
      } else {
        MediaProjectionManager manager = (MediaProjectionManager) activity
            .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager != null) {
          Intent intent = manager.createScreenCaptureIntent();
          // The capture intent is checked first; when no activity can handle it, a short toast is
          // shown instead.
          ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent,
              PackageManager.MATCH_DEFAULT_ONLY);
          if (resolveInfo != null) {
            activity.startActivityForResult(intent, requestCode);
          } else {
            Toast.makeText(activity, "暂时无法录制", Toast.LENGTH_SHORT).show();
          }
        }
      }
    }
  }

}
