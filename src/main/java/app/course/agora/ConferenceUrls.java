package app.course.agora;

/**
 * Pages of the lesson room's web features.
 */
public class ConferenceUrls {
    /**
     * 小组讨论: creates a group talk; %s takes the meeting uuid, then the class id.
     */
    public static final String GROUP_TALK_URL = "https://k.meeting.example/res/app/meet/group/createActivity.html?uuid=%s&classId=%s";
}
