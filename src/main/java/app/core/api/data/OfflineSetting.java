package app.core.api.data;

/**
 * A user's offline download setting: whether articles are downloaded on Wi-Fi only (1) or also
 * on mobile data (0).
 */
public class OfflineSetting {

    private String uid;
    private int wifiOnly;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(int wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
}
