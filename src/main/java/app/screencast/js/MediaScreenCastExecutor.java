/*
 * Shows or hides the media panel through SdkManager, driven by a JSON payload. When showPanel is
 * 1, the "list" string is parsed with Gson into ProtocalMediaData entries. toMediaDataList then
 * converts those entries to MediaData, and the panel opens at activeIndex. When showPanel is 0,
 * the panel is hidden.
 */
package app.screencast.js;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.ProtocalMediaData;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.gartetor.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import app.imaging.GsonProvider;
import app.base2.util.StringUtils2;
import app.screencast.media.SdkManager;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_MEDIA_SCREEN_CAST")
public class MediaScreenCastExecutor extends BaseProtocol {
    public MediaScreenCastExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        // An empty payload returns before any parsing, so the panel is neither shown nor hidden.
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            int activeIndex = json.optInt("activeIndex");
            // If showPanel is missing, it defaults to 1, so such a payload shows the panel. Any
            // value other than 0 or 1, e.g. 2, changes nothing.
            int showPanel = json.optInt("showPanel", 1);
            if (showPanel == 1) {
                String mediaListStr = json.optString("list");
                List<ProtocalMediaData> list = GsonProvider.get().fromJson(mediaListStr, new TypeToken<List<ProtocalMediaData>>() {
                }.getType());

                List<MediaData> mediaDataList = toMediaDataList(list);
                // A null result means the list was missing or empty, so no empty panel is opened.
                if (mediaDataList != null) {
                    SdkManager.getInstance().showMediaPanel(getContext(), mediaDataList, activeIndex);
                }
            } else if (showPanel == 0) {
                SdkManager.getInstance().hideMediaPanel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies path, info URL, title, duration and id from each entry, in that order, into a new
     * MediaData. The list order is kept, so activeIndex still points at the same item.
     */
    private List<MediaData> toMediaDataList(List<ProtocalMediaData> localList) {
        if (localList == null || localList.isEmpty()) {
            return null;
        }
        List<MediaData> mediaDataList = new ArrayList<>();
        for (ProtocalMediaData data : localList) {
            mediaDataList.add(new MediaData(data.getMediaPath(), data.getMediaInfoUrl(), data.getMediaTitle(),
                    data.getDuration(), data.getMediaId()));
        }
        return mediaDataList;
    }
}
