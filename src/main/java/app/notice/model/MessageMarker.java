package app.notice.model;

/**
 * 消息：标识
 */
public class MessageMarker {
}
