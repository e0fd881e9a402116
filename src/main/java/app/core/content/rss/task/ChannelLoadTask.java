package app.core.content.rss.task;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import app.imaging.GsonProvider;
import app.lib.data.task.LoadTask;
import app.main.core.rss.data.ResourceDataManager;
import app.mobile.main.channel.ChannelListResult;

/**
 * Loads one page of channels from the url given to execute, publishing each channel; with a data
 * manager set, the channels the user has are marked added. The answer is
 * {"result":1,"page":n,"pageCount":n,"totalCount":n,"data":[{"uuid":..,"channel":..},..]}.
 */
public class ChannelLoadTask extends LoadTask<String, RssChannelInfo, ChannelListResult> {

    public final Context context;
    public ResourceDataManager dataManager;

    public ChannelLoadTask(Context context) {
        this.context = context;
    }

    public void setDataManager(ResourceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public ChannelListResult doInBackground(String... urls) {
        ChannelListResult result = new ChannelListResult();
        if (urls == null || urls.length == 0) {
            return result;
        }
        try {
            Bundle args = new Bundle();
            args.putString(DataLoader.KEY_API_URL, urls[0]);
            JSONObject json = new JSONObject(DataLoader.loadContent(args));
            if (json.optInt("result") == 1) {
                result.setPage(json.optInt("page", 1));
                result.setPageCount(json.optInt("pageCount"));
                result.setTotalCount(json.optInt("totalCount"));
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length() && !isCancelled(); i++) {
                    RssChannelInfo channel = GsonProvider.getGson().fromJson(data.getJSONObject(i).toString(), RssChannelInfo.class);
                    if (channel == null) {
                        continue;
                    }
                    if (dataManager != null && dataManager.isSubscribed(channel.getUuid())) {
                        channel.setAddState(2);
                    }
                    result.getResources().add(channel);
                    publishProgress(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
