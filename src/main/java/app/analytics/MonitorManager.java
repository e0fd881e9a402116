/*
 * Holds process-wide monitoring settings as static fields: the application context, the upload
 * interval and the per-buffer entry limit. The recorders and uploaders read these fields. init
 * stores the context, sets up DeviceInfoProvider and, unless selfManager is set, binds
 * MonitorService. init must run before anything reads appContext, such as EventUploader's
 * connectivity check. The activity callbacks and the service connection callbacks have empty
 * bodies, so binding only creates the service and nothing is received from it here.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.monitor.service.MonitorService;

import app.base.lifecycle.ActivityStateListener;
import app.monitor.upload2.ApiSigner;
import app.monitor.upload2.DeviceInfoProvider;

public class MonitorManager implements ActivityStateListener {

    public static Context appContext;
    /**
     * In milliseconds; the default 60 * 1000 is one minute.
     */
    public static long uploadInterval = 60 * 1000;
    /**
     * A count of entries, not bytes, compared with list sizes by EventRecorder and NetworkReporter
     * before they append.
     */
    public static long maxCacheSize = 1024;
    public MonitorServiceConnection mServiceConnection = new MonitorServiceConnection();
    public static MonitorManager instance;

    public static long getMaxCacheSize() {
        return maxCacheSize;
    }

    public static long getUploadInterval() {
        return uploadInterval;
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static MonitorManager getInstance() {
        if (null == instance) instance = new MonitorManager();
        return instance;
    }

    /**
     * @param application 应用上下文
     * @param selfManager 是否自行管理
     */
    public void init(Application application, boolean selfManager) {
        // appContext is static, so the last init call sets the context for every reader.
        this.appContext = application;
        //初始化设备信息
        DeviceInfoProvider.init(application);
        // With selfManager true, only device info is set up and no service is bound.
        if (selfManager) {
        } else {
            //可以使用服务
            bindMonitorService();
        }
    }

    /**
     * @param application 应用上下文
     * @param secretId    上报接口使用的secretId
     * @param secretKey   上报接口使用的secretKey
     * @param selfManager 是否自行管理
     */
    public void init(Application application, String secretId, String secretKey, boolean selfManager) {
        this.appContext = application;
        // These credentials sit in ApiSigner's static fields; EventUploader.uploadMonitorData
        // sends secretId with each monitoring upload.
        ApiSigner.secretId = secretId;
        ApiSigner.secretKey = secretKey;
        //初始化设备信息
        DeviceInfoProvider.init(application);
        if (!selfManager) {
            bindMonitorService();
        }
    }

    private void bindMonitorService() {
        Intent intent = new Intent(appContext, MonitorService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The same mServiceConnection
        // object must later be passed to unbindService.
        appContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindMonitorService() {
        Intent intent = new Intent(appContext, MonitorService.class);
        // Android matches the binding by the connection object, which is why the connection is
        // kept in a field.
        appContext.unbindService(mServiceConnection);
    }

    /**
     * Takes effect for later getUploadInterval reads.
     */
    public static void setUploadInterval(long uploadInterval) {
        MonitorManager.uploadInterval = uploadInterval;
    }

    public static void setMaxCacheSize(long maxCacheSize) {
        MonitorManager.maxCacheSize = maxCacheSize;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * As an inner class, each connection belongs to one MonitorManager instance. Both callbacks
     * ignore the binder.
     */
    public class MonitorServiceConnection implements ServiceConnection
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
