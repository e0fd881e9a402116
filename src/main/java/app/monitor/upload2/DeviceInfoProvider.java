package app.monitor.upload2;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.elnoren.monitor.bean.DeviceInfo;

import java.io.File;

/**
 * App version and device description attached to every monitoring record. init fills them once;
 * before that appVersion is null and getDeviceInfo gives only the os.
 */
public class DeviceInfoProvider {

    public static String appVersion;
    public static DeviceInfo deviceInfo = new DeviceInfo();

    public static void init(Application application) {
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceInfo info = new DeviceInfo();
        info.setCpu(Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null);
        info.setRoot(isRooted() ? 1 : 0);
        info.setDm(Build.MODEL);
        info.setM(Build.MANUFACTURER);
        info.setFs(String.valueOf(application.getResources().getConfiguration().fontScale));
        info.setDid(getDeviceId(application));
        deviceInfo = info;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when an su binary sits in one of the usual places.
     */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
