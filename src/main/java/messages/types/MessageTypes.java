/*
 * Two string constants naming message categories, EVENT and MMS.
 */
package messages.types;

/**
 * 消息类型定义
 */
public class MessageTypes {

    public static final String EVENT_TYPE = "EVENT";
    public static final String MMS_TYPE = "MMS";

}
