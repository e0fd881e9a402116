/*
 * Enumerates device cameras through WebRTC enumerators, grouping their names by facing, and maps a
 * signal level onto a 0 to 255 scale. Both camera methods use the Camera2 enumerator when the
 * context reports support and fall back to Camera1 otherwise.
 */
package app.rtc.util;

import android.content.Context;

import com.zalveto.rtcengine.constants.ZalveToRTCEngineCamera;

import java.util.ArrayList;
import java.util.HashMap;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;

public final class CameraUtils {
    public CameraUtils() {
    }

    /**
     * Cameras facing neither back nor front are left out, and a facing with no cameras gets no
     * key, so get on the result can return null; within each list, names keep the enumerator's
     * order.
     */
    public static HashMap<ZalveToRTCEngineCamera, ArrayList<String>> getCameraDevices(Context context) {
        HashMap<ZalveToRTCEngineCamera, ArrayList<String>> result = new HashMap<>();
        CameraEnumerator enumerator;
        if (Camera2Enumerator.isSupported(context)) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator();
        }

        String[] devicesName = enumerator.getDeviceNames();

        for (int i = 0; i < devicesName.length; ++i) {
            String camera = devicesName[i];
            // The back-facing check runs first, so a camera reported as both lands only under
            // BACK.
            if (enumerator.isBackFacing(camera)) {
                if (!result.containsKey(ZalveToRTCEngineCamera.BACK)) {
                    result.put(ZalveToRTCEngineCamera.BACK, new ArrayList<>());
                }

                result.get(ZalveToRTCEngineCamera.BACK).add(camera);
            } else if (enumerator.isFrontFacing(camera)) {
                if (!result.containsKey(ZalveToRTCEngineCamera.FRONT)) {
                    result.put(ZalveToRTCEngineCamera.FRONT, new ArrayList<>());
                }

                result.get(ZalveToRTCEngineCamera.FRONT).add(camera);
            }
        }

        return result;
    }

    /**
     * Returns the raw names from the same enumerator choice, without grouping or filtering.
     */
    public static String[] getDeviceNames2(Context context) {
        CameraEnumerator enumerator;
        if (Camera2Enumerator.isSupported(context)) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator();
        }

        return enumerator.getDeviceNames();
    }

    // Scales a level from the range [-127, 0] to [0, 255].
    public static int normalizeLevel(int level) {
        // Examples: -127 gives 0 here; 0 gives 127*255/127 = 255; -64 gives 63*255/127 =
        // 16065/127, which integer division truncates to 126.
        if (level == -127) {
            level = 0;
        } else {
            level += 127;
            level = level * 255 / 127;
        }

        return level;
    }
}
