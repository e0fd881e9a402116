package app.image3;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Tells whether the phone line is in use.
 */
public class PhoneStateUtils {

    /**
     * True while a phone call rings or goes on.
     */
    public static boolean isPhoneBusy(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }
}
