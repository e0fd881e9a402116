/*
 * Static helpers that collect device, app and process diagnostics as short human-readable strings.
 * Each method reads its own source on its own, such as Build constants, PackageManager, display
 * metrics, ActivityManager, files under /proc, su paths or ConnectivityManager. They share no
 * state, so they can be called in any order. Most of them catch any exception, print it and return
 * null. getBuildInfo has no catch and builds its text from Build fields, and isRooted falls back
 * to false.
 */
package app.cache.store;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.elnoren.android.log.StorageUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class DeviceInfo2 {

    /**
     * 返回手机品牌、机型、Android版本等信息，如："brand: xxx/model: xxx/version: xxx/sdk: xxx"
     *
     * @return 手机品牌、机型、Android版本等信息
     */
    @NonNull
    public static String getBuildInfo() {
        // The result is slash-separated, such as "brand: B/model: M/version: R/sdk: N/abi:
        // arm64-v8a, armeabi-v7a/hardware: H".
        final StringBuilder buildInfo = new StringBuilder();
        buildInfo.append("brand: ").append(Build.BRAND).append("/");
        buildInfo.append("model: ").append(Build.MODEL).append("/");
        buildInfo.append("version: ").append(Build.VERSION.RELEASE).append("/");
        buildInfo.append("sdk: ").append(Build.VERSION.SDK_INT).append("/");

        final StringBuilder abiInfo = new StringBuilder();
        final String[] cpuAbis = Build.SUPPORTED_ABIS;
        // A null or empty ABI array leaves the field empty ("abi: /"). The index check puts ", "
        // only between entries, never after the last one.
        if (cpuAbis != null) {
            for (int i = 0; i < cpuAbis.length; i++) {
                abiInfo.append(cpuAbis[i]);
                if (i < cpuAbis.length - 1) {
                    abiInfo.append(", ");
                }
            }
        }
        buildInfo.append("abi: ").append(abiInfo).append("/");
        buildInfo.append("hardware: ").append(Build.HARDWARE);
        return buildInfo.toString();
    }

    @Nullable
    public static String getAppInfo(@NonNull Context context) {
        // Stays null if the package lookup or formatting throws, for example
        // PackageManager.NameNotFoundException, so callers must handle null.
        String appInfo = null;
        try {
            final PackageManager manager = context.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            final StringBuilder sb = new StringBuilder();
            sb.append("version: ").append(info.versionName).append("/");
            sb.append("versioncode: ").append(info.versionCode).append("/");
            // The pattern runs year, month, day and hour together with no separator before the
            // colon-separated minutes, seconds and milliseconds. format() takes the long timestamp
            // as a Number, and a new formatter is made for each call because SimpleDateFormat is
            // not thread-safe.
            sb.append("firstinstalltime: ")
                    .append(new SimpleDateFormat("yyyyMMddHH:mm:ss.SSS").format(info.firstInstallTime)).append("/");
            sb.append("lastupdatetime: ")
                    .append(new SimpleDateFormat("yyyyMMddHH:mm:ss.SSS").format(info.lastUpdateTime));
            appInfo = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * 返回屏幕分辨率与屏幕密度
     *
     * @return 屏幕分辨率与屏幕密度
     */
    @Nullable
    public static String getScreenInfo(@NonNull Context context) {
        String screeninfo = null;
        try {
            final DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
            // Gives for example "1080x2340/density: 2.75": the pixel size followed by the logical
            // density factor.
            screeninfo = (dm.widthPixels + "x" + dm.heightPixels) + "/density: " + dm.density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screeninfo;
    }

    /**
     * 返回内存信息
     *
     * @return 内存信息
     */
    @Nullable
    public static String getMeminfoText(@NonNull Context context) {
        String retval = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(new File("/proc/meminfo")));
            final BufferedReader reader = br;
            // Reads one line ahead. hasNext() keeps the next line in the field so repeated calls
            // skip nothing, and next() hands it over and clears it. An IOException is rethrown
            // unchecked and reaches the outer catch, so the result is null rather than partial
            // text.
            Iterator<String> it = new Iterator<String>() {

                String line = null;

                @Override
                public boolean hasNext() {
                    if (line != null) return true;
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return line != null;
                }

                @Override
                public String next() {
                    if (line != null || hasNext()) {
                        String result = line;
                        line = null;
                        return result;
                    } else {
                        throw new NoSuchElementException();
                    }
                }
            };

            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                sb.append(it.next());
                // Because the second hasNext() reads ahead, "\n" goes only between lines and never
                // at the end. An empty file gives "", not null.
                if (it.hasNext()) sb.append("\n");
            }
            retval = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when reading fails. A close error is only
            // printed.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return retval;
    }

    /**
     * 返回当前内存状态
     *
     * @return 当前内存状态，如："totalMem: xxxMB/availMem: xxxMB/threshold: xxxMB/lowMemory: xxx"
     */
    @Nullable
    public static String getMemoryStatus(@NonNull Context context) {
        String memInfo = null;
        try {
            final ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed object in place. StorageUnit then converts each byte
            // count to megabytes.
            am.getMemoryInfo(mi);
            final StringBuilder sb = new StringBuilder();
            sb.append("totalMem: ").append(StorageUnit.BYTES.toMegabytes(mi.totalMem)).append("MB/");
            sb.append("availMem: ").append(StorageUnit.BYTES.toMegabytes(mi.availMem)).append("MB/");
            sb.append("threshold: ").append(StorageUnit.BYTES.toMegabytes(mi.threshold)).append("MB/");
            sb.append("lowMemory: ").append(mi.lowMemory);
            memInfo = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memInfo;
    }

    /**
     * 返回当前进程名
     *
     * @return 当前进程名
     */
    @Nullable
    public static String getProcessName(@NonNull Context context) {
        String processName = null;
        try {
            // From API 28 the platform supplies the name directly. Older versions read
            // /proc/<pid>/cmdline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                int pid = android.os.Process.myPid();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
                    String line = reader.readLine();
                    // trim() drops every leading and trailing character at or below U+0020, so
                    // trailing NUL bytes go too. An empty result becomes null.
                    processName = line != null ? line.trim() : null;
                    if (processName.length() == 0) processName = null;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * 返回当前进程信息
     *
     * @return 当前进程信息
     */
    @Nullable
    public static String getProcStatus() {
        String procStatus = null;
        BufferedReader br = null;
        try {
            final int pid = android.os.Process.myPid();
            // Uses the same one-line-ahead reading as getMeminfoText, applied to this process's
            // status file. Any read failure gives null.
            br = new BufferedReader(new FileReader(new File("/proc/" + pid + "/status")));
            final BufferedReader reader = br;
            Iterator<String> it = new Iterator<String>() {

                String line = null;

                @Override
                public boolean hasNext() {
                    if (line != null) return true;
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return line != null;
                }

                @Override
                public String next() {
                    if (line != null || hasNext()) {
                        String result = line;
                        line = null;
                        return result;
                    } else {
                        throw new NoSuchElementException();
                    }
                }
            };

            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext()) sb.append("\n");
            }
            procStatus = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return procStatus;
    }

    /**
     * 手机是否已Root
     *
     * @return 是否Root
     */
    public static boolean isRooted() {
        // Three checks run in turn, each only if the earlier ones found nothing: a test-keys build
        // tag, an su file at one of the fixed paths, then a which lookup for su.
        boolean hasRoot = false;

        // 检查build tags
        final String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            hasRoot = true;
        }

        // 检查常见的su路径
        if (!hasRoot) {
            String[] possibleRootPaths = new String[]{
                    "/system/app/Superuser.apk",
                    "/sbin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/data/local/su",
                    "/su/bin/su"
            };

            // A SecurityException from exists() on one path is printed, and the loop moves on to
            // the next path.
            for (String path : possibleRootPaths) {
                try {
                    File suFile = new File(path);
                    if (suFile.exists()) {
                        hasRoot = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 检查可执行的su文件
        if (!hasRoot) {
            Process process = null;
            InputStream inputStream = null;
            try {
                // Any output line from which counts as found. If the which binary is missing, exec
                // throws, and catching Throwable leaves the result false.
                process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                inputStream = process.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = reader.readLine();
                if (line != null) {
                    hasRoot = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The stream is closed and the child process destroyed in finally, so nothing is
                // left running after the check.
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return hasRoot;
    }


    @Nullable
    public static String getNetworkType(@NonNull Context context) {
        String type = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // From API 23 the transports of the active network decide the result. Older versions
            // use the legacy type name, such as "WIFI" or "MOBILE".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network currentNetwork = cm.getActiveNetwork();
                NetworkCapabilities nc = cm.getNetworkCapabilities(currentNetwork);
                if (nc != null) {
                    List<String> types = new ArrayList<>();
                    // The else-if chain records only the first match in the listed order, so
                    // cellular wins when Wi-Fi is also set. If nothing matches, the result is ""
                    // rather than null, and null capabilities leave it null.
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        types.add("CELLULAR");
                    else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        types.add("WIFI");
                    else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
                        types.add("BLUETOOTH");
                    else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        types.add("ETHERNET");
                    else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                        types.add("VPN");
                    else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
                        types.add("WIFI_AWARE");
                    else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN))
                        types.add("LOWPAN");
                    StringBuilder sb = new StringBuilder();
                    Iterator<String> s = types.iterator();
                    while (s.hasNext()) {
                        sb.append(s.next());
                        if (s.hasNext()) sb.append("|");
                    }
                    type = sb.toString();
                }
            } else {
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                if (activeNetworkInfo != null) type = activeNetworkInfo.getTypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }
}
