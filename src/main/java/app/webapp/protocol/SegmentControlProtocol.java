/*
 * Handles CLIENT_SEGMENT_CONTROL by parsing a JSON list of segments and showing them as tabs in
 * the page's toolbar. Choosing a tab runs that segment's option through the WebClient.
 * onViewCreated must have found the toolbar before loadContent; otherwise parsing still happens
 * but no tabs are shown. The adapter reads segments and defaultIndex live, so later loads replace
 * what the tabs display.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.Segment;
import com.elnoren.mobile.webapp.ui.toolbar.WebTitleTabView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.ocr.R;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议名称：CLIENT_SEGMENT_CONTROL
 */
@Protocol(name = "CLIENT_SEGMENT_CONTROL")
public class SegmentControlProtocol extends BaseProtocol {
    public List<Segment> segments = new ArrayList<>();
    public int defaultIndex;

    public WebTitleTabView tabView;
    public WebToolbar toolbar;

    public SegmentControlProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // A view without this id leaves toolbar null, which makes buildTabView do nothing.
        toolbar = (WebToolbar) view.findViewById(R.id.title);
    }

    @Override
    public void loadContent(String data) {
        parseSegments(data);
        buildTabView();
    }

    /**
     * Clears first, so each load replaces the list, while null data keeps the previous list and
     * defaultIndex. A missing segments array or a non-object element throws into the catch,
     * leaving only the entries parsed before it. defaultIndex falls back to 0 when absent, and
     * each segment's index is its array position.
     */
    private void parseSegments(String data) {
        if (data != null) {
            try {
                segments.clear();

                JSONObject jsonObject = new JSONObject(data);
                defaultIndex = jsonObject.optInt("defaultIndex");
                JSONArray jsonArray = jsonObject.optJSONArray("segments");
                //用于储存option以及对应的title
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    Segment segment = new Segment();
                    segment.setTitle(object.optString("title"));
                    segment.setOption(object.optString("option"));
                    segment.setIndex(i);
                    segments.add(segment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The tab view is created once and reused, but it is added to the toolbar on every call.
     * Titles and clicks index straight into segments by position, and getCheckedIndex returns
     * defaultIndex as parsed.
     */
    private void buildTabView() {
        if (toolbar != null) {
            if (tabView == null) {
                tabView = new WebTitleTabView(activity);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            toolbar.addTitleView(tabView, params);

            tabView.setAdapter(new WebTitleTabView.TabAdapter() {
                @Override
                public int getCount() {
                    return segments == null ? 0 : segments.size();
                }

                @Override
                public int getCheckedIndex() {
                    return defaultIndex;
                }

                @Override
                public String getTitle(int position) {
                    return segments.get(position).getTitle();
                }

                @Override
                public void setCheckedIndex(int index) {
                    client.runOption(segments.get(index).getOption());
                }
            });
            tabView.refreshTabs();
        }
    }

}
