/*
 * Shows a two-grid picker: video lines grouped by line name in one three-column grid and the
 * chosen line's clarities in another. setVideoData groups the beans into lineMap, then preselects
 * a line from the network type saved for the current account: 1 picks the first name containing
 * "本校", 2 the first containing "公网", otherwise the first line. Picking a line rebuilds the clarity
 * grid and, if a clarity stays selected, saves that entry's network type and notifies the
 * listener. Picking a clarity notifies the listener with the entry for the current line. Both
 * handlers read lineMap, and the two adapters' selections together identify the current
 * VideoLineBean.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.study.account.AccountManager;

import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.common.mobile.player.course.GridSpacingDecoration;
import app.common.mobile.player.course.VideoLineAdapter;
import app.clipboard.PrefsHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineAndClarityView extends RelativeLayout {

    /**
     * Line name to (clarity px to bean); LinkedHashMap keeps the grids in input order, and
     * setVideoData merges into it without clearing.
     */
    public Map<String, Map<String, VideoLineBean>> lineMap;

    public RecyclerView lineRecycler;
    public RecyclerView clarityRecycler;

    public VideoLineAdapter lineAdapter;
    public VideoLineAdapter clarityAdapter;

    public OnChangeVideoLineListener lineChangeListener;

    public LineAndClarityView(Context context) {
        this(context, null);
    }

    public LineAndClarityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineAndClarityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineMap = new LinkedHashMap<>();
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_course_video_line_clarity, this);
        lineRecycler = (RecyclerView) findViewById(R.id.rv_video_line);
        lineRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        // One decoration instance is shared by both three-column grids so they get the same
        // spacing.
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(
                3,
                DisplayUtils.dpToPx(getContext(), 16),
                DisplayUtils.dpToPx(getContext(), 14),
                false);
        lineRecycler.addItemDecoration(spacingDecoration);

        clarityRecycler = (RecyclerView) findViewById(R.id.rv_clarity);
        clarityRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        clarityRecycler.addItemDecoration(spacingDecoration);
        lineAdapter = new VideoLineAdapter(getContext());
        lineAdapter.setOnItemSelectedListener(new VideoLineAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectedItem) {
    //清晰度选择列表更新
                ArrayList<String> clarityNames = new ArrayList<>(lineMap.get(selectedItem).keySet());
                clarityAdapter.setData(clarityNames);
    //获取当前ClarityName
                String clarity = clarityAdapter.getSelectedItem();
                if (clarity != null) {
                    // 选择了清晰度之后
                    Map<String, VideoLineBean> clarityBeanMap = lineMap.get(selectedItem);
                    VideoLineBean videoLineBean = null;
                    if (clarityBeanMap != null) {
                        videoLineBean = clarityBeanMap.get(clarity);
                    }
                    if (clarityBeanMap != null && lineChangeListener != null) {
                        // Saved in a per-account prefs file (prefix plus puid) so the next
                        // setVideoData preselects a line of the same network type; nothing is
                        // saved when no listener is set.
                        PrefsHelper.getPrefs(getContext(), PREF_NAME_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid())
                                .edit()
                                .putInt(DEFAULT_LINE_KEY, lineMap.get(selectedItem).get(clarity).getNetworkType())
                                .apply();
                        lineChangeListener.onVideoLineChanged(videoLineBean);
                    }
                }
            }
        });

        lineRecycler.setAdapter(lineAdapter);

        clarityAdapter = new VideoLineAdapter(getContext());
        clarityAdapter.setOnItemSelectedListener(new VideoLineAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectedItem) {
                // The clarity is looked up under the currently selected line; nothing fires if no
                // line is selected.
                String line = lineAdapter.getSelectedItem();
                if (line != null) {
                    Map<String, VideoLineBean> clarityBeanMap = lineMap.get(line);
                    VideoLineBean videoLineBean = null;
                    if (clarityBeanMap != null) {
                        videoLineBean = clarityBeanMap.get(selectedItem);
                    }
                    if (clarityBeanMap != null && lineChangeListener != null) {
                        lineChangeListener.onVideoLineChanged(videoLineBean);
                    }
                }
            }
        });
        clarityRecycler.setAdapter(clarityAdapter);
    }

    /**
     * Later beans with the same line and px overwrite earlier ones. Example: (A,720), (A,1080),
     * (B,720) give {A: {720, 1080}, B: {720}}.
     */
    private Map<String, Map<String, VideoLineBean>> groupByLine(List<VideoLineBean> lineBeans) {
        Map<String, Map<String, VideoLineBean>> groupedMap = new LinkedHashMap<>();
        if (lineBeans == null || lineBeans.size() == 0) {
            return groupedMap;
        }
        for (VideoLineBean bean : lineBeans) {
            if (groupedMap.containsKey(bean.getLine())) {
                Map<String, VideoLineBean> lineBeanMap = groupedMap.get(bean.getLine());
                lineBeanMap.put(bean.getPx(), bean);
            } else {
                Map<String, VideoLineBean> lineBeanMap = new LinkedHashMap<>();
                lineBeanMap.put(bean.getPx(), bean);
                groupedMap.put(bean.getLine(), lineBeanMap);
            }
        }
        return groupedMap;
    }

    public void setVideoData(CourseVideo video) {
        if (video == null) {
            return;
        }
        List<VideoLineBean> lineBeans = video.getVideoLines();
        if (lineBeans == null || lineBeans.isEmpty()) {
            return;
        }

        Map<String, Map<String, VideoLineBean>> map = groupByLine(lineBeans);
        if (map != null) {
            lineMap.putAll(map);
        }

        List<String> lineList = new ArrayList<>(map.keySet());

        // -1 is the default when no network type has been saved, which falls back to the first
        // line.
        int defaultLineValue = -1;
        SharedPreferences preferences = PrefsHelper.getPrefs(getContext(), PREF_NAME_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid());
        defaultLineValue = preferences.getInt(DEFAULT_LINE_KEY, -1);


        int checkedLineIndex = 0;
        String checkedLineName = lineList.get(checkedLineIndex);
        // Stops at the first line name matching the saved type; with no match, index 0 and the
        // first line stay selected.
        for (String lineName : lineList) {
            if (defaultLineValue == 1 && StringUtils2.isNotEmpty(lineName) && lineName.contains("本校")) {
                checkedLineIndex = lineList.indexOf(lineName);
                checkedLineName = lineName;
                break;
            }
            if (defaultLineValue == 2 && StringUtils2.isNotEmpty(lineName) && lineName.contains("公网")) {
                checkedLineIndex = lineList.indexOf(lineName);
                checkedLineName = lineName;
                break;
            }
        }
        if (checkedLineIndex > lineList.size()) {
            checkedLineIndex = 0;
        }

        // Only the clarity list is set here, with no clarity explicitly selected.
        ArrayList<String> clarityNames = new ArrayList<>(map.get(checkedLineName).keySet());
        lineAdapter.setDataAndSelect(lineList, checkedLineIndex);
        clarityAdapter.setData(clarityNames);
    }

    private int pickLineIndex(int r, int v) {
        int k = v > r ? v : r;
        int lineIndex;
        if (k <= 1) {
            lineIndex = 1;
        } else if (k > 1 && k <= 2) {
            lineIndex = 2;
        } else {
            lineIndex = 3;
        }
        return lineIndex;
    }

    public void setOnChangeVideoLineListener(OnChangeVideoLineListener listener) {
        this.lineChangeListener = listener;
    }

    /**
     * Returns null when the selected line or clarity has no entry in lineMap.
     */
    public VideoLineBean getCurrentClarity() {
        if (lineMap == null) {
            return null;
        }
        String line = lineAdapter.getSelectedItem();
        String clarity = clarityAdapter.getSelectedItem();
        Map<String, VideoLineBean> clarityBeanMap = lineMap.get(line);
        VideoLineBean videoLineBean = null;
        if (clarityBeanMap != null) {
            videoLineBean = clarityBeanMap.get(clarity);
        }
        return videoLineBean;
    }

    /**
     * Skips when the position is unchanged; unlike setSelectClarityPosition, this method itself
     * does not call notifyDataSetChanged.
     */
    public void setCurrentClarity(int clarity) {
        if (clarity == clarityAdapter.getSelectedPosition()) {
            return;
        }
        clarityAdapter.setSelectedPosition(clarity);
    }

    public void setCurrentLine(int line) {
        if (line == lineAdapter.getSelectedPosition()) {
            return;
        }
        lineAdapter.setSelectedPosition(line);
    }

    public interface OnChangeVideoLineListener {
        void onVideoLineChanged(VideoLineBean videoLineBean);
    }

    public void setSelectClarityPosition(int clarityPosition) {
        // notifyDataSetChanged redraws the grid so the new selection shows.
        clarityAdapter.setSelectedPosition(clarityPosition);
        clarityAdapter.notifyDataSetChanged();
    }

    public void setSelectLinePosition(int selectLinePosition) {
        lineAdapter.setSelectedPosition(selectLinePosition);
        lineAdapter.notifyDataSetChanged();
    }

    public int getSelectClarityPosition() {
        return clarityAdapter.getSelectedPosition();
    }

    public int getSelectLinePosition() {
        return lineAdapter.getSelectedPosition();
    }

    /**
     * The prefs file name is this prefix plus the account's puid; DEFAULT_LINE_KEY holds the saved
     * network type.
     */
    public static final String PREF_NAME_PREFIX = "course_player_";
    public static final String DEFAULT_LINE_KEY = "default_line";
}
