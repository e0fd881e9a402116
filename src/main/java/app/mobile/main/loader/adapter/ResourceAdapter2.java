package app.mobile.main.loader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.io.File;
import java.util.List;

import app.common.file.PathUtils;
import app.main.core.rss.data.ResourceDataManager;

/**
 * Rows of a resource-center list: categories open their sub list, channels and apps carry a
 * button to add them to or remove them from the user's resources.
 */
public class ResourceAdapter2 extends BaseAdapter {

    public interface ResourceAdapterListener {
        void addResource(String area, IResourceInfo resourceInfo, long expiredTime);

        void removeResource(String area, IResourceInfo resourceInfo);
    }

    /** Added resources never expire. */
    public static final long NO_EXPIRY = 0;

    public final Context context;
    public final List<IResourceInfo> items;
    public ResourceDataManager dataManager;
    public ResourceAdapterListener listener;
    /** The category whose channels the list shows; stamped on each channel added. */
    public String cataId;

    public ResourceAdapter2(Context context, List<IResourceInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setDataManager(ResourceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setListener(ResourceAdapterListener listener) {
        this.listener = listener;
    }

    public List<IResourceInfo> getItems() {
        return items;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void add(IResourceInfo item) {
        if (cataId != null && item instanceof RssChannelInfo) {
            ((RssChannelInfo) item).setCataId(cataId);
        }
        items.add(item);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IResourceInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isAdded(IResourceInfo item) {
        if (item instanceof AppInfo) {
            return ((AppInfo) item).isAdded();
        }
        if (item instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) item;
            return channel.getAddState() == 2
                    || (channel.getAddState() != 0 && dataManager != null && dataManager.isSubscribed(channel.getUuid()));
        }
        return false;
    }

    private void setAdded(IResourceInfo item, boolean added) {
        if (item instanceof AppInfo) {
            ((AppInfo) item).setAdded(added);
        } else if (item instanceof RssChannelInfo) {
            ((RssChannelInfo) item).setAddState(added ? 2 : 0);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_market, parent, false);
        }
        final IResourceInfo item = getItem(position);
        ImageView logoView = convertView.findViewById(R.id.ivLogo);
        TextView nameView = convertView.findViewById(R.id.tvName);
        final TextView addView = convertView.findViewById(R.id.tvAdd);
        String name = null;
        String logoUrl = null;
        if (item instanceof RssCataInfo) {
            name = ((RssCataInfo) item).getCataName();
        } else if (item instanceof RssChannelInfo) {
            name = ((RssChannelInfo) item).getChannel();
            logoUrl = ((RssChannelInfo) item).getLogoUrl();
        } else if (item instanceof AppInfo) {
            name = ((AppInfo) item).getName();
            logoUrl = ((AppInfo) item).getLogoUrl();
        }
        nameView.setText(name);
        // a logo saved on the device is shown before the one on the server
        String path = logoUrl == null ? null : PathUtils.getLogoCachePath(logoUrl);
        if (path != null && new File(path).exists()) {
            Glide.with(context).load(new File(path)).into(logoView);
        } else if (logoUrl != null) {
            Glide.with(context).load(logoUrl).into(logoView);
        } else {
            logoView.setImageDrawable(null);
        }
        if (item instanceof RssCataInfo) {
            addView.setVisibility(View.GONE);
        } else {
            addView.setVisibility(View.VISIBLE);
            addView.setText(isAdded(item) ? R.string.channel_subscribed : R.string.channel_subscribe);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean added = isAdded(item);
                    setAdded(item, !added);
                    if (listener != null) {
                        if (added) {
                            listener.removeResource("", item);
                        } else {
                            listener.addResource("", item, NO_EXPIRY);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }
}
