/*
 * Holds the settings LivePopupWindow reads to pick and set up a panel: the type, flags, window
 * style, content size and an id string. It is a plain mutable holder with no checks.
 */
package app.live.push;

import com.elnoren.mobile.live.LiveType;
import com.elnoren.mobile.live.WindowStyle;

public class LiveWindowConfig {
    public LiveType type;
    /**
     * Read by LivePopupWindow and passed to ReplayPanel.setSpeed as text.
     */
    public String liveId;
    /**
     * Passed to both panels as their landscape argument.
     */
    public boolean active;
    public boolean danmakuEnabled;
    public boolean reviewEnabled;
    public WindowStyle windowStyle;
    /**
     * Read as {width, height} and written into layout params, so the values are pixels or the
     * LayoutParams size constants.
     */
    public int[] sizes;

    public void setType(LiveType type) {
        this.type = type;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public LiveType getType() {
        return type;
    }

    public boolean isDanmakuEnabled() {
        return danmakuEnabled;
    }

    public boolean isReviewEnabled() {
        return reviewEnabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setWindowStyle(WindowStyle windowStyle) {
        this.windowStyle = windowStyle;
    }

    public void setReviewEnabled(boolean reviewEnabled) {
        this.reviewEnabled = reviewEnabled;
    }

    public WindowStyle getWindowStyle() {
        return windowStyle;
    }

    public int[] getSizes() {
        return sizes;
    }

    public void setSizes(int[] sizes) {
        this.sizes = sizes;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setDanmakuEnabled(boolean danmakuEnabled) {
        this.danmakuEnabled = danmakuEnabled;
    }
}
