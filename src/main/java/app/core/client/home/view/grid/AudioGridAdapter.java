package app.core.client.home.view.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.List;

/**
 * Grid cells of subscribed audio channels: the channel's cover and name with a play button that
 * shows whether the channel is the one playing. A tap on the button hands the channel to the grid
 * screen's {@link BaseResourceGridActivity#onChannelSelected}.
 */
public class AudioGridAdapter extends RssGridAdapter {

    public String playingUuid;
    public boolean playing;

    public AudioGridAdapter(Context context, List<IResourceInfo> resources) {
        super(context, resources);
    }

    public void setPlayingUuid(String playingUuid) {
        this.playingUuid = playingUuid;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_audio_grid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        IResourceInfo resource = getItem(position);
        ImageView playView = view.findViewById(R.id.ivPlay);
        if (resource instanceof RssChannelInfo) {
            final RssChannelInfo channel = (RssChannelInfo) resource;
            boolean current = playingUuid != null && playingUuid.equals(channel.getUuid());
            playView.setImageResource(current && playing ? R.drawable.rk_pause : R.drawable.rk_play);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseResourceGridActivity) context).onChannelSelected(channel);
                }
            });
        }
        return view;
    }
}
