package app.core.client.home.view.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.List;

/**
 * Grid cells of subscribed channels: the channel's cover with its name under it.
 */
public class RssGridAdapter extends SubjectGridAdapter {

    public RssGridAdapter(Context context, List<IResourceInfo> resources) {
        super(context, resources);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        IResourceInfo resource = getItem(position);
        if (resource instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) resource;
            ((TextView) view.findViewById(R.id.tvName)).setText(channel.getChannel());
            String cover = channel.getImgUrl() != null ? channel.getImgUrl() : channel.getLogoUrl();
            Glide.with(context).load(cover).into((ImageView) view.findViewById(R.id.ivCover));
        }
        return view;
    }
}
