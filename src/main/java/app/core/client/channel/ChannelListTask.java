package app.core.client.channel;

import android.content.Context;

import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.ArrayList;
import java.util.List;

import app.async.AsyncCallback;
import app.base2.util.StringUtils2;
import app.lib.data.task.LoadTask;
import app.main.core.rss.data.ResourceDataManager;

/**
 * Loads the channels the user subscribed to of the resource types given to execute (all types
 * when none is given), publishing each one.
 */
public class ChannelListTask extends LoadTask<Integer, RssChannelInfo, List<RssChannelInfo>> {

    public final Context context;
    public boolean showLoading = true;
    public boolean offlineMode = true;
    /** The store the channels are read from; the user's subscriptions when none is set. */
    public ResourceDataManager dataSource;

    public ChannelListTask(Context context) {
        this.context = context;
    }

    public void setAsyncTaskListener(AsyncCallback listener) {
        setCallback(listener);
    }

    public void setDataSource(ResourceDataManager dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Whether the listener is told that the load starts (and so shows its loading view).
     */
    public void setLoadingState(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Whether the stored channels may be shown without a network.
     */
    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    @Override
    public void onPreExecute() {
        if (showLoading) {
            super.onPreExecute();
        }
    }

    @Override
    public List<RssChannelInfo> doInBackground(Integer... types) {
        List<RssChannelInfo> channels = new ArrayList<>();
        if (!offlineMode && !StringUtils2.isNetworkAvailable(context)) {
            return channels;
        }
        ResourceDataManager store = dataSource != null ? dataSource : ResourceDataManager.getInstance(context);
        for (RssChannelInfo channel : store.getChannels()) {
            if (types == null || types.length == 0 || contains(types, channel.getResourceType())) {
                channels.add(channel);
            }
        }
        publishAll(channels);
        return channels;
    }

    private static boolean contains(Integer[] types, int type) {
        for (Integer t : types) {
            if (t != null && t == type) {
                return true;
            }
        }
        return false;
    }
}
