package app.core.api.paper.data;

import android.os.Bundle;

import com.elnoren.mobile.rss.NPAreaInfo;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.async.TaskCallback;
import app.imaging.GsonProvider;
import app.lib.data.task.LoadTask;

/**
 * Loads the areas newspapers are grouped by from the url given to load; the callback gets the
 * list. The answer is {"result":1,"data":[{"areaId":..,"areaName":..},..]}.
 */
public class AreaListLoadTask extends LoadTask<String, NPAreaInfo, List<NPAreaInfo>> {

    public AreaListLoadTask(TaskCallback callback) {
        setCallback(callback);
    }

    public void load(String[] urls) {
        execute(urls);
    }

    @Override
    public List<NPAreaInfo> doInBackground(String... urls) {
        List<NPAreaInfo> areas = new ArrayList<>();
        if (urls == null || urls.length == 0 || urls[0] == null || urls[0].length() == 0) {
            return areas;
        }
        try {
            Bundle args = new Bundle();
            args.putString(DataLoader.KEY_API_URL, urls[0]);
            JSONObject json = new JSONObject(DataLoader.loadContent(args));
            JSONArray data = json.optInt("result") == 1 ? json.optJSONArray("data") : null;
            for (int i = 0; data != null && i < data.length(); i++) {
                NPAreaInfo area = GsonProvider.getGson().fromJson(data.getJSONObject(i).toString(), NPAreaInfo.class);
                if (area != null) {
                    areas.add(area);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areas;
    }
}
