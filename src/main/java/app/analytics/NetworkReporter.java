/*
 * Builds one MonitorNetWorkData record from a user action, the current account's uid, the app
 * version and the device info. It appends the record to MonitorCache.networkDataQueue, from which
 * EventUploader.uploadMonitorData later sends a snapshot.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.monitor.bean.APPInfo;
import com.elnoren.monitor.bean.MonitorNetWorkData;
import com.elnoren.monitor.bean.UserEvent;
import com.elnoren.monitor.bean.UserInfo;
import com.elnoren.study.account.AccountManager;

import app.monitor.cache.MonitorCache;
import app.monitor.upload2.DeviceInfoProvider;

public class NetworkReporter {

    public static NetworkReporter instance;

    public static NetworkReporter getInstance() {
        if (null == instance) instance = new NetworkReporter();
        return instance;
    }

    public static void recordUserEvent(Context context, String action, String name, long duration) {
        // Unlike EventRecorder, this also requires a non-empty name. A zero duration is rejected
        // here too.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(name) || duration == 0) return;
        MonitorNetWorkData monitorNetWorkData = new MonitorNetWorkData();
        monitorNetWorkData.setUserEvent(new UserEvent(action, name, duration));
        // Without a current account the record carries no user info but is still queued.
        if (AccountManager.getInstance() != null && AccountManager.getInstance().getCurrentAccount() != null)
            monitorNetWorkData.setUserInfo(new UserInfo(AccountManager.getInstance().getCurrentAccount().getUid()));
        monitorNetWorkData.setAppInfo(new APPInfo(DeviceInfoProvider.appVersion));
        monitorNetWorkData.setDeviceInfo(DeviceInfoProvider.getDeviceInfo());
        // Appends while the queue size is at most getMaxCacheSize(); once the queue is larger, new
        // records are dropped without notice.
        if (MonitorCache.networkDataQueue.size() <= MonitorManager.getMaxCacheSize())
            MonitorCache.networkDataQueue.add(monitorNetWorkData);
    }
}
