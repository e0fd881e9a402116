package app.curriculum.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.curriculum.CourseScheduleManager;

/**
 * The course schedule (课表), opened through ActivityLauncher. It shows the schedule page that
 * CourseScheduleManager keeps (downloaded or from the assets), with the "kebiao_role" argument
 * (the viewer's role in the course) passed to the page as the role parameter.
 */
public class CurriculumActivity extends Fragment {

    public static final String ARG_ROLE = "kebiao_role";

    public int role;
    public WebAppViewerFragment webFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_curriculum, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        role = args != null ? args.getInt(ARG_ROLE) : 0;
        if (savedInstanceState == null) {
            String url = CourseScheduleManager.getInstance(getContext()).getHtmlUrl();
            WebViewerParams params = new WebViewerParams();
            params.setUrl(Uri.parse(url).buildUpon().appendQueryParameter("role", String.valueOf(role)).build().toString());
            params.setToolbarType(0);
            params.setUseClientTool(0);
            webFragment = WebAppViewerFragment.newInstance(params);
            getChildFragmentManager().beginTransaction().replace(R.id.flCurriculum, webFragment).commit();
        }
    }
}
