package d.g.w.screencast;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

import java.util.List;

/**
 * 推屏发起
 * Asks the screen-capture permission, then hands the grant and the push settings to
 * FloatWindowManager, whose float view starts the capture and sends the start command.
 */
public class ScreenShareLauncher {

    public static final int REQUEST_CAPTURE = 0x3e9;
    public static final String FRAGMENT_TAG = "screen_capture_request";

    /**
     * Start commands of PushController: 10 shares to the teacher, 21 is the student show. Their
     * stop counterparts (11, 22) are sent by StudentShowFloatView.
     */
    public static final int COMMAND_TEACHER_SHARE = 10;
    public static final int COMMAND_STUDENT_SHOW = 21;

    public final Context context;
    public final AttShareTeacherScreenData data;
    public final int status;

    public ScreenShareLauncher(Context context, AttShareTeacherScreenData data, int status) {
        this.context = context;
        this.data = data;
        this.status = status;
    }

    public void start() {
        PushParams params = new PushParams();
        params.setIp(firstIp(data.getTeacherip()));
        params.setPort(data.getRtspport());
        params.setClassId(data.getClassId());
        params.setCourseId(data.getCourseId());
        params.setCommand(commandFor(data.getScreenShareType(), status));
        requestCapture(context, params);
    }

    /**
     * A status other than -1 is the command itself; -1 picks the start command of the share type.
     */
    public static int commandFor(int screenShareType, int status) {
        if (status != -1) {
            return status;
        }
        return screenShareType == AttShareTeacherScreenData.STUDENT_SHOW ? COMMAND_STUDENT_SHOW : COMMAND_TEACHER_SHARE;
    }

    public static String firstIp(List<String> ips) {
        return ips == null || ips.isEmpty() ? null : ips.get(0);
    }

    /**
     * Stops the running share when it belongs to the class and course of the stop message; the
     * float view sends the stop command while it is removed.
     */
    public static void stopScreenShare(Context context, int screenShareType, String classId, String courseId) {
        FloatWindowManager manager = FloatWindowManager.getInstance(context);
        PushParams params = manager.getPushParams();
        if (params != null && classId.equals(params.getClassId()) && courseId.equals(params.getCourseId())
                && params.getCommand() == commandFor(screenShareType, -1)) {
            manager.removeFloatView();
        }
    }

    /**
     * The system dialog needs an activity to answer to, so a headless fragment is added to the
     * caller's activity to start it and receive the grant.
     */
    public static void requestCapture(Context context, PushParams params) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        CaptureFragment fragment = new CaptureFragment();
        fragment.params = params;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class CaptureFragment extends Fragment {

        public PushParams params;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MediaProjectionManager manager = (MediaProjectionManager) getActivity()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }

        /**
         * A refused grant ends here; a granted one goes to the float window with its result code.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && data != null && params != null) {
                Context appContext = getActivity().getApplicationContext();
                FloatWindowManager.getInstance(appContext).showFloatView(appContext, data, resultCode, params);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
