package shared.mobile.content.action;

/**
 * Broadcast actions of the video and audio content: what to open, with the ids in the extras.
 */
public class ContentActions {

    /** Opens a video's page; the extra "module" says which (1 detail, 3 live, 4 course, 6 series). */
    public static final String ACTION_VIDEO_OPERATE = "com.elnoren.mobile.action.VIDEO_OPERATE";
    /** Plays the video "videoId" (module 1). */
    public static final String ACTION_VIDEO_PLAY = "com.elnoren.mobile.action.VIDEO_PLAY";
    /** Opens the audio series "seriesId" at "audioId". */
    public static final String ACTION_AUDIO_SERIES = "com.elnoren.mobile.action.AUDIO_SERIES";
}
