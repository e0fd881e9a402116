package app.main.feature.opencourse.ui;

import android.os.Bundle;

import app.api.ApiUrls;
import opencourse.ui.CourseListFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The open courses whose names match a search keyword.
 */
public class OpenCourseFragment extends CourseListFragment {

    /**
     * Courses matching a keyword: keyword, page, page size (path inferred from video-catas and
     * video-recoms on the same host).
     */
    public static String videoSearchUrl = ApiUrls.url("video-search", null) + "?keyword=%s&page=%d&pageSize=%d";

    public static OpenCourseFragment newInstance(String keyword, int page) {
        OpenCourseFragment fragment = new OpenCourseFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATE_ID, keyword);
        args.putInt(KEY_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    public void search(String keyword, int page) {
        loadCourses(keyword, page);
    }

    @Override
    public String buildUrl(String keyword, int page) {
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format(videoSearchUrl, keyword, page, PAGE_SIZE);
    }
}
