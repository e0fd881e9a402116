/*
 * Keeps a record for one peer: its ID, display name and device name, plus a state string and a
 * consumer ID for each of its audio, video and shared streams. The state and consumer ID strings
 * start empty. peerId and displayName come from the constructor, and deviceName stays null until
 * it is set. toString lists every field, in declaration order, for logs.
 */
package d.e0.engine.model;

public class PeerInfo {

    public String peerId;
    public String displayName;
    public String deviceName;
    /**
     * Each state field pairs with the consumer ID field right after it: audio, then video, then
     * shared.
     */
    public String publishAudioState = "";
    /**
     * This field, its getter, its setter and its toString label all share this name, so a rename
     * must change all four.
     */
    public String publicAudioConsumerId = "";
    public String publishVideoState = "";
    public String publishVideoConsumerId = "";
    public String publishSharedState = "";
    public String publishSharedConsumerId = "";

    public static final String TAG = "ZalveToRTCEnginePeerInfo";

    /**
     * Only the ID and display name are set here. The other six strings keep their empty defaults.
     */
    public PeerInfo(String peerId, String displayName) {
        this.peerId = peerId;
        this.displayName = displayName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getPublicAudioConsumerId() {
        return publicAudioConsumerId;
    }

    public String getPublishAudioState() {
        return publishAudioState;
    }

    public String getPublishSharedConsumerId() {
        return publishSharedConsumerId;
    }

    public String getPublishSharedState() {
        return publishSharedState;
    }

    public String getPublishVideoConsumerId() {
        return publishVideoConsumerId;
    }

    public String getPublishVideoState() {
        return publishVideoState;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setPublicAudioConsumerId(String publicAudioConsumerId) {
        this.publicAudioConsumerId = publicAudioConsumerId;
    }

    public void setPublishAudioState(String publishAudioState) {
        this.publishAudioState = publishAudioState;
    }

    public void setPublishSharedConsumerId(String publishSharedConsumerId) {
        this.publishSharedConsumerId = publishSharedConsumerId;
    }

    public void setPublishSharedState(String publishSharedState) {
        this.publishSharedState = publishSharedState;
    }

    public void setPublishVideoConsumerId(String publishVideoConsumerId) {
        this.publishVideoConsumerId = publishVideoConsumerId;
    }

    public void setPublishVideoState(String publishVideoState) {
        this.publishVideoState = publishVideoState;
    }

    @Override
    public String toString() {
        // deviceName prints as the text null when it was never set.
        return new StringBuffer().append(TAG).append("{")
                .append("peerId=").append(peerId)
                .append(", displayName=").append(displayName)
                .append(", deviceName=").append(deviceName)
                .append(", publishAudioState=").append(publishAudioState)
                .append(", publicAudioConsumerId=").append(publicAudioConsumerId)
                .append(", publishVideoState=").append(publishVideoState)
                .append(", publishVideoConsumerId=").append(publishVideoConsumerId)
                .append(", publishSharedState=").append(publishSharedState)
                .append(", publishSharedConsumerId=").append(publishSharedConsumerId)
                .append("}")
                .toString();
    }

}
