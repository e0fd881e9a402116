package opencourse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;

import app.api.ApiUrls;
import app.api.ApiUrls2;
import app.async.AsyncCallback;
import course.task.RecommendLoadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The open courses of one category (all of them for an empty category id); a tap plays the
 * course's series.
 */
public class CourseListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String KEY_CATE_ID = "cateId";
    public static final String KEY_PAGE = "page";
    public static final int PAGE_SIZE = 20;

    /**
     * Courses of a category: category id, page, page size (path inferred from video-catas and
     * video-recoms on the same host).
     */
    public static String videoCoursesUrl = ApiUrls.url("video-courses", null) + "?cataId=%s&page=%d&pageSize=%d";

    public ListView listView;
    public ArrayAdapter<String> adapter;
    public List<OpenCourseRecommendInfo> courses = new ArrayList<OpenCourseRecommendInfo>();
    public List<OpenCourseRecommendInfo> loadedCourses = new ArrayList<OpenCourseRecommendInfo>();
    public RecommendLoadTask loadTask;

    public static Fragment newInstance(String cateId, int page) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATE_ID, cateId);
        args.putInt(KEY_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nomal_list_opencourse, container, false);
        listView = (ListView) rootView.findViewById(R.id.lvRecord);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Bundle args = getArguments();
        loadCourses(args == null ? "" : args.getString(KEY_CATE_ID, ""), args == null ? 0 : args.getInt(KEY_PAGE));
    }

    /**
     * Replaces the list with the given page of the category's courses; a running load is cancelled
     * first so its items no longer arrive.
     */
    public void loadCourses(String cateId, int page) {
        if (loadTask != null) {
            loadTask.setCallback(null);
            loadTask.cancel(true);
        }
        loadTask = new RecommendLoadTask();
        loadTask.setCallback(new AsyncCallback() {
            @Override
            public void onPreExecute() {
                synchronized (loadedCourses) {
                    loadedCourses.clear();
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
                // Arrives on the loading thread; shown together in onPostExecute.
                synchronized (loadedCourses) {
                    loadedCourses.add((OpenCourseRecommendInfo) progress);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                if (adapter == null) {
                    return;
                }
                courses.clear();
                adapter.clear();
                synchronized (loadedCourses) {
                    for (OpenCourseRecommendInfo course : loadedCourses) {
                        courses.add(course);
                        adapter.add(course.getVideoname());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        loadTask.executeOnExecutor(new String[]{buildUrl(cateId, page)});
    }

    /**
     * The address of one page of courses for key, here a category id.
     */
    public String buildUrl(String key, int page) {
        return String.format(videoCoursesUrl, key, page, PAGE_SIZE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OpenCourseRecommendInfo course = courses.get(position);
        VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
        videoSeriesInfo.setSerid("" + course.getVideoid());
        videoSeriesInfo.setTitle(course.getVideoname());
        videoSeriesInfo.setAbstracts(course.getSummary());
        videoSeriesInfo.setSpeakerIntroduction(course.getInstructors());
        videoSeriesInfo.setKeySpeaker(course.getLecturer());
        videoSeriesInfo.setSpeakerPosition(course.getPosition());

        Intent intent = new Intent();
        intent.setClass(getActivity(), SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", videoSeriesInfo);
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putInt("moduleId", 1);
        bundle.putString("from", "opencource");
        bundle.putString("videoListUrl", String.format(ApiUrls2.videoVoUrl, course.getVideoid()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.setCallback(null);
            loadTask.cancel(true);
        }
    }
}
