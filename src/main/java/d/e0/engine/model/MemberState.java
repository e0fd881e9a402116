/*
 * Records one change in a member's status: the member's ID and name plus a state string. The eight
 * constants give the state values: join and leave, plus publish and unpublish for each of audio,
 * camera video and shared video.
 */
package d.e0.engine.model;

public class MemberState {
    /**
     * The constants are Strings, so compare state against them with equals, not ==.
     */
    public final static String JOIN_STATE = "Join";
    public final static String LEAVE_STATE = "Leave";
    public final static String PUBLISH_AUDIO_STATE = "PublishAudio";
    public final static String UNPUBLISH_AUDIO_STATE = "UnPublishAudio";
    public final static String PUBLISH_VIDEO_CAMERA_STATE = "PublishVideoCamera";
    public final static String UNPUBLISH_VIDEO_CAMERA_STATE = "UnPublishVideoCamera";
    public final static String PUBLISH_VIDEO_SHARE_STATE = "PublishVideoShare";
    public final static String UNPUBLISH_VIDEO_SHARE_STATE = "UnPublishVideoShare";

    public String memberId;
    public String memberName;
    /**
     * This is expected to hold one of the constants above, but the constructor and setter accept
     * any string.
     */
    public String state;

    public static final String TAG = "ZalveToRTCEngineMemberState";

    public MemberState(String memberId, String memberName, String state) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.state = state;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getState() {
        return state;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return new StringBuffer().append(TAG).append("{")
                .append("memberId=").append(memberId)
                .append(", memberName=").append(memberName)
                .append(", state=").append(state)
                .append("}")
                .toString();
    }

}
