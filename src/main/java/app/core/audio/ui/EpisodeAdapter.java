package app.core.audio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.video.database.SSVideoPlayListBean;

import java.util.List;

/**
 * 剧集列表：每格显示集数，正在播放的一集选中
 */
public class EpisodeAdapter extends BaseAdapter {

    public Context context;
    public List<SSVideoPlayListBean> episodes;
    public int selectedPosition = -1;
    public EpisodeSelectListener listener;

    public EpisodeAdapter(Context context, List<SSVideoPlayListBean> episodes) {
        this.context = context;
        this.episodes = episodes;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnEpisodeSelectListener(EpisodeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return episodes == null ? 0 : episodes.size();
    }

    @Override
    public SSVideoPlayListBean getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_audio_episode, parent, false);
        }
        TextView numberView = (TextView) convertView.findViewById(R.id.tv_episode);
        numberView.setText(String.valueOf(getItem(position).getEpisode()));
        numberView.setSelected(position == selectedPosition);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves only when the listener took the episode.
                if (listener != null && listener.onEpisodeSelected(position)) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    public interface EpisodeSelectListener {
        boolean onEpisodeSelected(int position);
    }
}
