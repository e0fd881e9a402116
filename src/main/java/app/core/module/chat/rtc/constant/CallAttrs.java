package app.core.module.chat.rtc.constant;

/**
 * Attribute names and values of the RTC call messages.
 */
public class CallAttrs {
    public static final String MESSAGE_ACTION = "rtcCall";
    public static final String ACTION_KEY = "action";
    public static final String CHANNEL_NAME_KEY = "channelName";
    public static final String CALL_TYPE_KEY = "type";
    public static final String FROM_KEY = "callerDevId";
    public static final String CONTACT_KEY = "calleeDevId";
    public static final String CALL_ID_KEY = "callId";
    public static final String TIMESTAMP_KEY = "ts";
    public static final String VERSION_KEY = "version";
    public static final String VERSION_VALUE = "1.0";
    public static final String EXT_KEY = "ext";
    public static final String STATUS_KEY = "result";
    public static final String CONFIRM_RING_KEY = "valid";
    public static final String ACCEPT_FLAG_KEY = "videoToVoice";

    /**
     * Answers of the callee: still ringing elsewhere (busy), accepted, refused.
     */
    public static final String STATUS_RING = "busy";
    public static final String STATUS_ANSWER = "accept";
    public static final String STATUS_REJECT = "refuse";
}
