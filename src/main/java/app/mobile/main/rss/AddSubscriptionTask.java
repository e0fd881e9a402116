package app.mobile.main.rss;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.rss.RssChannelInfo;

import app.async.AsyncCallback;
import app.main.core.rss.data.ResourceDataManager;

/**
 * Subscribes the user to a channel on the device; the result is the channel.
 */
public class AddSubscriptionTask extends AsyncTask<RssChannelInfo, Object, RssChannelInfo> {

    private final ResourceDataManager store;
    private AsyncCallback callback;

    public AddSubscriptionTask(Context context, ResourceDataManager store) {
        this.store = store != null ? store : ResourceDataManager.getInstance(context);
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    protected RssChannelInfo doInBackground(RssChannelInfo... channels) {
        RssChannelInfo channel = channels[0];
        store.addChannel(channel);
        return channel;
    }

    @Override
    protected void onPostExecute(RssChannelInfo result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
