/*
 * Picks which clarity of a video to play and keeps the speed options shown with it. clarityType
 * names the wanted clarity, and resolveUrl matches it against the clarity list of the video's
 * address, stores the match in currentClarity and returns its URL. getUrl repeats that lookup on
 * every call. firstClarity keeps the clarity that was current before a switch, so a failed switch
 * can go back to it. setCurrentClarity and resolveUrl fill it, and setVideoItem clears it.
 */
package media.model;

import android.text.TextUtils;

import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责配置清晰度和倍速的中间类
 */
public class ClarityManager {
    /**
     * Matched by exact string equality against each item's type, and changing it has no effect
     * until resolveUrl runs again.
     */
    public String clarityType = "HD";
    public VideoItem videoItem;
    public List<SpeedItem> speedItems = new ArrayList<>();
    public ClarityItem firstClarity;
    public ClarityItem currentClarity;

    public ClarityManager() {
    }

    /**
     * Returns the first item whose type equals clarityType; TextUtils.equals treats two nulls as
     * equal, so a null type matches an item whose type is null.
     */
    private ClarityItem findClarity(String clarityType, List<ClarityItem> carityList) {
        for (ClarityItem clarityItem : carityList) {
            if (TextUtils.equals(clarityType, clarityItem.getType())) {
                return clarityItem;
            }
        }
        return null;
    }

    public ClarityItem getCurrentClarity() {
        return currentClarity;
    }

    public ClarityItem getFirstClarity() {
        return firstClarity;
    }

    /**
     * Returns "" without touching currentClarity when the item, its address or its clarity list is
     * missing or empty. Otherwise it picks the item whose type equals clarityType, or the first
     * entry when none match. It sets firstClarity to that pick only when none is kept yet, and the returned URL may
     * itself be null.
     */
    public String resolveUrl() {
        String url = "";
        if (videoItem == null) {
            return url;
        }
        VideoAddress address = videoItem.getAddress();
        if (address == null) {
            return url;
        }
        List<ClarityItem> carityList = address.getCarityList();
        if (carityList == null || carityList.isEmpty()) {
            return url;
        }
        // With clarityType "HD" and a list of SD then HD, the HD item is chosen; with SD then FHD
        // nothing matches, so SD, the first entry, is used.
        currentClarity = findClarity(clarityType, carityList);
        if (currentClarity == null) {
            currentClarity = carityList.get(0);
        }

        if (currentClarity != null && firstClarity == null) {
            firstClarity = currentClarity;
        }
        return currentClarity == null ? url : currentClarity.getUrl();
    }

    public List<SpeedItem> getSpeedItems() {
        return speedItems;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public String getClarityName() {
        if (currentClarity == null) {
            return "";
        }
        return currentClarity.getClarityString();
    }

    public ClarityManager(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
        // A clarity kept from the previous video cannot restore this one.
        firstClarity = null;
    }

    public void setClarityType(String clarityType) {
        this.clarityType = clarityType;
    }

    /**
     * The argument must not be null, because its type is read right after. The new type replaces
     * clarityType, so a later getUrl returns the first list entry of that type, or the first entry
     * if none has it.
     */
    public void setCurrentClarity(ClarityItem currentClarity) {
        // 保留切换前的清晰度，没有时取新的
        firstClarity = this.currentClarity == null ? currentClarity : this.currentClarity;
        this.currentClarity = currentClarity;
        this.clarityType = this.currentClarity.getType();
    }

    public void setSpeedItems(List<SpeedItem> speeds) {
        speedItems.clear();
        if (speeds == null || speeds.isEmpty()) {
            return;
        }
        speedItems.addAll(speeds);
    }

    /**
     * 切换前的清晰度，切换失败时用来恢复
     */
    public ClarityItem getLastClarity() {
        return getFirstClarity();
    }

    public String getUrl() {
        return resolveUrl();
    }

    public List<SpeedItem> getSpeedList() {
        return getSpeedItems();
    }

    public void setSpeedList(List<SpeedItem> speeds) {
        setSpeedItems(speeds);
    }

    public void setDefaultClarity(String clarityName) {
        setClarityType(clarityName);
    }

    public VideoItem getCurrentVideo() {
        return getVideoItem();
    }
}
