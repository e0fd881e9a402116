package app.main.core.channel.task;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.imaging.GsonProvider;
import app.lib.data.task.LoadTask;

/**
 * Loads the categories of the content center from the url given to execute, publishing each
 * category as it is read. The answer is {"result":1,"data":[{"cataId":..,"cataName":..},..]}.
 */
public class CataListTask extends LoadTask<String, RssCataInfo, List<RssCataInfo>> {

    public final Context context;

    public CataListTask(Context context) {
        this.context = context;
    }

    @Override
    public List<RssCataInfo> doInBackground(String... urls) {
        List<RssCataInfo> catas = new ArrayList<>();
        if (urls == null || urls.length == 0) {
            return catas;
        }
        try {
            Bundle args = new Bundle();
            args.putString(DataLoader.KEY_API_URL, urls[0]);
            JSONObject json = new JSONObject(DataLoader.loadContent(args));
            JSONArray data = json.optInt("result") == 1 ? json.optJSONArray("data") : null;
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    RssCataInfo cata = GsonProvider.getGson().fromJson(data.getJSONObject(i).toString(), RssCataInfo.class);
                    if (cata != null) {
                        catas.add(cata);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        publishAll(catas);
        return catas;
    }
}
