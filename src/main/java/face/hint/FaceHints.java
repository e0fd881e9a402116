/*
 * Maps a face-check result code to a localized hint string, read through the application context
 * that AppLifecycleManager returns. Only the no-face, multiple-faces and move-into-circle codes
 * have text; any other code, including CODE_OK, CODE_FAILED and CODE_TIMEOUT, yields an empty
 * string.
 */
package face.hint;

import android.content.Context;

import com.elnoren.facedetection.R;

import app.base.lifecycle.AppLifecycleManager;

public class FaceHints {

    /**
     * Hint codes sit in the 1000 range, while the failure and timeout codes start at 2000.
     */
    public static final int CODE_OK               = 1000;
    public static final int CODE_NO_FACE          = 1001;
    public static final int CODE_MULTIPLE_FACES   = 1002;
    public static final int CODE_MOVE_INTO_CIRCLE = 1003;
    public static final int CODE_FAILED           = 2000;
    public static final int CODE_TIMEOUT          = 2001;

    public static String getHintMessage(int code) {
        Context context = AppLifecycleManager.getInstance().getApplication();
        switch (code) {
            case CODE_NO_FACE:
                return context.getString(R.string.face_no_face_detected);
            case CODE_MULTIPLE_FACES:
                return context.getString(R.string.face_only_one_person);
            case CODE_MOVE_INTO_CIRCLE:
                return context.getString(R.string.face_move_face_into_circle);
            default:
                return "";
        }
    }
}
