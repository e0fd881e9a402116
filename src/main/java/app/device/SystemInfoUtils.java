/*
 * Static helpers that read device, OS, package and hardware facts from Android system services,
 * Build fields and reflection, and turn some of them into strings for logging, version checks or
 * storage paths. No state is kept between calls; each method queries the platform afresh.
 * getPackageInfo feeds getVersionCode, getVersionName and getAppName, and getSystemProperty backs
 * getPlatformVersion. getDeviceDescription combines isHarmonyOs, getPlatformVersion and
 * getCameraInfo with Build fields into one key=value line, and getLogDir builds on getStorageDir.
 * isBluetoothDeviceConnected falls back to isBluetoothAudioOn when its reflective scan throws.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.common.util.StringUtils;
import app.logging.Logger2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SystemInfoUtils {
    public static final String TAG = "RKConfSystemInfoUtils";

    /**
     * Reads a platform property through reflection on android.os.SystemProperties.get(String),
     * whose class is looked up by name at run time. Any throwable (missing class or method, failed
     * invoke) and any result that StringUtils.isEmpty rejects both yield defaultValue, so callers
     * never see an exception from here.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value;

        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            // The static method is invoked with clz as the receiver argument; reflection ignores
            // the receiver for static methods.
            value = (String) method.invoke(clz, key);
            if (StringUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            value = defaultValue;
        }
        return value;
    }

    public static String getPlatformVersion() {
        // The empty default means callers get "" rather than null when the property is absent.
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    public static String getManufacturer() {
        // Locale.US keeps the lowercasing independent of the device locale, so comparisons against
        // fixed lowercase strings behave the same everywhere.
        return Build.MANUFACTURER.toLowerCase(Locale.US).trim();
    }

    /**
     * Returns null when the lookup throws, after printing the stack trace; getVersionCode,
     * getVersionName and getAppName all check for that null. The flag value 16384 is passed to
     * getPackageInfo unchanged.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(context.getPackageName(), 16384);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public static String getPackageName(Context context) {
        String packageName = context.getPackageName();

        return packageName;
    }

    /**
     * Looks up a vendor build class by name, calls its static getOsBrand and compares the result
     * with "Harmony", ignoring case. Any throwable (class or method absent, a null brand) is
     * swallowed, so on devices without that class this returns false.
     */
    public static boolean isHarmonyOs() {
        try {
            final Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            final Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Fills a fresh DisplayMetrics from the default display of the window service.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        //获取屏幕像素信息
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    /**
     * Reads the "ZALVETO_KEY" string from the application's manifest meta-data. Returns null when
     * there is no meta-data bundle, when the key is absent, or when the lookup throws, in which
     * case the error is logged.
     */
    public static String getClientKey(Context context) {
        String key = null;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                key = info.metaData.getString("ZALVETO_KEY");
            }
        } catch (Exception e) {
            Logger2.error(TAG, "get client key error, info=" + e.getMessage(), e);
        }
        return key;
    }

    /**
     * Builds one comma-separated key=value line with Chinese labels. The OS brand entry appears
     * only when isHarmonyOs is true and the camera entry only when getCameraInfo returns non-null,
     * so the set of fields varies by device.
     */
    public static String getDeviceDescription(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getActiveNetworkInfo();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        StringBuffer sb = new StringBuffer();

        sb.append("android_id=");
        // ANDROID_ID comes from the secure settings provider; if it is null, StringBuffer appends
        // the text "null".
        sb.append(Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        if (SystemInfoUtils.isHarmonyOs()) {
            sb.append(", 操作系统=");
            sb.append("HarmonyOs " + SystemInfoUtils.getPlatformVersion());
        }

        sb.append(", 系统版本=");
        sb.append(android.os.Build.VERSION.RELEASE);

        sb.append(", 系统SDK版本值=");
        // Build.VERSION.SDK is the string form of the API level; SDK_INT on the next entry is the
        // int form.
        sb.append(android.os.Build.VERSION.SDK);

        sb.append(", 系统的API级别=");
        sb.append(android.os.Build.VERSION.SDK_INT);

        sb.append(", 设备品牌=");
        sb.append(android.os.Build.BRAND);

        sb.append(", 手机型号=");
        sb.append(android.os.Build.MODEL);

        sb.append(", 设备版本号=");
        sb.append(android.os.Build.ID);

        sb.append(", 设备制造商=");
        sb.append(android.os.Build.MANUFACTURER);

        String cameraInfo = getCameraInfo(context);
        if (cameraInfo != null) {
            sb.append(", 摄像头信息=");
            sb.append(cameraInfo);
        }

        sb.append(", 屏幕密度(像素比例)=");
        sb.append(dm.density);

        sb.append(", 屏幕密度(每寸像素)=");
        sb.append(dm.densityDpi);

        return sb.toString();
    }

    /**
     * Returns 0 when package info could not be read.
     */
    public static int getVersionCode(Context context)// 获取版本号
    {
        PackageInfo pi = getPackageInfo(context);
        if (pi != null) {
            return pi.versionCode;
        }

        return 0;
    }

    /**
     * Returns null when package info could not be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        if (pi != null) {
            return pi.versionName;
        }

        return null;
    }

    /**
     * On API 23+ with the audio output feature, scans the current output devices and returns true
     * at the first Bluetooth SCO or A2DP one, logging each non-matching type along the way.
     * Otherwise it falls back to AudioManager's SCO-on or A2DP-on flags.
     */
    public static boolean isBluetoothAudioOn(Context context) {
        boolean isOpen = false;
        PackageManager pm = context.getPackageManager();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT)) {
            AudioDeviceInfo[] deviceList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            Logger2.log(Log.DEBUG, TAG, String.format("isBluetoothOpen-1--get deviceList size: %d", deviceList.length));

            for (AudioDeviceInfo deviceItem : deviceList) {
                int deviceType = deviceItem.getType();
                if (deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    Logger2.log(Log.DEBUG, TAG, String.format("isBluetoothOpen-1--connected--device item info, type: %d", deviceItem.getType()));
                    isOpen = true;
                    break;
                }

                Logger2.log(Log.DEBUG, TAG, String.format("isBluetoothOpen-1--device item info, type: %d", deviceItem.getType()));
            }
        } else {
            boolean isScoOpen = audioManager.isBluetoothScoOn();
            boolean isA2dpOpen = audioManager.isBluetoothA2dpOn();
            Logger2.log(Log.DEBUG, TAG, String.format("isBluetoothOpen-1--audioManager.isBluetoothScoOn(): %s, audioManager.isBluetoothA2dpOn(): %s", isScoOpen, isA2dpOpen));
            isOpen = isScoOpen || isA2dpOpen;
        }
        
        return isOpen;
    }

    /**
     * A missing or disabled adapter gives false at once. Otherwise returns true when any bonded
     * device reports itself connected through the hidden isConnected method and has major class
     * AUDIO_VIDEO. The loop does not stop at the first match, so every connected device gets
     * logged.
     */
    public static boolean isBluetoothDeviceConnected(Context context) {
        boolean isOpen = false;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // 设备不支持蓝牙时 adapter 为 null
        if (adapter == null) {
            return false;
        }
        boolean enabled = adapter.isEnabled();
        if (!enabled) {
            return false;
        }

        try {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            Logger2.log(Log.DEBUG, TAG, String.format("isBluetoothOpen-2--get deviceList size: %d", pairedDevices.size()));

            for (BluetoothDevice deviceItem :
                    pairedDevices) {
                // isConnected is reached by reflection and made accessible before each call; the
                // Method is looked up again on every iteration.
                Method createBondMethod  = BluetoothDevice.class.getDeclaredMethod("isConnected");
                createBondMethod.setAccessible(true);

                boolean deviceConnected = (boolean) createBondMethod.invoke(deviceItem);
                if (deviceConnected) {
                    int deviceClass = deviceItem.getBluetoothClass().getDeviceClass();
                    int majorClass = deviceItem.getBluetoothClass().getMajorDeviceClass();
                    int deviceType = deviceItem.getType();
                    String deviceName = deviceItem.getName();

                    if (majorClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                        Logger2.log(Log.DEBUG, TAG, String.format("isBluetoothOpen-2--has connected--device" +
                                " item info, type: %d, name: %s， majorClass: %d, deviceClass: %d", deviceType, deviceName, majorClass, deviceClass));
                        isOpen = true;
                    } else {
                        Logger2.log(Log.DEBUG, TAG, String.format("isBluetoothOpen-2--connected--device" +
                                " item info, type: %d, name: %s， majorClass: %d, deviceClass: %d", deviceType, deviceName, majorClass, deviceClass));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the scan (reflection failure, permission error, a null
            // BluetoothClass) replaces the whole answer with isBluetoothAudioOn, overwriting any
            // true already found.
            Logger2.log(Log.ERROR, TAG, String.format("isBluetoothOpen-2--exception info: %s", e.getMessage()));

            isOpen = isBluetoothAudioOn(context);
        }

        return isOpen;
    }

    /**
     * Same split as isBluetoothAudioOn: API 23+ with the audio output feature scans output devices
     * for a wired headset or wired headphones, and otherwise it uses
     * AudioManager.isWiredHeadsetOn.
     */
    public static boolean isWiredHeadsetOn(Context context) {
        boolean isOpen = false;
        PackageManager pm = context.getPackageManager();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT)) {
            AudioDeviceInfo[] deviceList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceItem : deviceList) {
                int deviceType = deviceItem.getType();
                if (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    Logger2.log(Log.DEBUG, TAG, String.format("isHeadsetOpen--deviceType=%d  AudioDeviceInfo.TYPE_WIRED_HEADSET", deviceType));
                    isOpen = true;
                    break;
                }
                if (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    Logger2.log(Log.DEBUG, TAG, String.format("isHeadsetOpen--deviceType=%d  AudioDeviceInfo.TYPE_WIRED_HEADPHONES", deviceType));
                    isOpen = true;
                    break;
                }
            }
        } else {
            isOpen = audioManager.isWiredHeadsetOn();
            Logger2.log(Log.DEBUG, TAG, String.format("isBluetoothOpen--audioManager.isWiredHeadsetOn(): %s", isOpen));
        }
        return isOpen;
    }

    /**
     * Groups camera IDs by lens facing and formats them. Returns null if the camera service throws
     * while listing IDs or reading characteristics. Cameras without a facing value, or with a
     * facing outside the three handled, appear in no group.
     */
    public static String getCameraInfo(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        List<String> front = new ArrayList<String>();
        List<String> back = new ArrayList<String>();
        List<String> external = new ArrayList<String>();
        
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String id: cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null) {
                    continue;
                }

                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    front.add(id);
                } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    back.add(id);
                } else if (facing == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                    external.add(id);
                }
            }
        } catch (Exception e) {
            return null;
        }

        // Example: front {"1"} and back {"0","2"} give "CameraIds{front[1]," then
        // "CameraIds{front[1], back[0,2],", and the final deleteCharAt turns this into
        // "CameraIds{front[1], back[0,2]".
        StringBuffer buffer = new StringBuffer();
        buffer.append("CameraIds{");
        if (front.size() > 0) {
            buffer.append("front[");
            for (String id: front) {
                buffer.append(id);
                buffer.append(",");
            }
            // Drops the comma after the last id before the bracket is closed.
            buffer.deleteCharAt(buffer.length() - 1).append("],");
        }

        if (back.size() > 0) {
            buffer.append(" back[");
            for (String id: back) {
                buffer.append(id);
                buffer.append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1).append("],");
        }

        if (external.size() > 0) {
            buffer.append(" external[");
            for (String id: external) {
                buffer.append(id);
                buffer.append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1).append("],");
        }
        // Removes the comma after the last group; when all three lists are empty it removes the
        // "{" instead, and the result is "CameraIds".
        buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    public static String getLogDir(Context context) {
        // getStorageDir always ends with "/", so the log folder is that path with "rkSdkLog/"
        // appended.
        return String.format("%srkSdkLog/", getStorageDir(context));
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * With no context, uses a fixed folder under the external storage root. With external storage
     * mounted or not removable, uses the app's external files directory, and otherwise the
     * internal files directory. A "/" is appended when missing, so the result always ends with
     * one.
     */
    public static String getStorageDir(Context context) {
        String storageDir = null;
        if (context == null) {
            storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkdemo/";
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            storageDir = context.getExternalFilesDir(null).getPath();
        } else {
            storageDir = context.getFilesDir().getPath();
        }

        if (!storageDir.endsWith("/")) {
            storageDir += "/";
        }

        return storageDir;
    }

    /**
     * Resolves the application's label resource through the context's resources. Returns null if
     * package info is missing or the resource id cannot be resolved.
     */
    public static String getAppName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return null;
        }

        try {
            int labelRes = packageInfo.applicationInfo.labelRes;
            String name = context.getResources().getString(labelRes);

            return name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDeviceModel() {
        // Lowercased with Locale.US and trimmed, in the same form as getManufacturer.
        return Build.MODEL.toLowerCase(Locale.US).toLowerCase(Locale.US).trim();
    }

    public static String getOsName() {
        return "android";
    }
}
