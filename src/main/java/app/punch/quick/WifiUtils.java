/*
 * Helpers for Wi-Fi attendance punching: reading the connected network's name and MAC with
 * fallbacks, turning location results into address and coordinate strings, checking permission,
 * GPS and network state, building the record string that ends in the sign key, and opening the
 * punch screen or sending a punch card to chat. getCurrentWifiBean is the core path: it reads
 * WifiManager first, falls back to ConnectivityManager for the name and to the wlan0 interface for
 * the MAC, then blanks both when location access is incomplete. The static flags hold process-wide
 * state that callers share. Many later methods are thin aliases that pass straight through to
 * earlier ones.
 */
package app.punch.quick;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.office.WiFiPunchMainActivity;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.resource.WfwUnitConfig;
import com.elnoren.study.account.model.Account;

import app.swipeback.AppContext;
import app.zenvario.UniqueIdStore;
import app.attendance.LastPunchTimeCache;
import app.util2.Logger2;
import app.base2.util.StringUtils2;
import app.course.track.CheckInPageReporter;
import app.image3.CollectionUtils;
import app.startup.api.AttachmentConverter;
import app.util2.StringUtils3;
import attendance.statistics.AppDataFlusher;
import attendance.statistics.DeptIdProvider;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiUtils {

    /**
     * The name the system reports when the real SSID is withheld; getCurrentWifiBean treats it
     * like a blank name, and getWifiSsid returns it when nothing better is found.
     */
    public static final String UNKNOWN_SSID = "<unknown ssid>";
    /**
     * Appended in brackets as the last segment of buildRecordInfo and getSignTag, and set on chat
     * cards as the md5key.
     */
    public static final String MD5_KEY = "YOUR_SIGN_KEY";
    public static final String SIGN_APP = "officeApp";

    public static final String ACTION_STATE_CHANGE = "com.elnoren.office.statechange";

    /**
     * 是否检查过读取手机状态权限
     */
    public static boolean permissionChecked;

    /**
     * 是否检查过位置权限
     */
    public static boolean locationChecked;

    /**
     * 是否正在自动打卡
     */
    public static boolean autoPunching;

    /**
     * 是否正在查询打卡规则
     */
    public static boolean querying;

    /**
     * 拼接打卡记录信息
     */
    public static String buildRecordInfo(PunchRecord record) {
        // Fields go in a fixed alphabetical order as [name=value], followed by the fixed app sign
        // and the bracketed key, so any change to their order or format changes the string for
        // every record; a null getter shows up as the text "null".
        return "[address=" + record.getClockinAddress() + "]" +
                "[automatic=" + record.getAutomatic() + "]" +
                "[datetime=" + record.getDatetime() + "]" +
                "[deptId=" + record.getDeptId() + "]" +
                "[device=" + record.getDevice() + "]" +
                "[duty=" + record.getDuty() + "]" +
                "[lngLat=" + record.getClockinLngLat() + "]" +
                "[msign=" + record.getMsign() + "]" +
                "[seq=" + record.getSeq() + "]" +
                "[sign=" + SIGN_APP + "]" +
                "[uid=" + record.getUid() + "]" +
                "[wifiMac=" + record.getWifiMac() + "]" +
                "[wifiName=" + record.getWifiName() + "]" +
                "[" + MD5_KEY + "]";
    }

    /**
     * 判断当前时间与记录时间相差是否超过0.5min
     *
     * @return true: 相差大于0.5min
     * false: 相差不大于0.5min
     */
    public static boolean hasHalfMinutePassedSinceLastPunch() {
        // The absolute value means a clock moved backwards also counts. Example: last punch at
        // 10:00:00, now 10:00:31 gives 31000 > 30000, so true; a gap of exactly 30000 ms gives
        // false.
        return Math.abs(System.currentTimeMillis() - LastPunchTimeCache.getInstance().getLastPunchTime()) > 30000L;
    }

    /**
     * 获取定位地点名称
     */
    public static String getLocationName(BDLocation location) {
        // An empty address counts as no location and yields ""; otherwise the first POI's name
        // wins over the plain address.
        if (location != null && !StringUtils3.isEmpty(location.getAddrStr())) {
            return CollectionUtils.isEmpty(location.getPoiList()) ?
                    location.getAddrStr() :
                    location.getPoiList().get(0).getName();
        } else {
            return "";
        }
    }

    /**
     * 遍历网卡获取wlan0的Mac地址，获取失败时返回02:00:00:00:00:00
     */
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 (case-insensitive) is used; if it has no hardware
                // address the result is "", while a missing wlan0 or any exception gives the
                // 02:00:00:00:00:00 default.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, with negative bytes
                    // printed unsigned; bytes {0x3C, -1} give "3C:FF:", and the trailing colon is
                    // then removed to give "3C:FF".
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            Logger2.error("WiFiPunchHelper", Log.getStackTraceString(ex));
        }
        return "02:00:00:00:00:00";
    }


    /**
     * 检测gps是否开启
     */
    public static boolean isGpsEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager or any exception reports GPS as off.
            if (locationManager != null) {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception ex) {
        }
        return false;
    }


    /**
     * 是否有位置权限
     */
    public static boolean hasLocationPermission(Context context) {
        return StringUtils2.isLocationPermitted(context.getApplicationContext());
    }


    /**
     * 是否有网络权限
     */
    public static boolean hasNetworkPermission(Context context) {
        return StringUtils2.isNetworkPermitted(context);
    }


    /**
     * Android 9及以上系统且gps未开启时为受限状态
     *
     * @return 是否受限
     */
    public static boolean isLocationServiceRestricted(Context context) {
        // Below API 28 this is always false; from API 28 on, GPS being off is enough.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !isGpsEnabled(context);
    }


    /**
     * @return wifi是否开启
     */
    public static boolean isWifiEnabled(Context context) {
        try {
            // The application context is used to get WIFI_SERVICE; a missing manager or any
            // exception reports Wi-Fi as off.
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                return wifiManager.isWifiEnabled();
            }
        } catch (Exception ex) {
        }
        return false;
    }


    public static boolean hasFullLocationAccess(final Context context) {
        // Needs both location services turned on and location permission granted;
        // getCurrentWifiBean returns blank Wi-Fi data unless both hold.
        return StringUtils2.isLocationServiceEnabled(context.getApplicationContext())
                && hasLocationPermission(context.getApplicationContext());
    }

    /**
     * 打开考勤打卡页
     */
    public static void openPunchPage(final Context context) {
        CheckInPageReporter.reportWifiPunchPage();
        // Clearing the stored config means the page opens with no preset one, unlike
        // openPunchWithConfig.
        AppDataFlusher.getInstance().setPunchConfig(null);
        Intent intent = new Intent(context, WiFiPunchMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // When started from an Activity the current task is reused and the caller is finished; any
        // other context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        boolean needFinish = context instanceof Activity;
        if (!needFinish) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (needFinish) {
            ((Activity) context).finish();
        }
    }


    /**
     * 将mac中的":"替换为"-"
     *
     * @param mac String
     * @return String
     */
    public static String formatMacWithDash(String mac) {
        if (!StringUtils3.isEmpty(mac)) {
            // Only colon-separated input is converted; "AA:BB" gives "AA-BB", but "AA-BB" or
            // "AABB" gives "".
            return mac.contains(":") ? mac.replaceAll(":", "-") : "";
        } else {
            return "";
        }
    }

    /**
     * 去除mac中的":"或"-"并转小写
     *
     * @param mac String
     * @return String
     */
    public static String normalizeMac(String mac) {
        // Example: "AA:BB:CC" gives "aabbcc" and "AA-BB" gives "aabb", but input with neither
        // separator, such as "aabb", gives "".
        if (!StringUtils3.isEmpty(mac)) {
            if (mac.contains(":")) {
                return mac.replaceAll(":", "").toLowerCase();
            }
            if (mac.contains("-")) {
                return mac.replaceAll("-", "").toLowerCase();
            }
            return "";
        }
        return "";
    }


    public static String stripQuotes(String ssid) {
        // Removes every double quote, not just the surrounding pair; null or empty input is
        // returned as is.
        if (!StringUtils3.isEmpty(ssid) && ssid.contains("\"")) {
            ssid = ssid.replaceAll("\"", "");
        }
        return ssid;
    }


    /**
     * 检测是否Android9及以上系统
     */
    public static boolean isAndroid9OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * return:Location
     * 获取到的定位地点
     */
    public static String getLocationDescription(BDLocation location) {
        if (location != null && !StringUtils3.isEmpty(location.getAddrStr())) {
            // The address and the first POI name are joined with no separator, so "X Road" and "Y
            // Tower" give "X RoadY Tower".
            StringBuilder description = new StringBuilder(location.getAddrStr());
            if (!CollectionUtils.isEmpty(location.getPoiList())) {
                String extra = location.getPoiList().get(0).getName();
                description.append(extra);
            }
            return description.toString();
        } else {
            return "";
        }

    }


    /**
     * 获取wifiName
     */
    public static String getWifiSsid(Context context) {
        int currentApi = android.os.Build.VERSION.SDK_INT;

        String wifiName = null;
        WifiManager wifiManager;
        // Only API 27 (O_MR1) lies strictly between O and P; it takes the name from the active
        // network's extra info with quotes removed, or else UNKNOWN_SSID.
        if (currentApi > Build.VERSION_CODES.O && currentApi < Build.VERSION_CODES.P) {

            if (currentApi == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getActiveNetworkInfo();
                if (mWifi != null && mWifi.isConnected() && mWifi.getExtraInfo() != null) {
                    String ssid = mWifi.getExtraInfo();
                    wifiName = ssid.replace("\"", "");

                }
            }
            if (wifiName == null) {
                wifiName = UNKNOWN_SSID;
            }
        } else {

            // Every other API level asks WifiManager; below KitKat the SSID is returned with its
            // quotes kept.
            wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo;
            wifiInfo = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return wifiInfo.getSSID();
            } else {
                return wifiInfo.getSSID().replace("\"", "");
            }
        }
        return wifiName;
    }


    public static String getLatLngString(BDLocation location) {
        if (location != null && !StringUtils3.isEmpty(location.getAddrStr())) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Latitude comes first, joined by a comma; e.g. 31.2 and 121.5 give "31.2,121.5". An
            // empty address yields "" even when coordinates exist.
            return latitude + "" + "," + longitude + "";
        } else {
            return "";
        }

    }

    public static String getWifiName(WiFiBean wifiBean) {
        return wifiBean == null ? "" : wifiBean.getWifiName();
    }

    public static String getLocationNameOrDefault(BDLocation location, Context context) {
        if (location != null && !StringUtils3.isEmpty(location.getAddrStr())) {
            return CollectionUtils.isEmpty(location.getPoiList())
                    ? location.getAddrStr() :
                    location.getPoiList().get(0).getName();
        } else {
            // Same choice as getLocationName, but a missing location gives the localized failure
            // text instead of "".
            return context.getApplicationContext().getResources().getString(R.string.punch_location_failed);
        }
    }


    public static WiFiBean getCurrentWifiBean(Context context) {

        String wifiName = null;
        String macAddress = null;
        //wifiMac
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // The access point's BSSID is used as the MAC.
                macAddress = wifiInfo.getBSSID();
                wifiName = stripQuotes(wifiInfo.getSSID());
            }
        }
        //wifiName
        if (StringUtils3.isBlank(wifiName) || wifiName.equals(UNKNOWN_SSID)) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
            if (networkInfo != null) {
                wifiName = networkInfo.getExtraInfo();
            }
        }
        // An empty, 02:00:00:00:00:00 or 00:00:00:00:00:00 value counts as unavailable, and the
        // device's own wlan0 interface address is used instead.
        if (StringUtils3.isEmpty(macAddress)||macAddress.equals("02:00:00:00:00:00")||macAddress.equals("00:00:00:00:00:00")){
            macAddress = getWifiMacAddress();
        }

        WiFiBean wiFiBean = new WiFiBean();
        // With full location access the MAC is stored dash-separated, e.g. "aa:bb:cc:dd:ee:ff"
        // becomes "aa-bb-cc-dd-ee-ff", and the name is left unset when empty; without full access
        // both fields are set to "".
        if (hasFullLocationAccess(context)) {
            wiFiBean.setWifiMacAddress(formatMacWithDash(macAddress));
            if (!TextUtils.isEmpty(wifiName)) {
                wiFiBean.setWifiName(stripQuotes(wifiName));
            }
        } else {
            wiFiBean.setWifiMacAddress("");
            wiFiBean.setWifiName("");
        }
        return wiFiBean;
    }

    public static String getPoiLatLng(PoiInfo poiInfo) {
        if (poiInfo == null) {
            return "";
        }
        // Latitude first, joined by a comma, matching getLatLngString.
        return poiInfo.location.latitude + "," + poiInfo.location.longitude;
    }

    public static boolean hasLocation(BDLocation bdLocation) {
        return bdLocation != null && !StringUtils3.isEmpty(bdLocation.getAddrStr());
    }

    public static String getWifiMac(WiFiBean wifiBean) {
        return wifiBean == null ? "" : wifiBean.getWifiMacAddress();
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Looks at the top activity of the most recent task only; with no ActivityManager or
            // no tasks it reports false, meaning in the foreground.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                // 判断应用是否在后台
                return !topActivity.getPackageName().equals(context.getPackageName());
            }
        }
        return false;
    }

    /**
     * @param txiFiBeanList wifi列表
     * @return 列表中是否存在当前wifi
     */
    public static boolean containsWifi(Context context, List<WiFiBean> txiFiBeanList) {
        // The current Wi-Fi is read once and compared by getWifiMacAddressString, ignoring case;
        // the first match returns true and an empty list gives false.
        WiFiBean currentWifiBean = WifiUtils.getCurrentWifiBean(context);
        for (WiFiBean wiFiBean : txiFiBeanList) {
            if (wiFiBean.getWifiMacAddressString().equalsIgnoreCase(currentWifiBean.getWifiMacAddressString())) {
                return true;
            }
        }
        return false;
    }

    public static String[] getDeviceInfo() {
        // Fixed order: unique id, device model, OS release.
        String[] strings = new String[3];
        strings[0] = UniqueIdStore.peekInstance().getUniqueId();
        strings[1] = Build.MODEL;
        strings[2] = Build.VERSION.RELEASE;
        return strings;
    }

    public static void openWifiCardRecord(final Context context, AttWifiCard wifiCardAttachment) {
        CheckInPageReporter.reportWifiPunchPage();
        Intent intent = new Intent(context, WiFiPunchMainActivity.class);
        // NEW_TASK is always added, so any context can call this; the page receives viewRecord=1
        // and the card as extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("viewRecord", 1);
        intent.putExtra("wifiCard", wifiCardAttachment);
        context.startActivity(intent);

    }

    public static void openPunchWithConfig(Context context, WfwUnitConfig wfwUnitConfig) {
        CheckInPageReporter.reportWifiPunchPage();
        // The config is stored in the shared flusher before launch, so the page can read it;
        // openPunchPage clears it instead.
        AppDataFlusher.getInstance().setPunchConfig(wfwUnitConfig);
        Intent intent = new Intent(context, WiFiPunchMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param clockinDate 打卡记录时间
     */
    public static void sendPunchRecordToChat(Context context, Account account, String clockinDate) {
        // Does nothing without an account or a clock-in date.
        if (account == null || StringUtils3.isEmpty(clockinDate)) {
            return;
        }
        AttWifiCard wifiCard = new AttWifiCard();
        wifiCard.setClockinDate(clockinDate);
        wifiCard.setDeptId(String.valueOf(DeptIdProvider.getDeptId()));
        wifiCard.setUid(account.getPuid());
        wifiCard.setDatetime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        wifiCard.setIconUrl(account.getPic());
        wifiCard.setUser(account.getName());
        wifiCard.setSign(SIGN_APP);
        // The subject title and the title use the same formatted string built from the account
        // name.
        wifiCard.setSubjectTitle(String.format(context.getResources().getString(R.string.whose_punch_wifi_record), account.getName()));
        wifiCard.setMd5key(MD5_KEY);
        wifiCard.setTitle(String.format(context.getResources().getString(R.string.whose_punch_wifi_record), account.getName()));
        wifiCard.setSubjectContent(clockinDate);
        Attachment sendAttachment = new Attachment();
        sendAttachment.setAtt_ClockIn(wifiCard);

        SourceData sourceData = new SourceData();
        sourceData.setChatAttachment(sendAttachment);
        // The type 43 set on the attachment, on the source data and in the send call is the same
        // value in all three places.
        sendAttachment.setAttachmentType(43);
        sourceData.setSourceType(43);
        AttachmentConverter.sendAttachment(context, sourceData, 43);
    }

    /**
     * wifi扫描
     */
    public static List<ScanResult> scanWifiNetworks(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> resultList = new ArrayList<>();
        try {
            if (wifiManager != null) {
                // Reads the results WifiManager already holds; it does not start a scan. A missing
                // manager or an exception gives an empty list.
                resultList = wifiManager.getScanResults();
            }
        } catch (Exception E) {
            return resultList;
        }
        return resultList;
    }

    public static String getSignTag() {
        // Identical to the last segment of buildRecordInfo.
        return "[" + MD5_KEY + "]";
    }



    /**
     * The signing key appended to every signed punch request, in the same "[key]" form as
     * buildRecordInfo.
     */
    public static String getSignKey() {
        return "[" + MD5_KEY + "]";
    }

    /**
     * getSignSalt, signSalt, getSignSecret, getSignSuffix and getMirrorKey all return the same
     * value as getSignKey.
     */
    public static String getSignSalt() {
        return getSignKey();
    }

    public static String signSalt() {
        return getSignKey();
    }

    public static String getSignSecret() {
        return getSignKey();
    }

    public static String getSignSuffix() {
        return getSignKey();
    }

    public static String getMirrorKey() {
        return getSignKey();
    }

    /**
     * A new punch is allowed once more than 0.5 min passed since the last one.
     */
    public static boolean canPunchAgain() {
        return hasHalfMinutePassedSinceLastPunch();
    }

    /**
     * From Android 9 on scans are throttled, so the last results are read instead of a new scan.
     */
    public static boolean canReadScanResults() {
        return isAndroid9OrLater();
    }

    /**
     * Whether the current Wi-Fi is among the removed ones, so the punch state must be refreshed.
     */
    public static boolean removeWifis(Context context, List<WiFiBean> removed) {
        // Only tests membership of the current Wi-Fi by MAC; the list is not modified.
        return containsWifi(context, removed);
    }

    /**
     * The getAddress, getPunchLocation, describeLocation and getLngLat overloads pass straight
     * through to the location helpers above.
     */
    public static String getAddress(BDLocation location) {
        return getLocationName(location);
    }

    public static String getAddress(BDLocation location, Context context) {
        return getLocationNameOrDefault(location, context);
    }

    public static String getPunchLocation(BDLocation location) {
        return getLocationName(location);
    }

    public static String describeLocation(BDLocation location) {
        return getLocationDescription(location);
    }

    public static String getLngLat(BDLocation location) {
        return getLatLngString(location);
    }

    public static String getLngLat(PoiInfo poiInfo) {
        return getPoiLatLng(poiInfo);
    }

    public static String getPoiId(PoiInfo poiInfo) {
        // Null gives ""; otherwise the POI's uid is returned.
        return poiInfo == null ? "" : poiInfo.uid;
    }

    /**
     * Both validity aliases require a non-null location with a non-empty address.
     */
    public static boolean isLocationValid(BDLocation location) {
        return hasLocation(location);
    }

    public static boolean isValidLocation(BDLocation location) {
        return hasLocation(location);
    }

    /**
     * getCurrentWifi and getConnectedWifi each run the full lookup again on every call.
     */
    public static WiFiBean getCurrentWifi(Context context) {
        return getCurrentWifiBean(context);
    }

    public static WiFiBean getConnectedWifi(Context context) {
        return getCurrentWifiBean(context);
    }

    public static boolean isLocationEnabled(Context context) {
        return isGpsEnabled(context);
    }

    public static boolean isLocationEnabled() {
        // Uses the app-wide context from AppContext, so it needs no caller context.
        return isGpsEnabled(AppContext.getContext());
    }

    public static boolean isGpsClosed(Context context) {
        return !isGpsEnabled(context);
    }

    public static boolean isWifiConnected(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isNetworkConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Only the active network counts; with Wi-Fi associated but mobile data active,
        // isWifiConnected gives false.
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * The punch button text is made smaller on narrow screens: medium under 360dp, small under
     * 320dp.
     */
    public static boolean useMediumPunchText(Context context) {
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        // Widths of 320 to 359 dp get medium text; e.g. 340 dp gives true here and false for
        // small, while 360 dp or more gives false for both.
        return widthDp >= 320 && widthDp < 360;
    }

    public static boolean useSmallPunchText(Context context) {
        // Below 320 dp the small size applies, so it never overlaps with the medium range.
        return context.getResources().getConfiguration().screenWidthDp < 320;
    }

    public static List<ScanResult> getScanResults(Context context) {
        // getScanResults, the no-argument isWifiEnabled and getSsid pass straight through;
        // isWifiEnabled uses the app-wide context.
        return scanWifiNetworks(context);
    }

    public static boolean isWifiEnabled() {
        return isWifiEnabled(AppContext.getContext());
    }

    public static String getSsid(WiFiBean wifiBean) {
        return getWifiName(wifiBean);
    }
}
