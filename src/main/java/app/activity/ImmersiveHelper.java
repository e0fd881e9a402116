/*
 * Holds two empty hooks: a static setImmersive and an instance reset.
 */
package app.activity;

import android.app.Activity;

public class ImmersiveHelper {

    public static void setImmersive(Activity activity) {
    }

    public void reset() {
        // ignore
    }
}
