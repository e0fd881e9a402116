/*
 * Asks the app-ops service whether op 24 is allowed for the calling uid and this package by
 * looking up checkOp(int, int, String) through reflection and invoking it. Only a MODE_ALLOWED
 * answer yields true. A missing service, a failed lookup or any exception yields false.
 */
package app.chat.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

/**
 * Checks through reflection on AppOpsManager#checkOp whether app op 24 is allowed
 * for the calling uid and this package.
 */
public class AppOpsChecker {
    public  static boolean isSystemAlertWindowAllowed(Context context) {
        boolean result = false;
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            // getMethod throws NoSuchMethodException when no such method exists. The catch below
            // absorbs it, and result stays false.
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            Object[] arrayOfObject = new Object[3];
            // op code 24: system alert window
            arrayOfObject[0] = 24;
            // Outside an incoming binder call, getCallingUid returns this process's own uid.
            arrayOfObject[1] = Binder.getCallingUid();
            arrayOfObject[2] = context.getPackageName();
            int m = (Integer) method.invoke(object, arrayOfObject);
            // Any other mode, such as ignored, errored or default, leaves result false.
            if (m == AppOpsManager.MODE_ALLOWED) {
                result = true;
            }
        } catch (Exception ignore) {

        }
        return result;
    }
}
