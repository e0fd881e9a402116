package lib.mobile.app.rss.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;

import java.io.File;
import java.util.List;

import app.common.file.PathUtils;

/**
 * Lists a channel's articles (or the user's favorite articles): title, source and date, with the
 * cover once it is downloaded. A tapped row goes to the listener.
 */
public class RssChannelAdapter extends BaseAdapter {

    public interface ChannelItemListener {
        void onChannelItemClick(RssChannelItemInfo channelItem, int position);
    }

    private final Context context;
    private final List<RssChannelItemInfo> items;
    private ChannelItemListener listener;
    private boolean favorite;

    public RssChannelAdapter(Context context, List<RssChannelItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * True when the rows are favorites; their source line then names where they came from.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setListener(ChannelItemListener listener) {
        this.listener = listener;
    }

    public void addItem(RssChannelItemInfo item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RssChannelItemInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rss_channel_item_row, parent, false);
        }
        final RssChannelItemInfo item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_rss_item_title)).setText(item.getTitle());
        String source = favorite ? item.getSource() : item.getPubDate();
        ((TextView) convertView.findViewById(R.id.tv_rss_item_source)).setText(source == null ? "" : source);
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_rss_item_cover);
        String path = item.getId() == null ? null : PathUtils.getCoverPath(item.getId());
        if (path != null && new File(path).exists()) {
            cover.setImageBitmap(BitmapFactory.decodeFile(path));
            cover.setVisibility(View.VISIBLE);
        } else {
            cover.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChannelItemClick(item, position);
                }
            }
        });
        return convertView;
    }
}
