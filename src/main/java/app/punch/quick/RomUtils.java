package app.punch.quick;

import android.os.Build;

/**
 * Tells the phone maker's system (MIUI, Flyme, EMUI, ColorOS) from the build's brand and
 * manufacturer, for the maker-specific navigation bar settings in NavigationBarUtils.
 */
public class RomUtils {

    public static boolean isMiuiRom() {
        return isMaker("xiaomi") || isMaker("redmi");
    }

    public static boolean isFlymeRom() {
        return isMaker("meizu") || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }

    public static boolean isEmuiRom() {
        return isMaker("huawei") || isMaker("honor");
    }

    public static boolean isColorOsRom() {
        return isMaker("oppo") || isMaker("realme") || isMaker("oneplus");
    }

    private static boolean isMaker(String name) {
        return name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
