package app.core.api.contentcenter.newspaper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.async.TaskCallback;
import app.imaging.GsonProvider;
import app.lib.data.task.LoadTask;
import app.main.core.rss.data.ResourceDataManager;
import app.mobile.main.channel.ChannelListResult;

/**
 * Loads one page of newspapers from the url given to start. Each newspaper is published as it is
 * read and the callback gets the page's list; the handler gets the page numbers as message 1 with
 * a {@link ChannelListResult}. The answer is {"result":1,"pageCount":n,"totalCount":n,"data":[..]}.
 */
public class NPChannelLoadTask extends LoadTask<String, RssChannelInfo, List<RssChannelInfo>> {

    public final Context context;
    public ResourceDataManager dataManager;
    public Handler handler;

    public NPChannelLoadTask(Context context, TaskCallback callback) {
        this.context = context;
        setCallback(callback);
    }

    public void setDataManager(ResourceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void start(String[] urls) {
        execute(urls);
    }

    @Override
    public List<RssChannelInfo> doInBackground(String... urls) {
        List<RssChannelInfo> channels = new ArrayList<>();
        if (urls == null || urls.length == 0) {
            return channels;
        }
        ChannelListResult result = new ChannelListResult();
        try {
            Bundle args = new Bundle();
            args.putString(DataLoader.KEY_API_URL, urls[0]);
            JSONObject json = new JSONObject(DataLoader.loadContent(args));
            if (json.optInt("result") == 1) {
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
                    channels.add(channel);
                    publishProgress(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            Message message = handler.obtainMessage(1, result);
            handler.sendMessage(message);
        }
        return channels;
    }
}
