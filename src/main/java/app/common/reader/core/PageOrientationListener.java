package app.common.reader.core;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells the reader when the device is turned between portrait (1) and landscape (0). Angles within
 * 45 degrees of upright or upside down count as portrait.
 */
public class PageOrientationListener extends OrientationEventListener {

    public interface OrientationCallback {
        void onOrientationChanged(int ori);
    }

    private OrientationCallback callback;
    private int lastOrientation = -1;

    public PageOrientationListener(Context context) {
        super(context);
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        int orientation = (degrees < 45 || degrees >= 315 || (degrees >= 135 && degrees < 225)) ? 1 : 0;
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            if (callback != null) {
                callback.onOrientationChanged(orientation);
            }
        }
    }
}
