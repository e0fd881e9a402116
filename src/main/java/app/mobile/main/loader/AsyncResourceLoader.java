package app.mobile.main.loader;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import app.imaging.GsonProvider;
import app.lib.data.task.LoadTask;
import app.main.core.rss.data.ResourceDataManager;
import app.mobile.main.channel.ChannelListResult;

/**
 * Loads one page of a resource-center list. load takes the page url, the resource type and
 * whether the list holds categories ("1") or resources; each item is published as it is read,
 * and the page comes back as a {@link ChannelListResult}. The answer is
 * {"result":1,"pageCount":n,"totalCount":n,"data":[..]}; apps are resource type 15.
 */
public class AsyncResourceLoader extends LoadTask<String, IResourceInfo, ChannelListResult> {

    public static final int RES_TYPE_APP = 15;

    public final Context context;
    public ResourceDataManager dataManager;

    public AsyncResourceLoader(Context context) {
        this.context = context;
    }

    public void setDataManager(ResourceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Runs the load; a task that ran before is run again.
     */
    public void load(String... params) {
        if (getStatus() != Status.PENDING) {
            mStatus = Status.PENDING;
            mCancelled.set(false);
        }
        execute(params);
    }

    @Override
    public ChannelListResult doInBackground(String... params) {
        ChannelListResult result = new ChannelListResult();
        if (params == null || params.length == 0) {
            return result;
        }
        int resType = params.length > 1 ? parseInt(params[1], -1) : -1;
        boolean isCata = params.length > 2 && parseInt(params[2], 1) == 1;
        try {
            Bundle args = new Bundle();
            args.putString(DataLoader.KEY_API_URL, params[0]);
            JSONObject json = new JSONObject(DataLoader.loadContent(args));
            if (json.optInt("result") == 1) {
                result.setPageCount(json.optInt("pageCount"));
                result.setTotalCount(json.optInt("totalCount"));
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length() && !isCancelled(); i++) {
                    IResourceInfo item = parse(data.getJSONObject(i).toString(), resType, isCata);
                    if (item != null) {
                        result.getResources().add(item);
                        publishProgress(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private IResourceInfo parse(String json, int resType, boolean isCata) {
        if (isCata) {
            return GsonProvider.getGson().fromJson(json, RssCataInfo.class);
        }
        if (resType == RES_TYPE_APP) {
            return GsonProvider.getGson().fromJson(json, AppInfo.class);
        }
        RssChannelInfo channel = GsonProvider.getGson().fromJson(json, RssChannelInfo.class);
        if (channel != null && dataManager != null && dataManager.isSubscribed(channel.getUuid())) {
            // 2: the channel is already in the user's subscriptions
            channel.setAddState(2);
        }
        return channel;
    }

    private static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
