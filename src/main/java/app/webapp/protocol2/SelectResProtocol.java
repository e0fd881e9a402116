/*
 * Opens the resource selector for the web page's CLIENT_SELECT_RES call and returns the picked
 * resources. For blank JSON, invoke builds the selector intent in plain local-select mode.
 * Otherwise it uses a chapter-restricted mode carrying cataid and suffix filters. It registers
 * selectListener with the shared ResourceCache, then starts the activity. The selector's results
 * reach onResult, which sends them to the page, and destory unregisters the listener so it no
 * longer receives results.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.launch.ResourceCache;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资料选择器
 */
@Protocol(name = "CLIENT_SELECT_RES")
public class SelectResProtocol extends BaseProtocol {
    /**
     * Results are serialized with Gson and placed as a JSON string under "selectInfo", so the page
     * receives nested JSON text rather than an array. Null or empty results send nothing.
     */
    public ResourceCache.ResultCallback2 selectListener = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> resList) {
            if (resList != null && !resList.isEmpty()) {
                List<Resource> list = new ArrayList<>();
                list.addAll(resList);
                try {
                    Gson gson = GsonProvider.getGson();
                    String json = gson.toJson(list);

                    JSONObject object = new JSONObject();
                    object.put("selectInfo", json);
                    sendToJs("CLIENT_SELECT_RES", object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Holds the value read by the most recent non-blank request.
     */
    public int ignoreEmptyFolder;

    public SelectResProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void invoke(String json) {
        try {
            Intent intent;
            if (StringUtils3.isBlank(json)) {
                intent = ResourceSelectorFragment.newIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(), false);
            } else {
                List<String> cataidList = new ArrayList<>();
                List<String> suffixList = new ArrayList<>();

                JSONObject object = new JSONObject(json);
                // Defaults to 0, which the inline note says leaves single-select mode off.
                int enableSingleSelctedEvent = object.optInt("enableSingleSelctedEvent", 0);    //是否支持单选模式，默认关闭
                JSONArray cataidArray = object.optJSONArray("cataidList");
                if (cataidArray != null) {
                    for (int i = 0; i < cataidArray.length(); i++) {
                        JSONObject jsonObject = cataidArray.optJSONObject(i);
                        String cataId = jsonObject.optString("cataid");
                        // optString yields "" for a missing cataid, and such entries are skipped.
                        if (!StringUtils3.isEqual(cataId, "")) {
                            cataidList.add(cataId);
                        }
                    }
                }
                // An empty-string entry is appended after the requested ids on every non-blank
                // call.
                cataidList.add("");

                JSONArray suffixArray = object.optJSONArray("suffixList");
                if (suffixArray != null) {
                    for (int i = 0; i < suffixArray.length(); i++) {
                        JSONObject jsonObject = suffixArray.optJSONObject(i);
                        // Suffixes are added as given, including "" for entries without a suffix.
                        suffixList.add(jsonObject.optString("suffix"));
                    }
                }

                if (suffixList.size() > 0) {
                    boolean contain = cataidList.contains("");
                    if (!contain) {
                        cataidList.add("");
                    }
                }

                ignoreEmptyFolder = object.optInt("ignoreEmptyFolder", 0);
                // Any nonzero ignoreEmptyFolder, for example 1, passes true as the showEmptyFolder
                // argument; absent or 0 passes false.
                boolean showEmptyFolder = ignoreEmptyFolder != 0;

                intent = ResourceSelectorFragment.newIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, cataidList, suffixList, enableSingleSelctedEvent, showEmptyFolder);
            }
            // Registered before the selector starts so its results can reach this instance.
            ResourceCache.getInstance().setCallback(selectListener);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        selectListener = null;
        // The callback on the shared cache is cleared too, since that singleton would otherwise
        // keep referring to this protocol's listener.
        ResourceCache.getInstance().setCallback((ResourceCache.ResultCallback2) null);
        super.destory();

    }
}
