/*
 * Shows the details of one recommended course: title, college, lecturer, period, summary and, when
 * a large cover URL is present, a tappable cover. newInstance puts the course info into the
 * arguments, and onActivityCreated reads it back after onCreateView has bound the text views and
 * play button. Both the play button and a tap on the cover start SsvideoPlayerActivity with the
 * same extras keys, but the cover's child fragment copies more of the course info into the series
 * it passes. Lifecycle overrides wrap their super calls in instrumentation session calls.
 */
package opencourse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base2.util.StringUtils2;
import app.cache.store.Logger2;
import app.api.ApiUrls2;
import app.fragment.base.CoverFragment;

@NBSInstrumented
public class RecommendDetailFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = RecommendDetailFragment.class.getSimpleName();

    /**
     * Key for the course info, used in this fragment's arguments and again in the cover fragment's
     * arguments.
     */
    public static final String KEY_RECOMMEND_INFO = "recommendInfo";

    public TextView titleView;
    public TextView collegeView;
    public TextView lecturerView;
    public TextView periodView;
    public TextView summaryView;
    public Button playButton;

    /**
     * 推荐课程信息
     */
    public OpenCourseRecommendInfo recommendInfo;

    public NBSTraceUnit traceUnit;

    /**
     * Adds the cover fragment into R.id.flPicture, tagged with its URL; an empty or null URL
     * leaves that area empty.
     */
    private void showPicture(String baseURL) {
        if (!StringUtils2.isEmpty(baseURL)) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // The returned fragment must already carry an arguments bundle from
            // CoverFragment.newInstance, because the next line adds the course info to it without
            // a null check; the cover fragment reads the info back when tapped.
            Fragment fragment = CoverFragment.newInstance(new CoverPlayFragment(), baseURL);
            fragment.getArguments().putParcelable(KEY_RECOMMEND_INFO, recommendInfo);
            // commit() schedules the transaction rather than running it at once, so the cover is
            // attached slightly later.
            fragmentManager.beginTransaction().add(R.id.flPicture, fragment, baseURL).commit();
            Logger2.getLogger().d(TAG, "showPicture");
        }
    }

    /**
     * Use this instead of the constructor: onActivityCreated reads the course info from the
     * arguments and cannot work without it.
     */
    public static Fragment newInstance(OpenCourseRecommendInfo openCourseRecommendInfo) {
        Fragment fragment = new RecommendDetailFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putParcelable(KEY_RECOMMEND_INFO, openCourseRecommendInfo);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    /**
     * 播放当前视频
     */
    private void playVideo() {
        // 构造系列视频回放
        VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
        // The numeric video id becomes the series id string, e.g. 42 becomes "42"; the URL below
        // is formatted from the same id.
        videoSeriesInfo.setSerid("" + recommendInfo.getVideoid());
        videoSeriesInfo.setTitle(recommendInfo.getVideoname());
        // 播放视频
        Intent intent = new Intent();
        intent.setClass(getActivity(), SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", videoSeriesInfo);
        // These extras keys and values match what PlayRecordFragment and the cover fragment send,
        // so the player gets the same shape of request from each entry point.
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putInt("moduleId", 1);
        bundle.putString("from", "opencource");
        String videoListUrl = String.format(ApiUrls2.videoVoUrl, recommendInfo.getVideoid());
        bundle.putString("videoListUrl", videoListUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        // Reads back what newInstance stored; the views were bound in onCreateView, which runs
        // before this method.
        recommendInfo = extras.getParcelable(KEY_RECOMMEND_INFO);
        // recommendInfo has to be set before this call, because showPicture copies it into the
        // cover fragment's arguments.
        showPicture(recommendInfo.getVideobigcover());
        titleView.setText(recommendInfo.getVideoname());
        collegeView.setText("学校：" + recommendInfo.getCollege());
        lecturerView.setText("讲师：" + recommendInfo.getLecturer());
        periodView.setText("讲时：" + recommendInfo.getPeriod());
        summaryView.setText("简介：" + recommendInfo.getSummary());
        // The click listener is set last, so a tap cannot reach playVideo before recommendInfo is
        // loaded.
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is bracketed by instrumentation enter and exit calls around playVideo.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        playVideo();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(RecommendDetailFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment", container);
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.opencourse_recommend_detail, container, false);
        titleView = (TextView) view.findViewById(R.id.tvRecommendTitle);
        collegeView = (TextView) view.findViewById(R.id.tvCollegeContent);
        lecturerView = (TextView) view.findViewById(R.id.tvLecturerContent);
        periodView = (TextView) view.findViewById(R.id.tvPeriodContent);
        summaryView = (TextView) view.findViewById(R.id.tvSummaryContent);
        playButton = (Button) view.findViewById(R.id.btnPlay);
        NBSFragmentSession.fragmentOnCreateViewEnd(RecommendDetailFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(RecommendDetailFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(RecommendDetailFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(RecommendDetailFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(RecommendDetailFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(RecommendDetailFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(RecommendDetailFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RecommendDetailFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, RecommendDetailFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @NBSInstrumented
    public static class CoverPlayFragment extends CoverFragment {

        @Override
        public int getLayoutId() {
            return R.layout.fragment_image;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
            Bundle extras = getArguments();
            // Relies on showPicture having put the course info into these arguments under
            // KEY_RECOMMEND_INFO.
            OpenCourseRecommendInfo recommendInfo = extras.getParcelable(KEY_RECOMMEND_INFO);
            int videoid = recommendInfo.getVideoid();
            videoSeriesInfo.setSerid("" + videoid);
            videoSeriesInfo.setTitle(recommendInfo.getVideoname());
            // Unlike playVideo, this path also passes the summary, instructors, lecturer and
            // position to the player.
            videoSeriesInfo.setAbstracts(recommendInfo.getSummary());
            videoSeriesInfo.setSpeakerIntroduction(recommendInfo.getInstructors());
            videoSeriesInfo.setKeySpeaker(recommendInfo.getLecturer());
            videoSeriesInfo.setSpeakerPosition(recommendInfo.getPosition());

            Intent intent = new Intent();
            intent.setClass(getActivity(), SsvideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("SeriesInfo", videoSeriesInfo);
            bundle.putInt("videoType", 1);
            bundle.putBoolean("canTraceAfter", true);
            bundle.putInt("moduleId", 1);
            bundle.putString("from", "opencource");
            String videoListUrl = String.format(ApiUrls2.videoVoUrl, videoid);
            bundle.putString("videoListUrl", videoListUrl);
            intent.putExtras(bundle);
            startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

}
