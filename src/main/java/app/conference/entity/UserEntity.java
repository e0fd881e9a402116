package app.conference.entity;

/**
 * A member of the conference room as the engine reports it: the user id and what the member
 * publishes and is subscribed to.
 */
public class UserEntity {
    public String userId;
    public boolean enablePublishAudio;
    public boolean enablePublishVideo;
    public boolean enablePublishShare;
    public boolean enableSubscriberAudio;
    public boolean enableSubscriberVideo;
    public boolean enableSubscriberShare;

    public String getUserId() {
        return userId;
    }

    public boolean isEnablePublishAudio() {
        return enablePublishAudio;
    }

    public boolean isEnablePublishVideo() {
        return enablePublishVideo;
    }

    public boolean isEnablePublishShare() {
        return enablePublishShare;
    }

    public boolean isEnableSubscriberAudio() {
        return enableSubscriberAudio;
    }

    public boolean isEnableSubscriberVideo() {
        return enableSubscriberVideo;
    }

    public boolean isEnableSubscriberShare() {
        return enableSubscriberShare;
    }
}
