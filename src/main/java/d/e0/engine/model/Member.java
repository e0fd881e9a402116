/*
 * Describes one room member in the engine's member list: ID, name, device name and three publish
 * flags for audio, camera video and shared video. The class has plain getters and setters.
 * toString prints every field after the TAG prefix for logging.
 */
package d.e0.engine.model;

public class Member {
    public String memberId;
    public String memberName;
    /**
     * This stays null under the short constructor, and toString then prints the text null.
     */
    public String deviceName;
    public boolean publishAudio = false;
    public boolean publishVideoCamera = false;
    /**
     * The camera and share flags are independent booleans, so both can be true at once.
     */
    public boolean publishVideoShare = false;

    public static final String TAG = "ZalveToRTCEngineMember";

    /**
     * In this short form, deviceName stays null and all three flags stay false until set.
     */
    public Member(String memberId, String memberName) {
        this.memberId = memberId;
        this.memberName = memberName;
    }

    /**
     * This form sets every field in one call. The three booleans are positional, in the order
     * audio, camera, share, so swapping arguments silently swaps flags.
     */
    public Member(String memberId, String memberName, String deviceName, boolean publishAudio, boolean publishVideoCamera, boolean publishVideoShare) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.deviceName = deviceName;
        this.publishAudio = publishAudio;
        this.publishVideoCamera = publishVideoCamera;
        this.publishVideoShare = publishVideoShare;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public boolean isPublishAudio() {
        return publishAudio;
    }

    public boolean isPublishVideoCamera() {
        return publishVideoCamera;
    }

    public boolean isPublishVideoShare() {
        return publishVideoShare;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public void setPublishVideoCamera(boolean publishVideoCamera) {
        this.publishVideoCamera = publishVideoCamera;
    }

    public void setPublishVideoShare(boolean publishVideoShare) {
        this.publishVideoShare = publishVideoShare;
    }

    @Override
    public String toString() {
        // TAG comes first, so log lines can be filtered by that prefix.
        return new StringBuffer().append(TAG).append("{")
                .append("memberId=").append(memberId)
                .append(", memberName=").append(memberName)
                .append(", deviceName=").append(deviceName)
                .append(", publishAudio=").append(publishAudio)
                .append(", publishVideoCamera=").append(publishVideoCamera)
                .append(", publishVideoShare=").append(publishVideoShare)
                .append("}")
                .toString();
    }

}
