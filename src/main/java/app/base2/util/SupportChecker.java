package app.base2.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Tells whether the device comes from a maker whose own push channel the app registers with
 * (Xiaomi, Huawei, Meizu, OPPO, vivo).
 */
public class SupportChecker {

    private static final String[] MAKERS = {"xiaomi", "redmi", "huawei", "honor", "meizu", "oppo", "realme", "oneplus", "vivo"};

    public static boolean isSupported(Context context) {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        for (String m : MAKERS) {
            if (maker.contains(m)) {
                return true;
            }
        }
        return false;
    }
}
