/*
 * Works out whether a bottom virtual navigation bar is showing and how tall it is.
 * isNavigationBarShown picks a settings key by ROM and brand, reads it from the settings table
 * that suits the API level and brand, and trusts that value only when hasNavigationBarSdk21 sees a
 * tall screen; otherwise it compares the real display size with the usable size. navBarChecked is
 * shared process-wide state that only ever moves from false to true. hasNoHardwareKeys and
 * hasNavigationBarConfig are separate checks that isNavigationBarShown does not call.
 */
package app.punch.quick;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 检测虚拟导航键
 */
public class NavigationBarUtils {
    /**
     * Setting names chosen by isNavigationBarShown; a stored value of 1 under the chosen name is
     * read as the bar being hidden.
     */
    public static final String SETTING_FORCE_FSG = "force_fsg_nav_bar";
    public static final String SETTING_NAV_MIN = "navigationbar_is_min";
    public static final String SETTING_GESTURE_ON = "navigation_gesture_on";
    public static final String SETTING_NAV_MIN_ALT = "navigationbar_is_min";
    public static final String SETTING_HIDE_BAR = "navigationbar_hide_bar_enabled";


    /**
     * 判断底部是否显示（虚拟导航）。
     *
     * @param activity The activity associated with this window.
     * @return 是/否显示
     */
    public static boolean isNavigationBarShown(Activity activity) {
        boolean isShown;
        int value;
        String brand = Build.BRAND;
        String navigation;
        // The checks run in order and the first match wins, so a ROM match beats the Samsung brand
        // test; any other device falls back to SETTING_NAV_MIN.
        if (RomUtils.isMiuiRom()) {
            navigation = NavigationBarUtils.SETTING_FORCE_FSG;
        } else if (RomUtils.isFlymeRom()) {
            navigation = NavigationBarUtils.SETTING_NAV_MIN;
        } else if (RomUtils.isEmuiRom() || RomUtils.isColorOsRom()) {
            navigation = NavigationBarUtils.SETTING_GESTURE_ON;
        } else if ("SAMSUNG".equalsIgnoreCase(brand)) {
            navigation = NavigationBarUtils.SETTING_HIDE_BAR;
        } else {
            navigation = NavigationBarUtils.SETTING_NAV_MIN;
        }
        try {
            // Before Lollipop the System table is read; from Lollipop on, vivo and OPPO read
            // Secure and every other brand reads Global. A missing key yields 0, which counts as
            // shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                value = Settings.System.getInt(activity.getContentResolver(), navigation, 0);
            } else {
                if (brand.equalsIgnoreCase("VIVO") || brand.equalsIgnoreCase("OPPO")) {
                    value = Settings.Secure.getInt(activity.getContentResolver(), navigation, 0);
                } else {
                    value = Settings.Global.getInt(activity.getContentResolver(), navigation, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure leaves -1, which is not 1, so the bar is then reported as shown
            // whenever the tall-screen check passes.
            value = -1;
        }

        // For example, a 1080x2340 screen has a ratio of about 2.17, which is at least 1.97, so
        // the setting decides: 1 means hidden, while 0 or -1 means shown. A 1080x1920 screen
        // (ratio 1.78) falls through to the metrics comparison.
        if (hasNavigationBarSdk21(activity)) {
            isShown = (value != 1);
        } else {
            isShown = hasNavigationBarByMetrics(activity);
        }
        return isShown;
    }

    /**
     * Reports a bar when the usable area is smaller than the real display in either dimension;
     * e.g. real 1080x2400 against usable 1080x2274 gives a height gap of 126, so true. Below
     * JELLY_BEAN_MR1 the real metrics are never filled in.
     */
    public static boolean hasNavigationBarByMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realDisplayMetrics);
        }
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * 获取虚拟导航栏高度
     *
     * @param context 上下文
     * @return 导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework dimension by name; an id of 0 means it is absent and yields 0,
        // otherwise the size comes back in pixels for this device's density.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * Latched flag: once a tall screen sets it, it stays true for the rest of the process and is
     * also returned when no WindowManager is available.
     */
    public static volatile boolean navBarChecked;

    /**
     * Returns whether the longer screen side divided by the shorter is at least 1.97, using the
     * real size; below Lollipop it is always false.
     */
    public static boolean hasNavigationBarSdk21(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return navBarChecked;
        }
        Display display = windowManager.getDefaultDisplay();

        Point realSize = new Point();
        display.getRealSize(realSize);

        float max, min;
        // Sorting the two sides makes the ratio the same in portrait and landscape.
        if (realSize.x < realSize.y) {
            max = realSize.y;
            min = realSize.x;
        } else {
            max = realSize.x;
            min = realSize.y;
        }

        if (max / min >= 1.97f) {
            navBarChecked = true;
        }

        return navBarChecked;
    }

    /**
     * 方法一，检查设备是否没有菜单键和返回键
     *
     * @return whether or not the device has any hardware keys available
     */
    public boolean hasNoHardwareKeys(Context context) {

        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // True only when neither a permanent menu key nor a back key is reported.
        boolean hasNoHardwareKeys = !hasMenuKey && !hasBackKey;

        return hasNoHardwareKeys;
    }

    /**
     * 方法二，根据系统配置判断是否有导航栏
     *
     * @param context
     * @return
     */
    @TargetApi(14)
    public static boolean hasNavigationBarConfig(Context context) {

        Resources res = context.getResources();
        // A resource id of 0 means the framework bool is missing, so the method falls back to the
        // menu-key test.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getSystemProperty();
            // The property overrides the config: "1" forces no bar, "0" forces a bar, and anything
            // else, including null, keeps the config value.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * @return null or 0 or 1
     */
    public static String getSystemProperty() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Calls the non-public SystemProperties.get(String) through reflection; before
                // KitKat, or when any step throws, null is returned, which callers treat as no
                // override.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                return (String) m.invoke(null, "qemu.hw.mainkeys");
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
