package editor.html;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.config.ApiHosts;

/**
 * The page of a course activity (task) in the web container, opened through ActivityLauncher
 * (a Fragment despite its name). Mode 0 creates an activity for courseId/classId, mode 1 opens
 * activity aid (from 1: the answer of student stuId, with groupActive), mode 3 forwards into the
 * course; editType picks what is edited. The page finishes the host with RESULT_OK through the
 * web protocols when it is done.
 */
public class ChatCourseDetailActivity extends WebAppViewerFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getParcelable(ARG_PARAMS) == null) {
            params = new WebViewerParams();
            params.setUrl(detailUrl(args));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Inferred path (not in the tree): the task pages live under widget/renwu on the mobile
     * learn host; the arguments of the callers go into the query unchanged.
     */
    public static String detailUrl(Bundle args) {
        return String.format(ApiHosts.mobileLearnHost
                        + "widget/renwu/chatCourseDetail?mode=%d&from=%d&aid=%s&courseId=%s&classId=%s"
                        + "&stuId=%s&editType=%d&groupActive=%d",
                args.getInt("mode"), args.getInt("from"), args.getString("aid", ""),
                args.getString("courseId", ""), args.getString("classId", ""), args.getString("stuId", ""),
                args.getInt("editType"), args.getInt("groupActive"));
    }
}
