package app.main.core.channel.task;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import app.imaging.GsonProvider;
import app.lib.data.task.LoadTask;
import app.main.core.rss.ChannelPageResult;
import app.main.core.rss.data.ResourceDataManager;

/**
 * Loads one page of a category's channels from the url given to execute, publishing each channel
 * as it is read; with a data manager set, the channels the user subscribed to are marked added.
 * The answer is {"result":1,"pageCount":n,"totalCount":n,"data":[{"uuid":..,"channel":..},..]}.
 */
public class ChannelListTask extends LoadTask<String, RssChannelInfo, ChannelPageResult> {

    public final Context context;
    public ResourceDataManager dataManager;

    public ChannelListTask(Context context) {
        this.context = context;
    }

    public void setDataManager(ResourceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public ChannelPageResult doInBackground(String... urls) {
        ChannelPageResult result = new ChannelPageResult();
        if (urls == null || urls.length == 0) {
            return result;
        }
        try {
            Bundle args = new Bundle();
            args.putString(DataLoader.KEY_API_URL, urls[0]);
            JSONObject json = new JSONObject(DataLoader.loadContent(args));
            if (json.optInt("result") == 1) {
                result.setPageCount(json.optInt("pageCount"));
                result.setTotalCount(json.optInt("totalCount"));
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    RssChannelInfo channel = GsonProvider.getGson().fromJson(data.getJSONObject(i).toString(), RssChannelInfo.class);
                    if (channel == null) {
                        continue;
                    }
                    if (dataManager != null) {
                        channel.setAddState(dataManager.isSubscribed(channel.getUuid()) ? 2 : 0);
                    }
                    result.getChannels().add(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        publishAll(result.getChannels());
        return result;
    }
}
