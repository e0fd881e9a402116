package app.video.player.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放设置弹窗：倍速、清晰度和视频选择，选中后关闭
 */
public class SettingDialog extends Dialog {

    public List<SpeedItem> speedList = new ArrayList<>();
    public List<ClarityItem> clarityList = new ArrayList<>();
    public ClarityItem selectedClarity;
    public List<VideoItem> videoList = new ArrayList<>();
    public Listener listener;
    public LinearLayout contentLayout;

    public SettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        loadSpeeds(context);
        ScrollView scrollView = new ScrollView(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        contentLayout.setPadding(padding, padding, padding, padding);
        contentLayout.setBackgroundColor(0xE6000000);
        scrollView.addView(contentLayout);
        setContentView(scrollView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 倍速选项，与倍速列表控件相同的资源
     */
    private void loadSpeeds(Context context) {
        String[] speedsFloat = context.getResources().getStringArray(R.array.video_speed_float);
        String[] speedsString = context.getResources().getStringArray(R.array.video_speed_string);
        if (speedsFloat.length != speedsString.length) {
            return;
        }
        for (int i = 0; i < speedsFloat.length; i++) {
            speedList.add(new SpeedItem(speedsString[i], Float.parseFloat(speedsFloat[i])));
        }
    }

    public void setClarityList(List<ClarityItem> clarityItems, ClarityItem selected) {
        clarityList.clear();
        if (clarityItems != null) {
            clarityList.addAll(clarityItems);
        }
        selectedClarity = selected;
        refresh();
    }

    public void setVideoList(List<VideoItem> videoItems) {
        videoList.clear();
        if (videoItems != null) {
            videoList.addAll(videoItems);
        }
        refresh();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 重新生成三组选项
     */
    public void refresh() {
        contentLayout.removeAllViews();
        for (final SpeedItem item : speedList) {
            addOption(item.getName(), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSpeedSelected(item);
                    }
                    dismiss();
                }
            });
        }
        for (final ClarityItem item : clarityList) {
            boolean selected = selectedClarity != null && item.getType() != null
                    && item.getType().equals(selectedClarity.getType());
            addOption(item.getClarityString(), selected, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedClarity = item;
                    if (listener != null) {
                        listener.onClaritySelected(item);
                    }
                    dismiss();
                }
            });
        }
        for (final VideoItem item : videoList) {
            addOption(item.getName(), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onVideoSelected(item);
                    }
                    dismiss();
                }
            });
        }
    }

    private void addOption(String text, boolean selected, View.OnClickListener clickListener) {
        TextView option = new TextView(getContext());
        option.setText(text);
        option.setTextSize(14);
        option.setTextColor(selected ? 0xFF0099FF : Color.WHITE);
        option.setPadding(0, dp(8), 0, dp(8));
        option.setOnClickListener(clickListener);
        contentLayout.addView(option);
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface Listener {

        void onSpeedSelected(SpeedItem item);

        void onClaritySelected(ClarityItem item);

        void onVideoSelected(VideoItem item);
    }
}
