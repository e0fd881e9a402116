/*
 * Holds the settings for joining a room: the room URL and ID, the local peer's ID and names, an
 * access token, and flags for publishing and subscribing audio and video. isPublishing and
 * isSubscribing combine each pair of flags into one answer. toString gives a single log line.
 */
package d.e0.engine.model;

public class JoinParams {

    /**
     * The string fields start empty, so their getters return an empty string rather than null
     * until they are set.
     */
    public String roomUrl = "";
    public boolean publishVideo = false;
    public boolean publishAudio = false;
    public boolean subscriptVideo = false;
    public boolean subscriptAudio = false;
    public String roomId = "";
    public String peerId = "";
    public String peerName = "";
    public String peerDisplayName = "";
    /**
     * The token alone starts as null, so an unset token reads as null rather than an empty string.
     */
    public String accessToken = null;
    /**
     * produce and consume have no accessors and are separate from the publish and subscribe flags.
     * isPublishing and isSubscribing never read them.
     */
    public boolean produce = false;
    public boolean consume = false;

    public static final String TAG = "ZalveToRTCEngineJoinParams";

    public JoinParams() {
    }

    /**
     * Returns true if either publish flag is set. For example, audio only gives true, and both
     * false gives false.
     */
    public boolean isPublishing() {
        return publishVideo || publishAudio;
    }

    /**
     * Uses the same either-flag rule for the subscript flags.
     */
    public boolean isSubscribing() {
        return subscriptVideo || subscriptAudio;
    }

    public boolean isPublishVideo() {
        return publishVideo;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public boolean isPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean isSubscriptVideo() {
        return subscriptVideo;
    }

    public void setSubscriptVideo(boolean subscriptVideo) {
        this.subscriptVideo = subscriptVideo;
    }

    public boolean isSubscriptAudio() {
        return subscriptAudio;
    }

    public void setSubscriptAudio(boolean subscriptAudio) {
        this.subscriptAudio = subscriptAudio;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public String getPeerDisplayName() {
        return peerDisplayName;
    }

    public void setPeerDisplayName(String peerDisplayName) {
        this.peerDisplayName = peerDisplayName;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String token) { this.accessToken = token; }

    @Override
    public String toString() {
        // accessToken is the only field left out of this string, so the log line never includes
        // it.
        return new StringBuffer().append(TAG).append("{")
                .append("roomURL=").append(roomUrl)
                .append(", publishVideo=").append(publishVideo)
                .append(", publishAudio=").append(publishAudio)
                .append(", subscriptVideo=").append(subscriptVideo)
                .append(", subscriptAudio=").append(subscriptAudio)
                .append(", roomId=").append(roomId)
                .append(", peerId=").append(peerId)
                .append(", peerName=").append(peerName)
                .append(", peerDisplayName=").append(peerDisplayName)
                .append(", produce=").append(produce)
                .append(", consume=").append(consume)
                .append("}")
                .toString();
    }

}
